/*
 * Clears a layout's tag when an animation ends, and leaves its visibility and the owner's label
 * untouched.
 */
package norravio.android.dada.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.constraintlayout.widget.ConstraintLayout;

class TagClearListener extends AnimatorListenerAdapter {
    final QuestionAdapter2 owner;
    final ConstraintLayout layout;

    TagClearListener(QuestionAdapter2 owner, ConstraintLayout viewById) {
        this.owner = owner;
        this.layout = viewById;
    }

    @Override
    public void onAnimationStart(Animator animation,  boolean isReverse) {
    }

    @Override
    public void onAnimationEnd(Animator animation,  boolean isReverse) {
        layout.setTag(null);
    }
}
