/*
 * Receives the speech client's first-voice and next-voice flow timeouts for an AudioRecognizer. It
 * takes no action on either one, so it sends nothing to the result callbacks.
 */
package norravio.android.dada.manager;

import com.tencent.aai.listener.AudioRecognizeTimeoutListener;
import com.tencent.aai.model.AudioRecognizeRequest;

class VoiceTimeoutListener implements AudioRecognizeTimeoutListener {
    final AudioRecognizer recognizer;

    VoiceTimeoutListener(AudioRecognizer recognizer) {
        this.recognizer = recognizer;
    }

    @Override
    public void onFirstVoiceFlowTimeout(AudioRecognizeRequest request) {}

    @Override
    public void onNextVoiceFlowTimeout(AudioRecognizeRequest request) {}
}
