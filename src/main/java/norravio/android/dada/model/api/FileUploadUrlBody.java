/*
 * Request body asking for an upload URL for a file of a given type and name in a chat room, sent
 * as three exposed fields; it also carries a static XOR helper.
 */
package norravio.android.dada.model.api;

import com.google.gson.annotations.Expose;

public class FileUploadUrlBody {
    /**
     * Delegates unchanged to decodeXorText.
     */
    public static String decode(Object text) {
        return decodeXorText(text);
    }

    public FileUploadUrlBody(String type, String name, String chatroom_id) {
        this.type = type;
        this.name = name;
        this.chatroom_id = chatroom_id;
    }

    @Expose
    private String type;

    @Expose
    private String name;

    @Expose
    private String chatroom_id;

    /**
     * Picks the key by distance from the end: 'c' for the last char and every second one before
     * it, '2' for the rest. Since XOR undoes itself, running the result through again restores the
     * input.
     */
    public static String decodeXorText(Object text) {
        int length = ((String) text).length();
        char[] toReturn = new char[length];
        int i = length - 1;
        while (true) {
            if (i < 0) {
                break;
            }
            toReturn[i] = (char) (((String) text).charAt(i) ^ 'c');
            i--;
            if (i < 0) {
                break;
            } else {
                toReturn[i] = (char) (((String) text).charAt(i) ^ '2');
            }
            i--;
        }
        return new String(toReturn);
    }
}
