package norravio.android.dada.model.learn;

import norravio.android.dada.model.api.SendMessageResponse;
import norravio.android.dada.utils.audio.WavFileInfo;

public class SceneAction {

    public int action_type = 0;
    public String acton_data;
    public String action_uid;

    public SceneAction() {
    }

    public SceneAction(int type) {

        this.action_type = type;
    }

    public SceneAction(int type, String data) {
        this.action_type = type;
        this.acton_data = data;
    }

    public static SceneAction createSoundAction(String audiaId) {
        return createSoundAction(null, audiaId);
    }

    public static SceneAction createSoundAction(String uuid, String audioId) {
        SceneAction action = new SceneAction();
        action.action_type = 35;
        action.acton_data = audioId;
        action.action_uid = uuid;

        return action;
    }

    public static String formatString(int action) {
        if (action == 0) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == 1) {
            return WavFileInfo.unscramble("");
        } else if (action == 2) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == 3) {
            return WavFileInfo.unscramble("");
        } else if (action == 4) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == 5) {
            return WavFileInfo.unscramble("");
        } else if (action == 6) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == 7) {
            return WavFileInfo.unscramble("");
        } else if (action == 8) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == 9) {
            return WavFileInfo.unscramble("");
        } else if (action == 12) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == 17) {
            return WavFileInfo.unscramble("");
        } else if (action == 16) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == 15) {
            return WavFileInfo.unscramble("");
        } else if (action == 18) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == 13) {
            return WavFileInfo.unscramble("");
        } else if (action == 19) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == 20) {
            return WavFileInfo.unscramble("");
        } else if (action == 21) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == 22) {
            return WavFileInfo.unscramble("");
        } else if (action == 23) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == 24) {
            return WavFileInfo.unscramble("");
        } else if (action == 25) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == 26) {
            return WavFileInfo.unscramble("");
        } else if (action == 27) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == 28) {
            return WavFileInfo.unscramble("");
        } else if (action == 29) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == 30) {
            return WavFileInfo.unscramble("");
        } else if (action == 31) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == 32) {
            return WavFileInfo.unscramble("");
        } else if (action == 33) {
            return SendMessageResponse.decodeXorText("");
        } else if (action == 98) {
            return WavFileInfo.unscramble("");
        } else if (action == 99) {
            return SendMessageResponse.decodeXorText("");
        }

        return WavFileInfo.unscramble("");
    }
}
