/*
 * Animator listener bound to one VoiceRecordButton. When the shrink animation ends, it clears the
 * button's shrinkAnimator reference; it leaves the button's enabled state alone, and the start
 * callback does nothing.
 */
package norravio.android.dada.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class VoiceRecordShrinkListener extends AnimatorListenerAdapter {
    final VoiceRecordButton button;

    VoiceRecordShrinkListener(VoiceRecordButton voiceRecordButton) {
        this.button = voiceRecordButton;
    }

    @Override
    public void onAnimationStart(Animator animation, boolean isReverse) {

    }

    @Override
    public void onAnimationEnd(Animator animation, boolean isReverse) {
        button.shrinkAnimator = null;
    }
}
