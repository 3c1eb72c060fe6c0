/*
 * Source-only int constants naming host events, marked deprecated. The values are not in order and
 * have gaps: 4 and 12 are missing, and 10 and 11 are declared between 3 and 5. A new constant
 * needs a value checked against every one listed here, not just the last one declared.
 */
package norravio.android.dada.model.msg.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 主持人事件类型
 */
@Deprecated  // No longer use
@Retention(RetentionPolicy.SOURCE)
public @interface EmceeEventType {
    /**
     * -1 here, while EventType.NONE is 0, so an unset value in this set cannot be confused with an
     * unset EventType.
     */
    int NONE = -1;

    //显示（单词）知识
    int NOTIFY_SHOW_KNOWLEDGE = 1;

    //隐藏（单词）知识
    int NOTIFY_HIDE_KNOWLEDGE = 2;

    //显示问题和答案
    int NOTIFY_SHOW_QUESTION = 3;

    //异常结束
    int NOTIFY_CLOSE_FROM_ERROR = 10;

    //禁止作答
    int NOTIFY_FORBID_ANSWER = 11;

    //无人作答
    int NOTIFY_NO_USER_ANSWER = 5;

    //显示答案
    int NOTIFY_SHOW_ANSWER = 6;

    //显示结果
    int NOTIFY_SHOW_RESULT = 7;

    //打开背景音乐
    int NOTIFY_PLAY_BACKGROUND_MUSIC = 8;

    //关闭背景音乐
    int NOTIFY_STOP_BACKGROUND_MUSIC = 9;

    //倒计时以及开始作答
    int NOTIFY_COUNT_DOWN = 13;

    int NOTIFY_ENABLE_ANSWER = 14;

    //再次显示计划中的（单词）知识
    int NOTIFY_SHOW_KNOWLEDGE_AFTER_HIDE = 15;

    //机器人提问就绪
    int NOTIFY_ASSIST_PROLOGUE_READY = 16;

    //机器人问题答案就绪
    int NOTIFY_ASSIST_ANSWER_QUESTION_READY = 17;

    //隐藏机器人助教
    int NOTIFY_HIDE_ASSIST_READY = 18;

    //显示庆祝页面
    int NOTIFY_SHOW_CELEBRATE = 19;

    //显示所有人的回答
    int NOTIFY_SHOW_ALL_ANSWER = 20;
}
