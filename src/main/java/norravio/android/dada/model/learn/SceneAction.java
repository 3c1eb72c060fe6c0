/*
 * Models an action attached to a scene: an integer type from EventType, a data string and an
 * optional uid. The constructors and createSoundAction build instances, and createSoundAction sets
 * the type to ROOM_PLAY_SOUND with the audio id as data. formatString turns an EventType code into
 * a label string by testing it against thirty-three constants in order.
 */
package norravio.android.dada.model.learn;

import norravio.android.dada.model.api.SendMessageResponse;
import norravio.android.dada.model.msg.type.EventType;
import norravio.android.dada.utils.audio.WavFileInfo;

public class SceneAction {

    public int action_type = 0;
    /**
     * Holds the action's payload, such as the audio id for a sound action.
     */
    public String acton_data;
    /**
     * Set only by createSoundAction; the constructors leave it null.
     */
    public String action_uid;

    public SceneAction() {
    }

    /**
     * Leaves acton_data and action_uid null.
     */
    public SceneAction(int type) {

        this.action_type = type;
    }

    /**
     * Leaves action_uid null.
     */
    public SceneAction(int type, String data) {
        this.action_type = type;
        this.acton_data = data;
    }

    /**
     * Delegates with a null uid, so the resulting action_uid is null.
     */
    public static SceneAction createSoundAction(String audioId) {
        return createSoundAction(null, audioId);
    }

    /**
     * The uid may be null; it is stored as given, next to the audio id in acton_data.
     */
    public static SceneAction createSoundAction(String uuid, String audioId) {
        SceneAction action = new SceneAction();
        action.action_type = EventType.ROOM_PLAY_SOUND;
        action.acton_data = audioId;
        action.action_uid = uuid;

        return action;
    }

    /**
     * Compares action against each EventType constant in turn and returns the string for the first
     * match, so if two constants ever shared a value the earlier branch would win. The result
     * comes from a decoder call, not from the constant's name.
     */
    public static String formatString(int action) {
        if (action == EventType.NONE) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == EventType.PLAY_BACKGROUND) {
            return WavFileInfo.unscramble("");
        } else if (action == EventType.STOP_BACKGROUND) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == EventType.ENABLE_EDIT_INPUT) {
            return WavFileInfo.unscramble("");
        } else if (action == EventType.FORBID_EDIT_INPUT) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == EventType.ENABLE_ASSIST_INPUT) {
            return WavFileInfo.unscramble("");
        } else if (action == EventType.HIDE_ASSIST) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == EventType.SHOW_ALL_ANSWER) {
            return WavFileInfo.unscramble("");
        } else if (action == EventType.HIDE_SPECIAL_KNOWLEDGE) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == EventType.SHOW_SPECIAL_KNOWLEDGE) {
            return WavFileInfo.unscramble("");
        } else if (action == EventType.SHOW_RESULT) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == EventType.RESET_COUNT_DOWN) {
            return WavFileInfo.unscramble("");
        } else if (action == EventType.FORBID_SELECT_CHOICE) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == EventType.ROBOT_ASSIST_INPUT) {
            return WavFileInfo.unscramble("");
        } else if (action == EventType.ROOM_USER_EXIT) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == EventType.USER_ENTER_ROOM) {
            return WavFileInfo.unscramble("");
        } else if (action == EventType.ROOM_LEARNING) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == EventType.ROOM_REACH_MAX_MEMBER_NUM) {
            return WavFileInfo.unscramble("");
        } else if (action == EventType.ROOM_USER_REQUEST_ENTER) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == EventType.ROOM_ALLOW_USER_ENTER) {
            return WavFileInfo.unscramble("");
        } else if (action == EventType.ROOM_OWNER_PROLOGUE) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == EventType.ROOM_BEGIN_LEARNING) {
            return WavFileInfo.unscramble("");
        } else if (action == EventType.ROOM_SKIP_CURRENT) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == EventType.ROOM_HIDE_SKIP_CURRENT) {
            return WavFileInfo.unscramble("");
        } else if (action == EventType.ENABLE_ASSIST_INPUT_GUIDE) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == EventType.ROOM_HIDE_REFERENCE_ANSWER) {
            return WavFileInfo.unscramble("");
        } else if (action == EventType.ROOM_SHOW_BEGIN_BUTTON) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == EventType.REPORT_NEW_USER_ID) {
            return WavFileInfo.unscramble("");
        } else if (action == EventType.NEW_USER) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == EventType.ROOM_COME_AGAIN) {
            return WavFileInfo.unscramble("");
        } else if (action == EventType.ROOM_OWNER_TIME_OUT) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == EventType.ROOM_NEW_ROOM_START) {
            return WavFileInfo.unscramble("");
        } else if (action == EventType.ROOM_INTERNAL_ERROR) {
            return SendMessageResponse.decodeXorText("");
        }

        return WavFileInfo.unscramble("");
    }
}
