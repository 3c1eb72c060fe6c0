/*
 * Request body for joining a room. Gson serializes the invitation code and the extra data under
 * the server's JSON names. The three static helpers all delegate to
 * RoomShareResponse.decodeXorText.
 */
package norravio.android.dada.model.api;

import com.google.gson.annotations.SerializedName;

import norravio.android.dada.model.user.AvatarModel;

public class JoinRoomBody {
    /**
     * decode, decodeString and decodeXorText all give the same result for the same input.
     */
    public static String decode(Object text) {
        return RoomShareResponse.decodeXorText(text);
    }

    public static String decodeString(Object text) {
        return RoomShareResponse.decodeXorText(text);
    }

    public static String decodeXorText(Object text) {
        return RoomShareResponse.decodeXorText(text);
    }

    /**
     * Gson writes this field under the JSON name share_sign; the Java field name is not sent.
     */
    @SerializedName("share_sign")
    private String invitationCode;
    @SerializedName("ext_data")
    private AvatarModel extData;

    public JoinRoomBody(String invitationCode, AvatarModel body) {
        this.invitationCode = invitationCode;
        this.extData = body;
    }
}
