/*
 * Plain holder for an upload's id and its chat-room and private sign strings.
 */
package norravio.android.dada.model.file;

public class UploadFile {

    public String chatRoomSign;
    public String id;
    public String privateSign;
}
