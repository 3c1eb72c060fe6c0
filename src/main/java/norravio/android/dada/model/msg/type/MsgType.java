/*
 * Source-only int constants for BaseMsg's type; NONE (-1) means the type is not set yet.
 */
package norravio.android.dada.model.msg.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 消息类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface MsgType {

    int NONE = -1;

    //普通消息
    int NORMAL = 1;

    //系统消息
    int SYSTEM = 0;
}
