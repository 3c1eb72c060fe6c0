/*
 * Listens to a ChatInputEditText expand animation. On start it swaps the fold icon, and on end it
 * moves the cursor to the end, clears the animating and collapsed flags and tells the height
 * listener it finished.
 */
package norravio.android.dada.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import norravio.android.dada.R;

class ChatInputAnimListener extends AnimatorListenerAdapter {

    final ChatInputEditText input;

    ChatInputAnimListener(ChatInputEditText input) {
        this.input = input;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (input.foldView != null) {
            input.foldView.setImageResource(R.drawable.icon_minimumscreen);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        input.moveCursorToEnd();
        input.animating = false;
        input.collapsed = false;
        if (input.heightListener != null) {
            input.heightListener.onFinish();
        }
    }
}
