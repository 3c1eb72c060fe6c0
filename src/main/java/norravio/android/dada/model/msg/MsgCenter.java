/*
 * Creates messages and sends room events. The newSystemMsg and newNormalMsg overloads all go
 * through newMsg, which builds the subclass with a random or given id and sets its MsgType. Each
 * send method fills a SystemExtra with an EventType code and hands the message to
 * ManagerProvider.getMessageSender() with a callback. Most of them take uid and nick name from the
 * SubjectManager singleton; sendUserEnterRoom takes them from its parameters. buildSystemMessage
 * fills a message the same way but leaves sending to the caller.
 */
package norravio.android.dada.model.msg;

import java.util.UUID;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.model.msg.extra.SystemExtra;
import norravio.android.dada.model.msg.type.MsgType;
import norravio.android.dada.utils.RandomNamePicker;
import norravio.android.dada.utils.ToastUtils;

import static norravio.android.dada.model.msg.type.EventType.NEW_USER;
import static norravio.android.dada.model.msg.type.EventType.ROOM_COME_AGAIN;
import static norravio.android.dada.model.msg.type.EventType.ROOM_INTERNAL_ERROR;
import static norravio.android.dada.model.msg.type.EventType.ROOM_NEW_ROOM_START;
import static norravio.android.dada.model.msg.type.EventType.ROOM_SHOW_BEGIN_BUTTON_BEFORE;
import static norravio.android.dada.model.msg.type.EventType.ROOM_USER_EXIT;
import static norravio.android.dada.model.msg.type.EventType.ROOM_USER_REQUEST_ENTER;
import static norravio.android.dada.model.msg.type.EventType.ROOM_WATCH_HINT;
import static norravio.android.dada.model.msg.type.EventType.USER_ENTER_ROOM;

public class MsgCenter {

    /**
     * 新建一个SystemMsg
     */
    public static SystemMsg newSystemMsg() {
        // A fresh random UUID string becomes the message id, so two calls do not share an id.
        return newSystemMsg(UUID.randomUUID().toString());
    }

    /**
     * 根据id，新建一个SystemMsg
     * @param id 消息id
     * @return 该id对应的SystemMsg
     */
    public static SystemMsg newSystemMsg(String id) {
        // The cast holds because newMsg(true, ...) always builds a SystemMsg; the same goes for
        // NormalMsg with false.
        return (SystemMsg) newMsg(true, id);
    }

    public static NormalMsg newNormalMsg() {
        return newNormalMsg(UUID.randomUUID().toString());
    }

    public static NormalMsg newNormalMsg(String id) {
        return (NormalMsg) newMsg(false, id);
    }

    /**
     * Sets the MsgType right after construction, while it is still NONE, so the check in
     * BaseMsg.setMsgType is met. Calling setMsgType again on the returned message would meet that
     * check with a type already set.
     */
    public static BaseMsg newMsg(boolean isSystem, String id) {
        if (isSystem) {
            BaseMsg msg = new SystemMsg(id);
            msg.setMsgType(MsgType.SYSTEM);
            return msg;
        } else {
            BaseMsg msg = new NormalMsg(id);
            msg.setMsgType(MsgType.NORMAL);
            return msg;
        }
    }


    /**
     * data carries the localized room_user_exit text formatted with the current nick name. The
     * callback ignores the result, so a failed send is dropped silently.
     */
    public static void sendExitRoomMessage(String subjectId) {
        //退出创建的房间
        SystemMsg msg = newSystemMsg();
        SystemExtra extra = new SystemExtra();
        extra.event_type = ROOM_USER_EXIT;
        extra.uid = SubjectManager.getInstance().getUid();
        extra.nick_name = SubjectManager.getInstance().getNickName();
        extra.data = App.getContext().getString(R.string.room_user_exit, SubjectManager.getInstance().getNickName());
        msg.extra = extra;

        ResultCallback<Boolean> callback = (result, e) -> {
            //Do nothing
        };
        ManagerProvider.getMessageSender().sendMessage(subjectId, msg, callback);
    }

