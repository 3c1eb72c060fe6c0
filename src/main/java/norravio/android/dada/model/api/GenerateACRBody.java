package norravio.android.dada.model.api;

public class GenerateACRBody {
    public long ProjectId;
    public String Text;
    /**
     * 表示输出文件的格式，可选值：
     * pcm（仅支持16k的采样率）
     * wav
     * mp3
     */
    public String Codec;
    public float Speed;
    /**
     * 合成音频的音量信息，取值：[0, 10]。 默认为 0。
     */
    public int Volume;
    public int VoiceType;
    public int PrimaryLanguage;
    /**
     * 模型类型
     * 1-基础音色
     * 2-精品音色
     */
    public int ModelType;
}
