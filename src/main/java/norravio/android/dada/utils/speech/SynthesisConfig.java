/*
 * Mutable settings shared by SpeechSynthesizer. voiceType, volume, primaryLanguage, speed and
 * timestamp fill each synthesis request body, and appId keys the HMAC in signRequest.
 */
package norravio.android.dada.utils.speech;

public class SynthesisConfig {

    private String apiKey;
    private Long sessionId;
    private String accessToken;
    private String appId;
    /**
     * Boxed, so it stays null until set; SpeechSynthesizer.initialize sets it to 0, and
     * synthesizeText sends it as ProjectId.
     */
    private Long timestamp;
    /**
     * Primitive fields default to 0 until set, so an unset voice type, volume or language is sent
     * as 0.
     */
    private int voiceType;
    private float speed;
    private int volume;
    private int primaryLanguage;

    /**
     * 检查配置是否准备就绪。
     *
     * @return 如果会话ID、访问令牌和 appId 都已设置，则返回 true，否则返回 false
     */
    public boolean isReady() {
        // Only sessionId, accessToken and appId are checked, and an empty token or appId counts as
        // not ready. apiKey and the synthesis values may still be unset when this returns true.
        return sessionId!= null && accessToken!= null &&!accessToken.isEmpty() &&
                appId!= null &&!appId.isEmpty();
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public int getVoiceType() {
        return voiceType;
    }

    public void setVoiceType(int voiceType) {
        this.voiceType = voiceType;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getPrimaryLanguage() {
        return primaryLanguage;
    }

    public void setPrimaryLanguage(int primaryLanguage) {
        this.primaryLanguage = primaryLanguage;
    }
}