    /**
     * data holds the send time as decimal epoch milliseconds, for example "1700000000000". The
     * caller's callback receives the sender's result unchanged.
     */
    public static void sendNewRoomMessage(String subjectId, ResultCallback<Boolean> callback) {
        SystemMsg msg = newSystemMsg();
        SystemExtra extra = new SystemExtra();
        extra.event_type = ROOM_NEW_ROOM_START;
        extra.uid = SubjectManager.getInstance().getUid();
        extra.nick_name = SubjectManager.getInstance().getNickName();
        extra.data = String.valueOf(System.currentTimeMillis());
        msg.extra = extra;

        ManagerProvider.getMessageSender().sendMessage(subjectId, msg, callback);
    }

    /**
     * The event names the uid and nickName passed in, while msg.uid still comes from
     * SubjectManager through the SystemMsg constructor. data is set only when isHasAnswer is true
     * and the file manager reports uid as a teacher. In that case it holds the localized text with
     * the nick name and the name RandomNamePicker picks for that uid. In every other case data
     * stays null.
     */
    public static void sendUserEnterRoom(String subjectId, String uid, String nickName, boolean isHasAnswer) {
        SystemMsg msg = newSystemMsg();
        SystemExtra extra = new SystemExtra();
        extra.event_type = USER_ENTER_ROOM;
        extra.uid = uid;
        extra.nick_name = nickName;
        if (isHasAnswer && ManagerProvider.getFileManager().isTeacher(uid)) {
            extra.data = App.getContext().getString(R.string.notify_enter_room_anonymous, nickName, RandomNamePicker.getInstance().pick(uid));
        }
        msg.extra = extra;
        ResultCallback<Boolean> callback = (result, e) -> {
            // A toast appears only when sending fails and an exception is supplied. A failure
            // reported with a null exception shows nothing.
            if (!result && e != null) {
                ToastUtils.showToast(e.getMessage());
            }
        };
        ManagerProvider.getMessageSender().sendMessage(subjectId, msg, callback);
    }

    /**
     * Carries no data, only the event code and the current user's uid and nick name.
     */
    public static void sendRequestEnterRoomMessage(String subjectId) {
        SystemMsg msg = newSystemMsg();
        SystemExtra extra = new SystemExtra();
        extra.event_type = ROOM_USER_REQUEST_ENTER;
        extra.uid = SubjectManager.getInstance().getUid();
        extra.nick_name = SubjectManager.getInstance().getNickName();
        msg.extra = extra;

        ResultCallback<Boolean> callback = (result, e) -> {
            if (!result && e != null) {
                ToastUtils.showToast(e.getMessage());
            }
        };
        ManagerProvider.getMessageSender().sendMessage(subjectId, msg, callback);
    }

    /**
     * This method and the four below it differ only in the event code they pass to
     * sendSystemMessage.
     */
    public static void sendShowRoomBeginButton(String subjectId) {
        sendSystemMessage(subjectId, ROOM_SHOW_BEGIN_BUTTON_BEFORE);
    }

    public static void sendRoomInternalError(String subjectId) {
        sendSystemMessage(subjectId, ROOM_INTERNAL_ERROR);
    }


    public static void sendNewUserMark(String subjectId) {
        sendSystemMessage(subjectId, NEW_USER);
    }


    public static void sendRoomComeAgain(String subjectId) {
        sendSystemMessage(subjectId, ROOM_COME_AGAIN);
    }


    public static void sendWatchHint(String subjectId) {
        sendSystemMessage(subjectId, ROOM_WATCH_HINT);
    }

    /**
     * Fills the message the same way buildSystemMessage does, then sends it. Failures are shown as
     * a toast with the exception message.
     */
    private static void sendSystemMessage(String subjectId, int event_type) {
        SystemMsg msg = newSystemMsg();
        SystemExtra extra = new SystemExtra();
        extra.event_type = event_type;
        extra.uid = SubjectManager.getInstance().getUid();
        extra.nick_name = SubjectManager.getInstance().getNickName();
        msg.extra = extra;
        ResultCallback<Boolean> callback = (result, e) -> {
            if (!result && e != null) {
                ToastUtils.showToast(e.getMessage());
            }
        };
        ManagerProvider.getMessageSender().sendMessage(subjectId, msg, callback);
    }

    /**
     * Returns the filled message without sending it, so the caller decides where and when it goes.
     */
    public static SystemMsg buildSystemMessage(int event_type) {
        SystemMsg msg = newSystemMsg();
        SystemExtra extra = new SystemExtra();
        extra.event_type = event_type;
        extra.uid = SubjectManager.getInstance().getUid();
        extra.nick_name = SubjectManager.getInstance().getNickName();
        msg.extra = extra;
        return msg;
    }
}
