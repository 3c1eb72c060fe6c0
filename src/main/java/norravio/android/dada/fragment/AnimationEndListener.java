/*
 * Animator listener that, when an animation finishes, marks the chat fragment as no longer
 * animating and as ended, then reports success to an optional callback.
 */
package norravio.android.dada.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import norravio.android.dada.manager.callback.ResultCallback;

class AnimationEndListener extends AnimatorListenerAdapter {
    final ChatFragment chatFragment;
    final ResultCallback callback;

    AnimationEndListener(ChatFragment chatFragment, ResultCallback callback) {
        super();
        this.chatFragment = chatFragment;
        this.callback = callback;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Both flags are written before the callback runs, so the callback already sees the
        // finished state.
        chatFragment.animationEnded = true;
        chatFragment.animating = false;
        if (callback != null) {
            callback.onResult(true, null);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {}
}
