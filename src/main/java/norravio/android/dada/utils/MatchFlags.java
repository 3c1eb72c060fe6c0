/*
 * Returns PrefsHelper.getFlag on each call, with no caching.
 */
package norravio.android.dada.utils;

/**
 * 单人学习走本地房间
 */
public class MatchFlags {
    public static boolean isEnabled() {
        return PrefsHelper.getFlag();
    }
}
