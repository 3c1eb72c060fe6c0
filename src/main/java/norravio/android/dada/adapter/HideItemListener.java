/*
 * Hides a ConstraintLayout when an animation finishes, then lets the owning QuestionAdapter2
 * update its label for that holder, then clears the layout's tag.
 */
package norravio.android.dada.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseViewHolder;

class HideItemListener extends AnimatorListenerAdapter {
    final QuestionAdapter2 owner;
    final ConstraintLayout layout;
    final BaseViewHolder holder;

    HideItemListener(QuestionAdapter2 owner, ConstraintLayout viewById, BaseViewHolder holder) {
        this.owner = owner;
        this.layout = viewById;
        this.holder = holder;
    }


    @Override
    public void onAnimationStart(Animator animation,  boolean isReverse) {
    }

    /**
     * The owner is called only after the layout is already GONE, and the tag is cleared last.
     */
    @Override
    public void onAnimationEnd(Animator animation,  boolean isReverse) {
        layout.setVisibility(View.GONE);
        owner.updateReferenceLabel(holder, layout);
        layout.setTag(null);
    }
}
