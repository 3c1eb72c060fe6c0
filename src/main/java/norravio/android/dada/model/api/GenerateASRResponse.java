/*
 * Response with a url, appid and signature, plus a nested holder for a secretid and the same
 * alternating-key XOR helper found in other models.
 */
package norravio.android.dada.model.api;

public class GenerateASRResponse {
    public static String decode(Object text) {
        return decodeXorText(text);
    }

    public static class RequestArgs {
        public String secretid;
    }

    /**
     * Uses 'K' on the last index and 'G' on the one before, repeating down to index 0, so an input
     * of odd length also ends with 'K' at index 0.
     */
    public static String decodeXorText(Object text) {
        int length = ((String) text).length();
        char[] toReturn = new char[length];
        int i = length - 1;
        while (true) {
            if (i < 0) {
                break;
            }
            toReturn[i] = (char) (((String) text).charAt(i) ^ 'K');
            i--;
            if (i < 0) {
                break;
            } else {
                toReturn[i] = (char) (((String) text).charAt(i) ^ 'G');
            }
            i--;
        }
        return new String(toReturn);
    }

    public String url;
    public String appid;
    public String signature;
}
