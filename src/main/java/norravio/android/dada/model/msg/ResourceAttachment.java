/*
 * Public fields for attachment text and an audio attachment's id, signature and duration.
 */
package norravio.android.dada.model.msg;

public class ResourceAttachment {
    //文本类附件
    public String text;

    //音频类附件，声音id和签名
    public String audio_attachment_id;
    public String audio_attachment_sign;
    public int audio_duration;
}
