/*
 * Turns a headerless PCM file into a WAV file. It writes a 44-byte RIFF header built from the
 * source's byte size and the given format, then copies the source bytes after it unchanged.
 * buildWavHeader is public and can produce the same header on its own for other destinations.
 */
package norravio.android.dada.utils.audio;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class WavFileWriter {
    /**
     * 生成Wav文件
     *
     * @param srcPath       音频原始文件，必须是裸PCM音频数据，不包含文件头
     * @param dstPath       生成的目标文件地址
     * @param sampleRate    音频采样率
     * @param channels      音频通道数
     * @param bitsPerSample 一个采样点的位数
     */
    public static void writeWavFile(String srcPath, String dstPath,
                                    int sampleRate, int channels, int bitsPerSample) throws IOException {
        byte[] buffer = new byte[1024];
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(dstPath);
            // The data size is taken from the source file before copying because the header comes
            // before the data and the output stream cannot seek back to patch it.
            long audioDataSize = in.getChannel().size();
            writeWavHeader(out, audioDataSize, sampleRate, channels, bitsPerSample);

            int byteCount;
            // Copies in 1024-byte chunks. Writing only byteCount bytes keeps a partial final chunk
            // from adding stale buffer bytes.
            while ((byteCount = in.read(buffer)) > 0) {
                out.write(buffer, 0, byteCount);
            }
        } catch (Exception e) {
            // The exception is logged and rethrown, so callers still see the failure; the finally
            // block then closes both streams.
            e.printStackTrace();
            throw e;
        } finally {
            // Each close has its own try, so a failure closing the input still lets the output be
            // closed. Close errors are only logged, never thrown.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static byte[] buildWavHeader(
            long audioDataSize, // 音频数据大小
            int sampleRate, // 音频采样率
            int channels, // 音频通道数
            int bitsPerSample // 一个采样点的位数
    ) throws IOException {
        // 36 is the header size after its first 8 bytes (44 - 8), so 1000 data bytes give a RIFF
        // size of 1036.
        long totalDataLen = audioDataSize + 36; // 不包含前8个字节的WAV文件总长度

        // For 44100 Hz, 2 channels and 16 bits: 44100 * 2 * 16 / 8 = 176400 bytes per second.
        long byteRate = sampleRate * channels * bitsPerSample / 8; // 数据传输比率 每秒传输的字节数

        byte[] header = new byte[44];
        header[0] = 'R'; // RIFF/WAVE  1 - 4 chucID，简而言之，表明是不是 “RIFF" 格式
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        // Every multi-byte field is stored little-endian, lowest byte first, by shifting and
        // masking one byte at a time.
        header[4] = (byte) (totalDataLen & 0xff); // 2 - 8 ChucSize，表明该文件(不包括"RIFF"标志和本字段所占用的字节)总字节数
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);
        header[8] = 'W'; // 3 - 8 chunkFormat ，此处取值始终为"WAVE"
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f'; // fmt
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        header[16] = 16; // SubChunk1size 4  如果音频数据格式为PCM, 此值为16
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = 1; // 音频数据格式，1表示PCM编码
        header[21] = 0;
        // Channel count, audio format, block align and bit depth are two-byte fields. Only the low
        // byte is computed and the high byte is fixed at 0, so values above 255 keep only their
        // low 8 bits.
        header[22] = (byte) channels; // 音频通道数
        header[23] = 0;
        header[24] = (byte) (sampleRate & 0xff); // 音频的采样频率，常用：44100，48000
        header[25] = (byte) ((sampleRate >> 8) & 0xff);
        header[26] = (byte) ((sampleRate >> 16) & 0xff);
        header[27] = (byte) ((sampleRate >> 24) & 0xff);
        header[28] = (byte) (byteRate & 0xff); // 每秒传输的字节数
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        // Block align: 2 channels at 16 bits give 4 bytes per sample frame.
        header[32] = (byte) (channels * bitsPerSample / 8); // 一个采样点对应的所有通道的数据的字节数
        header[33] = 0;
        header[34] = (byte) bitsPerSample; // 一个采样点的大小，位数
        header[35] = 0;
        header[36] = 'd'; // Subchunk2ID。"data"
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        header[40] = (byte) (audioDataSize & 0xff); // Subchunk2Size，音频数据的大小
        header[41] = (byte) ((audioDataSize >> 8) & 0xff);
        header[42] = (byte) ((audioDataSize >> 16) & 0xff);
        header[43] = (byte) ((audioDataSize >> 24) & 0xff);
        return header;
    }

    private static void writeWavHeader(FileOutputStream out,
                                       long audioDataSize,
                                       int sampleRate,
                                       int channels,
                                       int bitsPerSample) throws IOException {
        byte[] header = buildWavHeader(audioDataSize, sampleRate, channels, bitsPerSample);
        // Writes exactly the 44 bytes that buildWavHeader allocates.
        out.write(header, 0, 44);
    }

}
