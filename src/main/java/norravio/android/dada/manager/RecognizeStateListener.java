/*
 * Collects each non-empty recording file that the recognizer reports when recording stops into the
 * recognizer's audioFiles list.
 */
package norravio.android.dada.manager;

import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.model.AudioRecognizeRequest;

import java.io.File;

/**
 * 识别结束时收下这次录音的文件，随答案一起发送
 */
class RecognizeStateListener implements AudioRecognizeStateListener {
    final AudioRecognizer recognizer;

    RecognizeStateListener(AudioRecognizer recognizer) {
        this.recognizer = recognizer;
    }

    @Override
    public void onStopRecord(AudioRecognizeRequest request, File audioFile) {
        // Null or zero-length files are skipped, so an aborted recording adds no empty entry.
        if (audioFile != null && audioFile.length() > 0) {
            recognizer.audioFiles.add(audioFile);
        }
    }
}
