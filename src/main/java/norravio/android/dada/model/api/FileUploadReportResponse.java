/*
 * Describes an uploaded file as the server returns it, and offers a static helper that XORs each
 * character of a string with one of two alternating keys.
 */
package norravio.android.dada.model.api;

public class FileUploadReportResponse {
    public String id;
    public String name;
    public long size;
    public String type;
    public String upload_time;
    public String upload_user_id;
    public boolean active;

    /**
     * Walks down from the last index: the last char and every second one before it use 0x0B, the
     * rest use 'a'; a null input throws NullPointerException, a non-String throws
     * ClassCastException, and an empty input returns an empty string.
     */
    public static String decodeXorText(Object text) {
        int length = ((String) text).length();
        char[] toReturn = new char[length];
        int i = length - 1;
        while (true) {
            if (i < 0) {
                break;
            }
            toReturn[i] = (char) (((String) text).charAt(i) ^ 0x0B);
            i--;
            if (i < 0) {
                break;
            } else {
                toReturn[i] = (char) (((String) text).charAt(i) ^ 'a');
            }
            i--;
        }
        return new String(toReturn);
    }
}
