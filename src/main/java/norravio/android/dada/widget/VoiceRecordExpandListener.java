/*
 * Animator listener bound to one VoiceRecordButton. When the expand animation ends, it clears the
 * button's expandAnimator reference and enables the button again; the start callback does nothing.
 */
package norravio.android.dada.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class VoiceRecordExpandListener extends AnimatorListenerAdapter {

    final VoiceRecordButton button;

    VoiceRecordExpandListener(VoiceRecordButton button) {
        this.button = button;
    }

    @Override
    public void onAnimationStart(Animator animation, boolean isReverse) {

    }

    @Override
    public void onAnimationEnd(Animator animation, boolean isReverse) {
        button.expandAnimator = null;
        button.setEnabled(true);
    }
}
