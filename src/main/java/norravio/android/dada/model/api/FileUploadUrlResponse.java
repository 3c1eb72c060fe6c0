/*
 * Reply to an upload URL request: the target URL, an id and two signs.
 */
package norravio.android.dada.model.api;

public class FileUploadUrlResponse {
    public String id;
    public String upload_url;
    public String chatroom_sign;
    public String private_sign;
}
