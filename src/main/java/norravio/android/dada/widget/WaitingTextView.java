/*
 * Text view that shows a waiting state after a click. Its wrapped click listener disables further
 * clicks and starts waiting. BlinkHandler, built on the constructing thread's looper, receives
 * stateIdle and stateWaiting messages that drive the state. The three dotted texts are built once
 * from the base text. stopWaiting and scheduleStop drop any queued stateIdle message and post
 * stateWaiting.
 */
package norravio.android.dada.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.bytedance.applog.tracker.Tracker;

import norravio.android.dada.R;
import norravio.android.dada.model.couchdb.Statistic;
import norravio.android.dada.utils.Preconditions;

public class WaitingTextView extends AppCompatTextView {
    private static final int waitingInterval = 400;
    /**
     * These values double as handler message codes: startWaiting sends stateIdle and scheduleStop
     * sends stateWaiting.
     */
    final int stateIdle = 1;
    final int stateWaiting = 2;
    private final Handler handler;
    private String baseText = "";
    String dotsOneText = "";
    String dotsTwoText = "";
    String dotsThreeText = "";
    String startText = "";
    int state = stateIdle;

    public WaitingTextView(Context context) {
        super(context);
        handler = new BlinkHandler(this, Looper.myLooper());
        applyAttributes(context, null);
    }

    public WaitingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new BlinkHandler(this, Looper.myLooper());
        applyAttributes(context, attrs);
    }

    public WaitingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new BlinkHandler(this, Looper.myLooper());
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WaitingTextView);
            // Either value is null when its attribute is absent; startWaiting then replaces a null
            // baseText with the current text.
            baseText = typedArray.getString(1);
            startText = typedArray.getString(0);
            typedArray.recycle();
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Every listener, null included, is wrapped, so a click always disables clicking and
        // starts waiting before the caller's code runs.
        super.setOnClickListener(view -> {
            Tracker.onClick(view);
            setClickable(false);
            startWaiting();
            if (l != null) {
                l.onClick(view);
            }
        });
    }

    public void startWaiting() {
        if (TextUtils.isEmpty(baseText)) {
            baseText = getText().toString();
        }

        // Guarded by dotsOneText, so once the variants are built they are reused and a later text
        // change is not reflected.
        if (TextUtils.isEmpty(dotsOneText)) {
            dotsOneText = baseText + Statistic.decodeXorText("");

            dotsTwoText = baseText + Preconditions.unscramble("");

            dotsThreeText = baseText + Statistic.decodeXorText("");
        }

        // Resets the state to stateIdle and queues an immediate stateIdle message; calling again
        // while waiting queues another one.
        state = stateIdle;
        handler.sendEmptyMessage(stateIdle);
    }

    public void stopWaiting() {
        scheduleStop(0L);
    }

    public void scheduleStop(long delayMillis) {
        // Pending stateIdle messages are removed first so that a queued one does not run after the
        // stop; stopWaiting passes 0 for an immediate stop.
        handler.removeMessages(stateIdle);
        handler.sendEmptyMessageDelayed(stateWaiting, delayMillis);
    }
}
