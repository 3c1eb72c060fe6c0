package norravio.android.dada.model.msg.type;

/**
 * 事件类型
 */
public interface EventType {
    int NONE = 0;
    //背景音乐
    int PLAY_BACKGROUND = 1; //播放
    int STOP_BACKGROUND = 2; //停止

    //键盘
    int ENABLE_EDIT_INPUT = 3;//打开学生作答区域，可输入
    int FORBID_EDIT_INPUT = 4;//禁止学生作答

    //机器人助学
    int ENABLE_ASSIST_INPUT = 5;//打开机器人助学作答区域
    int HIDE_ASSIST = 6;//关闭机器人助学作答区域

    //显示答案
    int SHOW_ALL_ANSWER = 7; //显示所有人的答案

    int HIDE_SPECIAL_KNOWLEDGE = 8; //隐藏专题知识
    int SHOW_SPECIAL_KNOWLEDGE = 9;  // 显示专题知识

    int SHOW_CELEBRATE = 10; //显示庆祝界面

    int NOTIFY_COUNT_DOWN = 11;  //倒计时

    int SHOW_RESULT = 12;  //显示结果

    int USER_ENTER_ROOM = 13;//用户加入该房间

    int FORBID_SELECT_CHOICE = 16;  //禁止做题

    int ROBOT_ASSIST_INPUT = 15; //机器人助学模式下的提问

    int RESET_COUNT_DOWN = 17;  //重置倒计时

    int ROOM_USER_EXIT = 18;//用户离开房间

    //交互房间
    int ROOM_ALLOW_USER_ENTER = 22;//别人可以进入该房间
    int ROOM_USER_REQUEST_ENTER = 21;//申请进入该房间
    int ROOM_REACH_MAX_MEMBER_NUM = 20;//房间人数满
    int ROOM_AUTO_SCROLL = 97;//交互房间自动滑动
    int ROOM_NEW_ROOM_START = 98;//有新房间开始
    int ROOM_INTERNAL_ERROR = 99;//房间内部错误
    int ROOM_SHOW_BEGIN_BUTTON_BEFORE = 37;

    int ROOM_PLAY_SOUND = 35;

    int ROOM_OWNER_TIME_OUT = 33;

    //房主主动获取引导语
    int ROOM_OWNER_PROLOGUE = 23;

    //开始主动问答学习
    int ROOM_BEGIN_LEARNING = 24;

    //主动问答学习中，请求跳过当前
    int ROOM_SKIP_CURRENT = 25;

    //主动问答学习中，收到跳过当前
    int ROOM_HIDE_SKIP_CURRENT = 26;

    //正在切换到机器人助教模式
    int ENABLE_ASSIST_INPUT_GUIDE = 27;

    int ROOM_HIDE_REFERENCE_ANSWER = 28;

    // 显示开始按钮
    int ROOM_SHOW_BEGIN_BUTTON = 29;

    /**
     * 上报新用户的ID
     */
    int REPORT_NEW_USER_ID = 30;

    //标记为新用户
    int NEW_USER = 31;

    //用户依旧在房间
    int ROOM_COME_AGAIN = 32;

    int ROOM_WATCH_HINT = 34;

    int ROOM_LEARNING = 19;

    int ROOM_VIBRATE = 36;


}
