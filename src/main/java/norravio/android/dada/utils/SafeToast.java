/*
 * Keeps one shared Toast, created on first use and afterwards only given new text, so each call
 * reuses the same toast. On API 25 and below, the static block looks up a field of Toast by
 * reflection, plus a Handler field within that field's type. hookHandler then swaps that Handler
 * for a SafeHandler that wraps it, so exceptions thrown while the toast's messages are handled are
 * printed rather than thrown. If the lookup or the swap fails, the error is printed and the toast
 * stays unwrapped.
 */
package norravio.android.dada.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import java.lang.reflect.Field;

import norravio.android.dada.model.api.FileUploadUrlBody;
import norravio.android.dada.model.api.SendMessageResponse;

/**
 * 安全的Toast
 */
public class SafeToast {
    private static Toast sharedToast;


    private static Field toastTnField;
    private static Field toastHandlerField;
    static{
        try {
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                toastTnField = Toast.class.getDeclaredField(FileUploadUrlBody.decode(""));
                toastTnField.setAccessible(true);
                toastHandlerField = toastTnField.getType().getDeclaredField(SendMessageResponse.decode(""));
                toastHandlerField.setAccessible(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void hookHandler(Toast toast) {
        try {
            if(toastTnField != null && toast != null) {
                Object mTN = toastTnField.get(toast);
                Handler mHandler = (Handler) toastHandlerField.get(mTN);
                toastHandlerField.set(mTN, new SafeHandler(mHandler));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getString(resId), duration);
    }

    public static Toast makeText(Context context, String text, int duration) {
        if(sharedToast == null){
            sharedToast = Toast.makeText(context, text, duration);
            hookHandler(sharedToast);
        }
        sharedToast.setText(text);
        return sharedToast;
    }
}
