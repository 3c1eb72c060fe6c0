package norravio.android.dada.utils;

/**
 * 日志设置
 */
public class LogUtils {
    /** 发布版不写日志（TimingTracker.log 也不输出），没有要设置的 */
    public static void init() {
    }
}
