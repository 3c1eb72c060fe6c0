/*
 * Holds a running total of learning duration, with the same alternating-key XOR helper found in
 * other models.
 */
package norravio.android.dada.model.couchdb;

/**
 * 全局统计数据，比如学习时长
 */
public class Statistic {
    public static String decode(Object text) {
        return decodeXorText(text);
    }

    /**
     * Puts '&' on the last index and 'Q' on the one before, alternating down to index 0; a
     * three-char input uses '&', 'Q', '&' at indexes 2, 1, 0.
     */
    public static String decodeXorText(Object text) {
        int length = ((String) text).length();
        char[] toReturn = new char[length];
        int i = length - 1;
        while (true) {
            if (i < 0) {
                break;
            }
            toReturn[i] = (char) (((String) text).charAt(i) ^ '&');
            i--;
            if (i < 0) {
                break;
            } else {
                toReturn[i] = (char) (((String) text).charAt(i) ^ 'Q');
            }
            i--;
        }
        return new String(toReturn);
    }

    public int totalLearnDuration;

    public Statistic(int totalLearnDuration) {
        this.totalLearnDuration = totalLearnDuration;
    }
}
