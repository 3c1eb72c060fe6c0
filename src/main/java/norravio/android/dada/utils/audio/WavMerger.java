/*
 * Joins several WAV files into one. Their sample data is concatenated into a temporary file beside
 * the output, which is then wrapped with a fresh header through WavFileWriter and deleted. Every
 * input is parsed first, so a missing or unreadable file fails before anything is written. The
 * output format comes from the first input only.
 */
package norravio.android.dada.utils.audio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import norravio.android.dada.model.api.SendMessageResponse;
import norravio.android.dada.utils.Preconditions;

/**
 * wav音频文件合并工具
 */
public class WavMerger {

    /**
     * Assumes each input starts with exactly this many header bytes; both the data offset and the
     * data length are derived from it.
     */
    private final static int WAV_HEADER_SIZE = 44;

    /**
     * 加载一个wav文件
     */
    private static WavFileInfo loadWav(String filePath) {
        // A missing file and a parse failure both yield null, which mergeWavFiles reports as
        // FileNotFoundException.
        if (!new File(filePath).exists()) {
            return null;
        }
        WavFileInfo wavFileInfo = null;
        try {
            wavFileInfo = WavFileInfo.parse(new File(filePath));
        } catch (Exception e) {
        }
        return wavFileInfo != null ? wavFileInfo : null;
    }

    /**
     * 合并多个Wav音频文件
     *
     * @param wavFilePathArray 待合并的wav文件列表
     * @param outWavFilePath   合并后输出的wav文件路径
     */
    public static void mergeWavFiles(List<File> wavFilePathArray, File outWavFilePath) throws Exception {

        List<WavFileInfo> fileHeaderArray = new ArrayList<>();

        // 加载所有文件头信息
        WavFileInfo fileHeader = null;
        WavFileInfo outWavHeader = new WavFileInfo();

        // With fewer than two inputs nothing is written and no exception is raised.
        if (wavFilePathArray.size() < 2) {
            return;
        }
        for (File pathBean : wavFilePathArray) {
            WavFileInfo bean = loadWav(pathBean.getAbsolutePath());
            if (bean == null) {
                throw new FileNotFoundException(pathBean.getAbsolutePath());
            }
            fileHeaderArray.add(bean);
        }
        outWavHeader.setFilePath(outWavFilePath.getAbsolutePath());
        // 获取输出wav音频文件配置信息
        fileHeader = fileHeaderArray.get(0);
        // Later inputs are copied as raw bytes whatever their own format, so inputs with a
        // differing rate, channel count or depth end up labelled with the first one's.
        int sampleRate = fileHeader.getSampleRate();
        int channels = fileHeader.getChannelCount();
        int bit = fileHeader.getBitDepth();

        String tmpWavFile = outWavHeader.getFilePath() + SendMessageResponse.decode("");
        // The temporary file receives each input's data after its 44-byte header, so a 1044-byte
        // input and a 2044-byte input produce 3000 data bytes.
        RandomAccessFile randomAccessFile = new RandomAccessFile(tmpWavFile, Preconditions.decode(""));

        // 循环读取待合并的wav文件音频数据，写入输出文件
        for (WavFileInfo wavInfo : fileHeaderArray) {
            // 待合并的音频文件读取
            RandomAccessFile inws = new RandomAccessFile(wavInfo.getFilePath(), SendMessageResponse.decode(""));
            // 获取当前音频数据部分长度
            int amount = (int) (new File(wavInfo.getFilePath()).length() - WAV_HEADER_SIZE);
            // 跳过输入音频头部44字节
            inws.seek(WAV_HEADER_SIZE);
            // 将当前音频数据写入目标音频文件
            copyAudioData(inws, randomAccessFile, amount);
            inws.close();
        }
        randomAccessFile.close();
        // 为合并后的音频数据加上文件头，写入输出文件
        WavFileWriter.writeWavFile(tmpWavFile, outWavHeader.getFilePath(), sampleRate, channels, bit);
        // 删除临时文件
        new File(tmpWavFile).delete();

    }

    /**
     * 读取待合并的音频数据，写入目标文件
     */
    private static void copyAudioData(RandomAccessFile inws, RandomAccessFile outws, int amount) throws IOException {
        // Copies at most amount bytes by shrinking the buffer when the remainder falls below its
        // size. For amount 5000: reading 2048 leaves 2952, and another 2048 leaves 904. The buffer
        // then becomes 904 bytes, the last read brings the remainder to 0, and the loop ends. End
        // of file ends it earlier.
        try {

            int DEFAULT_BUFFER_SIZE = 1024 * 2;
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

            int s = 0;
            while ((s = inws.read(buffer)) != -1) {
                outws.write(buffer, 0, s);
                amount -= s;
                if (amount <= 0) {
                    break;
                } else {
                    if (amount < buffer.length) {
                        buffer = new byte[amount];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

}
