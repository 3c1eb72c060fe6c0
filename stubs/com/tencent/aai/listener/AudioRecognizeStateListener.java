// Stand-in for Tencent real-time speech recognition (com.tencent.aai), a cloud service that is not rebuilt here: the recording's start and stop.
package com.tencent.aai.listener;

import com.tencent.aai.model.AudioRecognizeRequest;

import java.io.File;

public interface AudioRecognizeStateListener {
    default void onStartRecord(AudioRecognizeRequest request) {
    }

    /** audioFile: the recording as a WAV file, or null when the source keeps none */
    default void onStopRecord(AudioRecognizeRequest request, File audioFile) {
    }
}
