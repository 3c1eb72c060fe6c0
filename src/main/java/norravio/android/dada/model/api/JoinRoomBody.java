package norravio.android.dada.model.api;

import com.google.gson.annotations.SerializedName;

import norravio.android.dada.model.user.AvatarModel;

public class JoinRoomBody {
    @SerializedName("share_sign")
    private String invitationCode;
    @SerializedName("ext_data")
    private AvatarModel extData;

    public JoinRoomBody(String invitationCode, AvatarModel body) {
        this.invitationCode = invitationCode;
        this.extData = body;
    }
}
