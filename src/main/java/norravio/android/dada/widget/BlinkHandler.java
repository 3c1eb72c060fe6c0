/*
 * Drives a waiting-text animation on a WaitingTextView through messages on the given looper. A
 * message whose what equals stateWaiting restores the start text, makes the view clickable and
 * sets state to 1. Any other message shows the next of three dot texts and reposts itself with
 * what stateIdle after 400 ms, so state steps 1, 2, 3 and back to 1.
 */
package norravio.android.dada.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

class BlinkHandler extends Handler {

    final WaitingTextView view;

    BlinkHandler(WaitingTextView view, Looper looper) {
        super(looper);
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == view.stateWaiting) {
            if (!TextUtils.isEmpty(view.startText)) {
                view.setText(view.startText);
            }
            view.setClickable(true);
            view.state = 1;
        } else {
            if (view.state % 3 == 1) {
                view.setText(view.dotsOneText);
                view.state = view.state + 1;
            } else if (view.state % 3 == 2) {
                view.setText(view.dotsTwoText);
                view.state = view.state + 1;
            } else {
                view.setText(view.dotsThreeText);
                view.state = 1;
            }
            this.sendEmptyMessageDelayed(view.stateIdle, 400);
        }
    }

}
