/*
 * Reads an A/B switch from AppLog, treating it as on only at value 2, and offers a character-wise
 * XOR decoder.
 */
package norravio.android.dada.utils;

import com.bytedance.applog.AppLog;

import norravio.android.dada.model.api.FileUploadUrlBody;

/**
 * AB实验开关控制。
 * <p>
 *   通过AppLog SDK中{@code AppLog.getAbConfig()}获取，默认值为1，值为2时视为开启。
 * </p>
 */
public class AbConfigUtils {

  /**
   * 判断服务端是否开启AB实验
   * @return boolean
   */
  public static boolean isAbTestEnabled() {
    try {
      // Passing 1 as the default makes an absent config read as off, and any exception also gives
      // false.
      if (AppLog.getAbConfig(FileUploadUrlBody.decodeXorText(""),1) == 2) {
        return true;
      }
    } catch (Exception e) {
      return false;
    }
    return false;
  }

  public static String decodeString(Object value) {
    String str = (String) value;
    int strLen = str.length();
    char[] charArr = new char[strLen];
    int index = strLen - 1;
    // Walks backwards from the last index, XORing characters alternately with 0x46 and then 0x25,
    // so the last character always uses 0x46.
    while (index >= 0) {
      charArr[index] = (char) (str.charAt(index) ^ 0x46);
      int index2 = index - 1;
      if (index2 < 0) {
        break;
      }
      charArr[index2] = (char) (str.charAt(index2) ^ 0x25);
      index = index2 - 1;
    }
    return new String(charArr);
  }

}
