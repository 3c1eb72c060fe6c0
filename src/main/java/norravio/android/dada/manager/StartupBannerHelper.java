/*
 * Reads and writes a boolean banner flag in private SharedPreferences. When the flag is absent,
 * shouldShowBanner reads it as true. markBannerShown stores false with apply(), which writes to
 * disk asynchronously. Both load methods call the callback immediately on the caller's thread with
 * a null banner and a null error.
 */
package norravio.android.dada.manager;

import android.content.Context;
import android.content.SharedPreferences;

import norravio.android.dada.App;
import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.model.activities.ActivityBanner;
import norravio.android.dada.model.couchdb.Statistic;
import norravio.android.dada.model.msg.extra.NormalExtra;

public class StartupBannerHelper {
    private static final String prefsKey = Statistic.decodeXorText("");

    private static boolean shouldShowBanner() {
        SharedPreferences sp = App.getContext()
                .getSharedPreferences(NormalExtra.decodeString(""), Context.MODE_PRIVATE);
        return sp.getBoolean(Statistic.decodeXorText(""), true);
    }

    public static void markBannerShown() {
        SharedPreferences sp = App.getContext()
                .getSharedPreferences(Statistic.decodeXorText(""), Context.MODE_PRIVATE);
        sp.edit().putBoolean(NormalExtra.decodeString(""), false).apply();
    }

    public static void loadBanner(final ResultCallback<ActivityBanner> callback) {
        callback.onResult(null, null);
    }

    public static void clearBanner() {
    }

    public static void loadBannerAlt(final ResultCallback<ActivityBanner> callback) {
        callback.onResult(null, null);
    }
}
