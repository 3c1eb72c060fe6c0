// Stand-in for Tencent real-time speech recognition (com.tencent.aai), a cloud service that is not rebuilt here: the microphone
// as a PCM source (16 kHz, mono, 16 bit), through the platform's AudioRecord.
package com.tencent.aai.audio.data;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tencent.aai.exception.ClientException;

public class AudioRecordDataSource implements PcmAudioDataSource {
    private static final int SAMPLE_RATE = 16000;
    private static volatile boolean recording;
    private AudioRecord audioRecord;

    public AudioRecordDataSource(boolean saveAudioFile) {
    }

    public static boolean isRecording() {
        return recording;
    }

    @Override
    public void start() throws ClientException {
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 3200));
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            throw new ClientException("microphone: " + e.getMessage());
        }
        recording = true;
    }

    @Override
    public int read(short[] buffer, int size) {
        return audioRecord == null ? -1 : audioRecord.read(buffer, 0, size);
    }

    @Override
    public void stop() {
        recording = false;
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }
}
