/*
 * Carries the invitation code of a shared room, which Gson reads from share_sign and exposes only
 * through a getter, plus a static XOR helper.
 */
package norravio.android.dada.model.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RoomShareResponse {
    public static String decode(Object text) {
        return decodeXorText(text);
    }

    /**
     * Alternates ':' on the last index with '"' on the one before, down to index 0. Each char is
     * XORed on its own, so the output has the input's length.
     */
    public static String decodeXorText(Object text) {
        int length = ((String) text).length();
        char[] toReturn = new char[length];
        int i = length - 1;
        while (true) {
            if (i < 0) {
                break;
            }
            toReturn[i] = (char) (((String) text).charAt(i) ^ ':');
            i--;
            if (i < 0) {
                break;
            } else {
                toReturn[i] = (char) (((String) text).charAt(i) ^ '\"');
            }
            i--;
        }
        return new String(toReturn);
    }

    /**
     * Private with no setter; Gson fills it by reflection.
     */
    @Expose
    @SerializedName("share_sign")
    private String invitationCode;

    public String getInvitationCode() {
        return invitationCode;
    }
}
