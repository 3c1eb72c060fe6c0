/*
 * Ends a SlideLayout card switch by swapping its child layouts, then clears the animating flag so
 * new pulls and moves are accepted again.
 */
package norravio.android.dada.widget.slide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * The animation end callback for {@link SlideLayout}.
 */
class AnimEndListener extends AnimatorListenerAdapter {

    final SlideLayout layout;

    AnimEndListener(SlideLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animator animation, boolean isReverse) {
        layout.swapLayouts();
        layout.animating = false;
    }

}
