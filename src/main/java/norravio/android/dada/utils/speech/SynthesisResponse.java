/*
 * Result holder filled by SpeechSynthesizer.parseResponse and read by the download path and by
 * SynthesisCallback. Both write audioBase64 to a file only when success is true.
 */
package norravio.android.dada.utils.speech;

import android.util.Base64;

import java.nio.ByteBuffer;

/**
 * 表示语音合成的响应数据，包括音频内容、请求状态、错误信息等。
 */
public class SynthesisResponse {
    /**
     * Boxed and null until set; callers unbox it, and parseResponse sets it on every path.
     */
    private Boolean success;
    private String audioBase64;
    private String requestId;
    private String errorMessage;
    private String errorCode;
    private String url;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getAudioBase64() {
        return audioBase64;
    }

    public void setAudioBase64(String audioBase64) {
        this.audioBase64 = audioBase64;
    }

    /**
     * 将Base64编码的音频内容解码为ByteBuffer。
     *
     * @return 解码后的音频内容的ByteBuffer
     */
    public ByteBuffer getAudioBytes() {
        // Flag 0 is Base64.DEFAULT; the decoded array is wrapped without copying, so the buffer
        // starts at position 0 with its limit at the decoded length.
        return ByteBuffer.wrap(Base64.decode(audioBase64, 0));
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
