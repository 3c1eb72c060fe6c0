package norravio.android.dada.model;

public class OnePassLogin {
    public String appid;
    public String appkey;

    // Walks the string from the end, XOR-ing characters alternately with 'h' and 'g'.
    public static String xorDecode(Object obj) {
        String text = (String) obj;
        char[] chars = new char[text.length()];
        for (int index = text.length() - 1; index >= 0; index -= 2) {
            int previous = index - 1;
            chars[index] = (char) (text.charAt(index) ^ 'h');
            if (previous < 0) {
                break;
            }
            chars[previous] = (char) (text.charAt(previous) ^ 'g');
        }
        return new String(chars);
    }
}
