/*
 * Vibrates the device through the Vibrator service looked up on the given activity, either for a
 * fixed number of milliseconds or by an on/off pattern; the lifecycle methods have empty bodies.
 */
package norravio.android.dada.utils;

import android.app.Activity;
import android.os.Vibrator;

import norravio.android.dada.model.msg.extra.NormalExtra;

public class VibrationUtils {
    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }


    public static void vibrate(final Activity context, long milliseconds) {
        Vibrator vib = (Vibrator) context.getSystemService(NormalExtra.decode(""));
        vib.vibrate(milliseconds);
    }

    /**
     * repeat is the index in pattern where looping restarts, or -1 to play the pattern once.
     */
    public static void vibrate(final Activity context, long[] pattern, int repeat) {
        Vibrator vib = (Vibrator) context.getSystemService(NormalExtra.decode(""));
        vib.vibrate(pattern, repeat);
    }
}
