/*
 * Listener that hides a ChatFragment's overlay when an animation ends; nothing happens when it
 * starts.
 */
package norravio.android.dada.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideOnEndListener extends AnimatorListenerAdapter {

    final ChatFragment owner;

    @Override
    public void onAnimationEnd(Animator animation) {
        this.owner.overlayView.setVisibility(View.GONE);
        // The tag is cleared along with hiding, so a gone overlay carries no tag.
        this.owner.overlayView.setTag(null);
    }

    HideOnEndListener(ChatFragment chatFragment) {
        this.owner = chatFragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }
}
