package norravio.android.dada.utils;

/**
 * 断言工具
 */
public class AssertUtils {
  static final private boolean assertionsOff = true;

  /**
   * assert.
   *
   * @param condition 断言条件
   * @param where 断言异常信息
   */
  public static void check(boolean condition, String where) {
    if (!condition) {
      TimingTracker.getInstance().log(where);
    }

    if (!assertionsOff && !condition) {
      throw new AssertionError();
    }
  }
}
