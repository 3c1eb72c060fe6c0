/*
 * Stores one boolean flag in a private SharedPreferences file opened lazily from the application
 * context. getFlag reads the flag with false as the default, and setFlag writes it asynchronously
 * through apply.
 */
package norravio.android.dada.utils;

import android.content.Context;
import android.content.SharedPreferences;

import norravio.android.dada.App;
import norravio.android.dada.model.api.JoinRoomBody;

public class PrefsHelper {
    private static final String FLAG_KEY = JoinRoomBody.decode("");
    public static boolean keysMatch = StringDecoder.decode("")
            .equals(JoinRoomBody.decode(""));
    private static SharedPreferences prefs;

    /**
     * Opens the preferences only once; the second null check inside the class lock keeps two
     * racing threads from both opening them.
     */
    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            synchronized (PrefsHelper.class) {
                if (prefs == null) {
                    prefs = App.getContext().getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    public static boolean getFlag() {
        return getPrefs().getBoolean(FLAG_KEY, false);
    }

    public static void setFlag(boolean flag) {
        getPrefs().edit().putBoolean(FLAG_KEY, flag).apply();
    }
}
