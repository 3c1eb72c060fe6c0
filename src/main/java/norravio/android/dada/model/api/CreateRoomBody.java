/*
 * Request body for creating a room, serialized by Gson with the title sent under the JSON key
 * subject.
 */
package norravio.android.dada.model.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import norravio.android.dada.model.learn.Room;

public class CreateRoomBody {

    public CreateRoomBody(String room_title, Room.RoomExt ext_data) {
        this.room_title = room_title;
        this.ext_data = ext_data;
    }

    /**
     * The wire name comes from the annotation, so renaming the field does not change the request.
     */
    @Expose
    @SerializedName("subject")
    private String room_title;

    @Expose
    @SerializedName("ext_data")
    private Room.RoomExt ext_data;
}
