/*
 * Holds the parameter set for a signed form request and flattens it with toMap into a key-sorted
 * map. SpeechSynthesizer.postLegacyRequest turns that map into form fields, and signRequest turns
 * it into a canonical string. Keys and several default values come from the decode helpers.
 * requestId and timestampSeconds are fixed when the object is built. Setters change individual
 * values before toMap is called, and token is the only value whose entry is added conditionally.
 */
package norravio.android.dada.utils.speech;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import norravio.android.dada.model.msg.extra.NormalExtra;
import norravio.android.dada.utils.Preconditions;

public class SignedRequestParams {
    private String appKey = Preconditions.unscramble("");
    private String appId = NormalExtra.decodeString("");
    private String nonce = Preconditions.unscramble("");
    private String token;
    private String clientVersion;
    /**
     * A fresh random UUID per instance, so every new object carries a distinct request id unless
     * setRequestId overrides it.
     */
    private String requestId = UUID.randomUUID()
            .toString();
    private Integer format = 1;
    private Integer channelCount;
    private Float volume;
    private Long timestamp;
    private Integer codec;
    private Integer bitDepth;
    /**
     * Defaults to 16000 and format starts at 1, while the other numeric fields stay null until
     * set.
     */
    private Integer sampleRateHz = 16000;
    private String language = NormalExtra.decodeString("");
    /**
     * Captured in whole seconds at construction and has no setter, so an instance built long
     * before toMap runs still reports its creation time; 12345678 ms becomes 12345.
     */
    private Long timestampSeconds = System.currentTimeMillis() / 1000;
    private String extra;

    public Map<String, Object> toMap() {
        // TreeMap keeps entries sorted by key, so the iteration order is the same for equal
        // content. That fixes the form-field order and any string built from the entries. Null
        // values are stored as entries rather than skipped, and if two decoded keys are equal the
        // later put replaces the earlier value.
        Map<String, Object> map = new TreeMap<>();
        map.put(NormalExtra.decodeString(""), appKey);
        map.put(Preconditions.unscramble(""), appId);
        map.put(NormalExtra.decodeString(""), nonce);
        map.put(Preconditions.unscramble(""), clientVersion);
        map.put(NormalExtra.decodeString(""), requestId);
        map.put(Preconditions.unscramble(""), format);
        map.put(NormalExtra.decodeString(""), channelCount);
        map.put(Preconditions.unscramble(""), volume);
        map.put(NormalExtra.decodeString(""), timestamp);
        map.put(Preconditions.unscramble(""), codec);
        map.put(NormalExtra.decodeString(""), bitDepth);
        map.put(Preconditions.unscramble(""), sampleRateHz);
        map.put(NormalExtra.decodeString(""), language);
        map.put(Preconditions.unscramble(""), timestampSeconds);
        // A second entry derived from the same captured time, 90 seconds later: with
        // timestampSeconds 12345 this puts 12435.
        map.put(NormalExtra.decodeString(""), timestampSeconds + 90);
        map.put(Preconditions.unscramble(""), extra);
        // Token is added only when set; every other field is put even when null, and
        // postLegacyRequest drops null values itself.
        if (getToken()!= null) {
            map.put(NormalExtra.decodeString(""), getToken());
        }
        return map;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public Integer getFormat() {
        return format;
    }

    public void setFormat(Integer format) {
        this.format = format;
    }

    public Integer getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(Integer channelCount) {
        this.channelCount = channelCount;
    }

    public Float getVolume() {
        return volume;
    }

    public void setVolume(Float volume) {
        this.volume = volume;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getCodec() {
        return codec;
    }

    public void setCodec(Integer codec) {
        this.codec = codec;
    }

    public Integer getBitDepth() {
        return bitDepth;
    }

    public void setBitDepth(Integer bitDepth) {
        this.bitDepth = bitDepth;
    }

    public Integer getSampleRateHz() {
        return sampleRateHz;
    }

    public void setSampleRateHz(Integer sampleRateHz) {
        this.sampleRateHz = sampleRateHz;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
