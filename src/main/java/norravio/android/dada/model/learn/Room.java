/*
 * Room model whose SerializedName annotations map JSON keys such as id, subject and create_time
 * onto these fields, with the owner, partners and extra settings as nested types.
 * GlobalRoom.updateRoom stores a room only when room_id and room_name are both non-empty.
 */
package norravio.android.dada.model.learn;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import norravio.android.dada.model.user.AvatarModel;

public class Room {

    @SerializedName("id")
    public String room_id;

    @SerializedName("subject")
    public String room_name;

    @SerializedName("create_time")
    public String created_at;

    @SerializedName("creator_user")
    public Partner owner;

    @SerializedName("partner_user_list")
    public List<Partner> partnerList;

    @SerializedName("update_time")
    public String update_time;

    @SerializedName("ext_data")
    public RoomExt ext_data;

    /**
     * Having no SerializedName, these are read under their own names, and the initializers stay
     * when the JSON lacks them.
     */
    public boolean available = true;
    public boolean robotMode = false;

    public static class Partner {
        public String id;
        public String name;
    }

    /**
     * Extra settings: subject data, avatars per partner key, an int knowledge range code, a member
     * cap and a learning flag.
     */
    public static class RoomExt {
        public String subject_id;
        public String subject_category;
        public String subject_name;
        public Map<String, AvatarModel> partner_ext;
        public int learn_knowledge_range;
        public int max_member_num;
        public boolean learning = false;
    }
}
