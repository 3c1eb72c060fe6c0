/*
 * Press-and-hold button. ACTION_DOWN shrinks its width to its height. Once the permission checked
 * through XXPermissions is granted and the finger is still down, it calls
 * PressListener.onPressStart. ACTION_UP or ACTION_CANCEL blocks any late start, calls onPressEnd,
 * and shows the loading view in place of the hint text. One second later both views are restored
 * and the width animates back, and new presses are refused while that restore is pending.
 * pressListener and pressBlocked are shared with VoiceRecordPermissionCallback, which can start
 * the press after a permission request.
 */
package norravio.android.dada.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.hjq.permissions.XXPermissions;

import norravio.android.dada.R;
import norravio.android.dada.utils.Preconditions;
import norravio.android.dada.widget.record.WavePathRenderer;

public class VoiceRecordButton extends FrameLayout {
    ValueAnimator shrinkAnimator;
    ValueAnimator expandAnimator;
    PressListener pressListener;
    /**
     * Set on release so that a permission grant arriving later does not start a press; cleared on
     * each accepted ACTION_DOWN.
     */
    boolean pressBlocked = false;
    private Drawable backgroundDrawable;
    private LottieAnimationView loadingView;
    private TextView hintText;
    /**
     * Measured size captured on the first shrink and used as the endpoints of both animations; 0
     * means not yet captured.
     */
    private int originalWidth = 0;
    private int originalHeight = 0;
    /**
     * True from release until releaseRunnable restores the button; ACTION_DOWN is refused during
     * that time.
     */
    private boolean recording = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper one second after release. It hides the loading view, shows the hint
     * and starts the width expansion.
     */
    private final Runnable releaseRunnable = () -> {
        recording = false;
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
        if (hintText != null) {
            hintText.setVisibility(VISIBLE);
        }
        startExpandAnimation();
    };

    public VoiceRecordButton(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public VoiceRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public VoiceRecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VoiceRecordButton);
            backgroundDrawable = a.getDrawable(0);
            a.recycle();
        }

        if (backgroundDrawable != null) {
            setBackground(backgroundDrawable);
        }
    }

    /**
     * Starts the press directly when permission is already granted and the finger is still down.
     * Otherwise it requests permission and leaves the outcome to VoiceRecordPermissionCallback.
     */
    final void checkPermissionAndStart() {
        if (XXPermissions.isGranted(getContext(), WavePathRenderer.decodeString(""))) {
            // 只有权限检测通过才执行录音
            if (pressListener != null && !pressBlocked) {
                pressListener.onPressStart();
            }
        } else {
            XXPermissions.with(getContext())
                    .permission(Preconditions.unscramble(""))
                    .request(new VoiceRecordPermissionCallback(this));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (recording) {
                    // Returning false on ACTION_DOWN declines the whole gesture, so the rest of
                    // its events are not delivered here.
                    return false;
                }
                pressBlocked = false;
                startShrinkAnimation();
                // 权限或者录音
                checkPermissionAndStart();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressBlocked = true;
                onRecordStarted();
                break;
        }
        // Super dispatch still runs, so children and click handling see every accepted event.
        return super.dispatchTouchEvent(event);
    }

    private void startShrinkAnimation() {
        // Only the first shrink records the size, so later runs reuse the original endpoints
        // whatever width the layout holds now.
        if (originalWidth == 0) {
            originalWidth = getMeasuredWidth();
            originalHeight = getMeasuredHeight();
        }

        // An existing shrinkAnimator is not restarted; startExpandAnimation cancels and clears it.
        if (shrinkAnimator != null) {
            return;
        }
        // Animates the width from the measured width to the measured height over 100 ms, for
        // example 300 px down to 60 px, which leaves the button square.
        shrinkAnimator =
                ValueAnimator.ofInt(originalWidth, originalHeight).setDuration(100);
        shrinkAnimator.addUpdateListener(this::onShrinkUpdate);

        shrinkAnimator.addListener(new VoiceRecordShrinkListener(this));
        shrinkAnimator.start();
    }

    private void onShrinkUpdate(ValueAnimator animation) {
        // Requires layout params, so the view must be attached to a parent.
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.width = (int) animation.getAnimatedValue();
        this.requestLayout();
    }

    /**
     * Runs on release. It disables the view, notifies onPressEnd and swaps the hint for the
     * loading indicator. If either child view cannot be found, recording and enabled are rolled
     * back and no restore is scheduled.
     */
    private void onRecordStarted() {
        recording = true;
        this.setEnabled(false);
        //第一个状态  松开
        if (pressListener != null) {
            pressListener.onPressEnd();
        }
        if (loadingView == null) {
            loadingView = findViewById(R.id.loading_progress);
        }
        if (loadingView == null) {
            setEnabled(true);
            recording = false;
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        if (hintText == null) {
            hintText = findViewById(R.id.btn_voice_record_txt);
        }
        if (hintText == null) {
            setEnabled(true);
            recording = false;
            return;
        }
        hintText.setVisibility(View.GONE);
        // During this one-second delay the loading view stays visible and presses are refused;
        // cancelPendingRelease ends it early.
        handler.postDelayed(releaseRunnable, 1000L);
    }

    /**
     * 取消等待中的恢复任务，并立即恢复按钮状态
     */
    public void cancelPendingRelease() {
        // Acts only while a restore is pending and the loading view exists. The callback is
        // removed before it is run directly, so it does not run twice.
        if (recording && loadingView != null) {
            handler.removeCallbacks(releaseRunnable);
            recording = false;
            releaseRunnable.run();
        }
    }

    public void startExpandAnimation() {
        // Stops any shrink still in progress so that the two animators do not both write the
        // width.
        if (shrinkAnimator != null) {
            shrinkAnimator.cancel();
            shrinkAnimator = null;
        }

        // An existing expandAnimator prevents a new one from starting.
        if (expandAnimator != null) {
            return;
        }

        // Reverses the shrink, from the measured height back to the measured width over 100 ms.
        expandAnimator =
                ValueAnimator.ofInt(originalHeight, originalWidth).setDuration(100);
        expandAnimator.addUpdateListener(this::onExpandUpdate);

        expandAnimator.addListener(new VoiceRecordExpandListener(this));
        expandAnimator.start();
    }

    private void onExpandUpdate(ValueAnimator animation) {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.width = (int) animation.getAnimatedValue();
        this.requestLayout();
    }

    /**
     * The listener gets onPressStart after the permission passes and onPressEnd on each release
     * the button receives.
     */
    public void setOnPressedListener(PressListener listener) {
        this.pressListener = listener;
    }
}
