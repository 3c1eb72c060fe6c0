/*
 * Holds the access code, phone and operator from a one-tap login, plus a static XOR string decoder
 * used by the login UI configuration.
 */
package norravio.android.dada.model.onelogin;

public class OneLoginAccessModel {


  public String accessCode;
  public String phone;
  public int operator;

  // 从末尾开始，交替使用两个密钥进行异或解码
  public static String decode(Object encoded) {
    // A non-String argument throws ClassCastException here, and null fails on length().
    String text = (String) encoded;
    int length = text.length();
    char[] chars = new char[length];
    // Walks backwards two characters per pass, so for length 5 indexes 4, 2 and 0 get key 0x5e and
    // indexes 3 and 1 get key 9.
    int index = length - 1;
    while (index >= 0) {
      char current = text.charAt(index);
      int next = index - 1;
      chars[index] = (char) (current ^ 0x5e);
      // Exits after index 0 has taken 0x5e, which happens only for odd lengths.
      if (next < 0) {
        break;
      }
      index = next - 1;
      chars[next] = (char) (text.charAt(next) ^ 9);
    }

    return new String(chars);

  }
}
