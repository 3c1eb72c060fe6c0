/*
 * Listens for the end of a ChatFragment overlay animation. When the animation ends it clears the
 * fragment's animating and busy flags, then reports success to the optional callback as
 * onResult(true, null). Start events do nothing.
 */
package norravio.android.dada.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import norravio.android.dada.manager.callback.ResultCallback;

class OverlayAnimationListener extends AnimatorListenerAdapter {

    final ChatFragment overlay;

    final ResultCallback callback;

    OverlayAnimationListener(ChatFragment overlay, ResultCallback callback) {
        this.overlay = overlay;
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        overlay.animating = false;
        overlay.busy = false;
        if (callback != null) {
            callback.onResult(true, null);
        }
    }
}
