/*
 * Routes gestures detected on a PinchImageView back to that view. Flings and double taps act only
 * in a specific zoomState and while no rebound animation is running. Long presses and confirmed
 * single taps go to the view's listeners when they are set.
 */
package norravio.android.dada.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

class PinchGestureListener extends GestureDetector.SimpleOnGestureListener {
    final PinchImageView view;

    PinchGestureListener(PinchImageView v) {
        view = v;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flinging needs zoomState 0 and either no rebound animator or one that has stopped;
        // double taps need zoomState 1 under the same animator check.
        if (view.zoomState == 0 && (view.reboundAnimator == null || !view.reboundAnimator.isRunning())) {
            view.fling(velocityX, velocityY);
        }
        // Returning true marks the gesture as handled even when it was ignored.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (view.longClickListener != null) {
            view.longClickListener.onLongClick(view);
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (view.zoomState == 1 && (view.reboundAnimator == null || !view.reboundAnimator.isRunning())) {
            view.zoomAt(e.getX(), e.getY());
        }
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (view.clickListener != null) {
            view.clickListener.onClick(view);
        }
        return true;
    }
}
