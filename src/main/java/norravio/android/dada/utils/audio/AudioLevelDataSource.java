/*
 * Wraps the SDK's recording data source so that each buffer read is also turned into a loudness
 * value and pushed to an optional callback. The samples and the read count pass through unchanged.
 */
package norravio.android.dada.utils.audio;

import com.tencent.aai.audio.data.AudioRecordDataSource;

import norravio.android.dada.manager.callback.ResultCallback;

/**
 * Extending the AudioRecordDataSource to get voice volume.
 */
public class AudioLevelDataSource extends AudioRecordDataSource {

    private ResultCallback<Integer> levelCallback;

    public AudioLevelDataSource(boolean writeAudioFlag) {
        super(writeAudioFlag);
    }

    public AudioLevelDataSource setLevelCallback(ResultCallback<Integer> callback) {
        levelCallback = callback;
        return this;
    }

    @Override
    public int read(short[] audioData, int size) {
        int read = super.read(audioData, size);
        if (levelCallback != null) {
            // Only the samples this read actually filled are measured, so a short read does not
            // count stale buffer contents.
            int volume = calculateLevel(audioData, read);
            levelCallback.onResult(volume, null);
        }
        return read;
    }

    /**
     * Calculate db
     * db = 10 * log10(mean of squared samples), minus 40, not below 0
     */
    private int calculateLevel(short[] data, int size) {
        long v = 0;
        for (int i = 0; i < size; i++) {
            v += data[i] * data[i];
        }
        // Silence gives a mean of 0, log10 gives negative infinity, and the result clamps to 0.
        // Samples of 1000 give a mean of 1,000,000, then 60 dB, then a level of 20.
        double mean = (double) v / size;
        double volume = 10 * Math.log10(mean);
        double base = 40d;
        double ignoredValue = volume <= base ? 0 : volume - base;
        return (int) ignoredValue;
    }
}
