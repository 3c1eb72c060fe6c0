/*
 * Animator listener that reports a finished show or hide animation of a PlayControlBar to a
 * ToggleResultCallback, passing the show flag and null.
 */
package norravio.android.dada.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import norravio.android.dada.manager.player.callback.ToggleResultCallback;

class PlayAnimationEndListener extends AnimatorListenerAdapter {
    final PlayControlBar bar;
    final ToggleResultCallback callback;
    final boolean show;

    PlayAnimationEndListener(PlayControlBar bar, ToggleResultCallback callback, boolean show) {
        this.bar = bar;
        this.callback = callback;
        this.show = show;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Android also calls onAnimationEnd after a cancel, so the callback fires in that case
        // too; a null callback is skipped.
        if (callback != null) {
            callback.onResult(show, null);
        }
    }
}
