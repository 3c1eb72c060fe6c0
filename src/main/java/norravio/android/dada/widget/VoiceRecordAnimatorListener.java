package norravio.android.dada.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class VoiceRecordAnimatorListener extends AnimatorListenerAdapter {
    final VoiceRecordButton button;

    VoiceRecordAnimatorListener(VoiceRecordButton voiceRecordButton) {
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
