package norravio.android.dada.model.api;

public class GenerateASRBody {
    /**
     * 引擎模型类型。
     * 8k_zh：电话 8k 中文普通话通用
     * 16k_zh：电话 16k 中文普通话通用
     */
    public String engine_model_type;

    public long expired;

    /**
     * 语音唯一标识，由调用方生成。请保证其唯一性。
     * 在一句话识别中将返回该标识。
     */
    public String voice_id;

    /**
     * 是否开启行噪音检测（0：关闭，1：开启 2同样为开启；不传则默认为不开启）
     */
    public int needvad;

    /**
     * These flags are ints rather than booleans, so they serialize as numbers such as 0, 1 or 2.
     */
    public int filter_dirty;

    public int filter_modal;

    public int filter_punc;

    public int convert_num_mode;
    public long nonce;
    public long timestamp;
}
