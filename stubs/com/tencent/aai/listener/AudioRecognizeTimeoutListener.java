// Stand-in for Tencent real-time speech recognition (com.tencent.aai), a cloud service that is not rebuilt here: silence time-outs, which it never reports.
package com.tencent.aai.listener;

import com.tencent.aai.model.AudioRecognizeRequest;

public interface AudioRecognizeTimeoutListener {
    void onFirstVoiceFlowTimeout(AudioRecognizeRequest request);

    void onNextVoiceFlowTimeout(AudioRecognizeRequest request);
}
