/*
 * Holds the format of one audio file and fills it from a file with the platform MediaExtractor.
 * parse opens the file and picks the first track whose type string matches a prefix. It reads that
 * track's values with fallbacks and releases the extractor before it returns or throws. decode,
 * also reachable through unscramble, is a standalone string transform with no link to the audio
 * fields.
 */
package norravio.android.dada.utils.audio;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.FileInputStream;

import norravio.android.dada.model.couchdb.Statistic;
import norravio.android.dada.widget.record.WavePathRenderer;

/**
 * wav 文件信息
 *
 */
public class WavFileInfo {
    /**
     * Gives the same result as decode for the same argument.
     */
    public static String unscramble(Object text) {
        return decode(text);
    }

    // file name
    private String fileName;
    // file path
    private String filePath;
    /**
     * playbackRate is only stored and returned here; parse leaves it at 1.0.
     */
    private float playbackRate = 1.0f;
    // audio channel number
    private int channelCount = 2;
    // audio sampling rate
    private int sampleRate = 44100;
    // sound bit depth
    private int bitDepth = 16;
    // audio duration size: ms
    private int durationMs;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public float getPlaybackRate() {
        return playbackRate;
    }

    public void setPlaybackRate(float playbackRate) {
        this.playbackRate = playbackRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getBitDepth() {
        return bitDepth;
    }

    public void setBitDepth(int bitDepth) {
        this.bitDepth = bitDepth;
    }

    public int getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(int durationMs) {
        this.durationMs = durationMs;
    }

    /**
     * 解析wav文件信息
     */
    public static WavFileInfo parse(File file) throws Exception {
        // Opening by path is tried first. If that throws, the file is reopened as a stream and its
        // descriptor is handed over, and the stream is closed once that call returns. Any
        // exception from the second attempt propagates to the caller.
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            try (FileInputStream in = new FileInputStream(file)) {
                mediaExtractor.setDataSource(in.getFD());
            }
        }
        int trackCount = mediaExtractor.getTrackCount();
        int audioTrackIndex = -1;
        MediaFormat mediaFormat = null;
        // The loop stops at the first matching track and selects it. If none matches, mediaFormat
        // ends up holding the last track's format, but audioTrackIndex stays -1.
        for (int i = 0; i < trackCount; i++) {
            mediaFormat = mediaExtractor.getTrackFormat(i);
            if (mediaFormat.getString(Statistic.decode("")).startsWith(WavePathRenderer.decode(""))) {
                audioTrackIndex = i;
                mediaExtractor.selectTrack(audioTrackIndex);
                break;
            }
        }

        // With no matching track the extractor is released before throwing, and the message
        // carries the file through its toString.
        if (audioTrackIndex == -1) {
            mediaExtractor.release();
            throw new Exception(Statistic.decode("") + file);
        }
        WavFileInfo wavFileInfo = new WavFileInfo();
        wavFileInfo.fileName = file.getName();
        wavFileInfo.filePath = file.getAbsolutePath();
        // Absent keys fall back to 44100 Hz and 1 channel, which differs from the 2-channel field
        // default of a bare new instance.
        wavFileInfo.sampleRate = mediaFormat.containsKey(WavePathRenderer.decode("")) ? mediaFormat.getInteger(Statistic.decode(""))
                : 44100;
        wavFileInfo.channelCount = mediaFormat.containsKey(WavePathRenderer.decode("")) ? mediaFormat.getInteger(Statistic.decode(""))
                : 1;
        // The long value is divided by 1000 and truncated, so 2,500,000 becomes 2500 ms.
        wavFileInfo.durationMs = (int) (mediaFormat.getLong(WavePathRenderer.decode("")) / 1000f);
        // A missing key defaults to 2, which maps to 16 bits. 3 maps to 8 bits, 4 maps to 32 bits,
        // and any other value maps to 16.
        int weightedAudioEncoding = mediaFormat.containsKey(Statistic.decode("")) ? mediaFormat.getInteger(WavePathRenderer.decode("")) : 2;
        switch (weightedAudioEncoding) {
            case 3:
                wavFileInfo.bitDepth = 8;
                break;
            case 4:
                wavFileInfo.bitDepth = 32;
                break;
            case 2:
            default:
                wavFileInfo.bitDepth = 16;
                break;
        }
        mediaExtractor.release();
        return wavFileInfo;
    }

    // 从末尾开始，交替与 0xf 和 0x67 异或
    public static String decode(Object value) {
        // Works backward in pairs: the last char is XORed with 15 and the one before it with 103,
        // then the pattern repeats two places earlier. For length 5 the masks by index 0 to 4 are
        // 15, 103, 15, 103, 15; for length 4 they are 103, 15, 103, 15. A null input throws on
        // length, and a non-String input throws on the cast.
        String input = (String) value;
        int length = input.length();
        char[] chars = new char[length];
        int index = length - 1;
        while (index >= 0) {
            char last = input.charAt(index);
            int next = index - 1;
            chars[index] = (char) (last ^ 15);
            // With an odd length the last step handles index 0 alone, and there is no earlier char
            // to pair with, so the loop breaks here.
            if (next < 0) {
                break;
            }
            index = next - 1;
            chars[next] = (char) (input.charAt(next) ^ 103);
        }
        return new String(chars);
    }
}
