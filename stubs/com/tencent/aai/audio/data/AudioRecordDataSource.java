// Stand-in for Tencent real-time speech recognition (com.tencent.aai), a cloud service that is not rebuilt here: the
// microphone as a PCM source (16 kHz, mono, 16 bit) through the platform's AudioRecord; asked to, it keeps what it
// recorded as a WAV file.
package com.tencent.aai.audio.data;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tencent.aai.exception.ClientException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioRecordDataSource implements PcmAudioDataSource {
    private static final int SAMPLE_RATE = 16000;
    private static volatile boolean recording;
    private final boolean saveAudioFile;
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    private AudioRecord audioRecord;
    private File audioFile;

    public AudioRecordDataSource(boolean saveAudioFile) {
        this.saveAudioFile = saveAudioFile;
    }

    public static boolean isRecording() {
        return recording;
    }

    public File getAudioFile() {
        return audioFile;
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
        pcm.reset();
        audioFile = null;
        recording = true;
    }

    @Override
    public int read(short[] buffer, int size) {
        int read = audioRecord == null ? -1 : audioRecord.read(buffer, 0, size);
        if (saveAudioFile && read > 0) {
            ByteBuffer bytes = ByteBuffer.allocate(read * 2).order(ByteOrder.LITTLE_ENDIAN);
            bytes.asShortBuffer().put(buffer, 0, read);
            pcm.write(bytes.array(), 0, read * 2);
        }
        return read;
    }

    @Override
    public void stop() {
        recording = false;
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
        if (saveAudioFile) {
            try {
                audioFile = File.createTempFile("aai", ".wav");
                writeWav(audioFile, pcm.toByteArray());
            } catch (IOException e) {
                audioFile = null;
            }
        }
    }

    private static void writeWav(File file, byte[] data) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(data);
        }
    }
}
