/*
 * Shows short toasts through the shared SafeToast and skips null or empty text.
 */
package norravio.android.dada.utils;

import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import norravio.android.dada.App;

public class ToastUtils {
    public static void showToast(int textId) {
        showToast(App.getContext().getString(textId));
    }

    public static void showToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            // Off the main thread the call is reposted to the main looper, where showToastNow
            // re-enters showToast and takes the direct branch.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                ThreadUtils.runOnMainThread(() -> showToastNow(text));
            } else {
                SafeToast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static void showToastNow(String str) {
        showToast(str);
    }
}
