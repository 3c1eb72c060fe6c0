/*
 * Animator listener for a PlayControlBar that marks the bar collapsed and not expanded as soon as
 * the animation starts; the end callback does nothing.
 */
package norravio.android.dada.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class PlayControlAnimListener extends AnimatorListenerAdapter {
    final PlayControlBar bar;

    PlayControlAnimListener(PlayControlBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        bar.expanded = false;
        bar.collapsed = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

}
