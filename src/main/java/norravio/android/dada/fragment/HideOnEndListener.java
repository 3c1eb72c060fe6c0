package norravio.android.dada.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class HideOnEndListener extends AnimatorListenerAdapter {

    final ChatFragment owner;

    @Override
    public void onAnimationEnd(Animator animation) {
        this.owner.overlayView.setVisibility(8);
        this.owner.overlayView.setTag(null);
    }

    HideOnEndListener(ChatFragment chatFragment) {
        this.owner = chatFragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }
}
