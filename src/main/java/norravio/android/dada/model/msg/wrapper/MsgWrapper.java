/*
 * Wraps a chat message for a multi-type list adapter and adds display state, answer flags and
 * cached user selections around the BaseMsg. getItemType picks the row kind from the wrapped
 * message's class and its master flag. The layout constants are the row resources named after
 * those kinds. The create factory sets the message and resets the state to shown, and state is
 * read and written only through setMsgState and getMsgState.
 */
package norravio.android.dada.model.msg.wrapper;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;

import norravio.android.dada.R;
import norravio.android.dada.model.msg.BaseMsg;
import norravio.android.dada.model.msg.NormalMsg;

/**
 * 信息包装实体类
 */
public class MsgWrapper implements MultiItemEntity {
  /**
   * Item-type codes reported through getItemType; each kind has a distinct value so rows of
   * different kinds never share a type.
   */
  public static final int TYPE_SEND_TEXT = 1;
  public static final int TYPE_RECEIVE_TEXT = 2;
  public static final int TYPE_RECEIVE_CHOICE = 3;
  public static final int TYPE_RECEIVE_MASTER_TEXT = 4;
  public static final int TYPE_SYSTEM_NOTIFICATION = 10;


  public static final int STATE_SHOW = 1;//显示出来
  public static final int STATE_HIDDEN_KNOWLEDGE = 2;//隐藏知识点
  public static final int STATE_HIDDEN_ANSWER = 3;//隐藏用户回答
  public static final int STATE_HIDDEN_REFERENCE_ANSWER = 4;//隐藏参考答案

  public static final int SEND_TEXT = R.layout.item_text_send;
  public static final int RECEIVE_TEXT = R.layout.item_text_receive;
  public static final int RECEIVE_CHOICE = R.layout.item_choice_receive;
  public static final int SYSTEM_NOTIFICATION = R.layout.item_system_notification;
  public static final int RECEIVE_MASTER_TEXT = R.layout.item_master_text_receive;

  /**
   * 消息
   */
  public BaseMsg msg;

  /**
   * 消息状态
   */
  @MsgState
  private int state = STATE_SHOW;

  /**
   * 问题是否回答过
   */
  public boolean is_answered = false;

  /**
   * 禁止回答
   */
  public boolean forbid_answer = false;

  /**
   * 展开消息
   */
  public boolean is_expand_msg = false;




  /**
   * 缓存用户选择
   */
  public HashSet<Integer> cacheUserSelected = new HashSet<>();


  /**
   * 设置消息状态
   *
   * @param state 消息状态
   */
  public void setMsgState(@MsgState int state) {
    this.state = state;
  }

  /**
   * 获取消息状态
   */
  @MsgState
  public int getMsgState() {
    return this.state;
  }

  /**
   * 根据 {@link #msg} 内容，判断消息类型
   */
  @Override public int getItemType() {
    // A null msg fails instanceof and falls through to TYPE_SYSTEM_NOTIFICATION, as does any
    // BaseMsg that is not a NormalMsg; for a NormalMsg, extra.is_master true gives 4 and false
    // gives 2.
    if (msg instanceof NormalMsg) {
      return ((NormalMsg) msg).extra.is_master ? TYPE_RECEIVE_MASTER_TEXT : TYPE_RECEIVE_TEXT;
    } else {
      return TYPE_SYSTEM_NOTIFICATION;
    }
  }

  /**
   * BaseMsg 包装类工厂
   *
   * @param baseMsg 需要包装的消息
   * @return 包装后的消息
   */
  public static MsgWrapper create(BaseMsg baseMsg) {
    MsgWrapper msgWrapper = new MsgWrapper();
    msgWrapper.msg = baseMsg;
    // Sets STATE_SHOW explicitly, matching the field default, so a wrapper from the factory always
    // starts visible.
    msgWrapper.setMsgState(STATE_SHOW);
    return msgWrapper;
  }

  /**
   * Source retention drops this annotation from class files; it only marks ints that hold a STATE_
   * constant and declares no members of its own.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface MsgState {
  }
}
