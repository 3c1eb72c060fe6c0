// Stand-in for KProgressHUD (com.kaopiz.kprogresshud), which the registry does not serve: a modal spinner
// dialog over the activity, shown after an optional grace time.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

public class KProgressHUD {
    private final Dialog dialog;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable showRunnable;
    private int graceTime;
    private boolean finished;

    public KProgressHUD(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        // Only a bare platform ProgressBar on a transparent window is shown, whereas KProgressHUD
        // draws its own spinner on a dark rounded box.
        dialog.setContentView(new ProgressBar(context));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        showRunnable = () -> {
            if (!finished) {
                dialog.show();
            }
        };
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public KProgressHUD setGraceTime(int graceTimeMs) {
        this.graceTime = graceTimeMs;
        return this;
    }

    public KProgressHUD show() {
        finished = false;
        if (graceTime > 0) {
            handler.postDelayed(showRunnable, graceTime);
        } else {
            showRunnable.run();
        }
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        finished = true;
        handler.removeCallbacks(showRunnable);
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException ignored) {
            // the activity's window is already gone
        }
    }
}
