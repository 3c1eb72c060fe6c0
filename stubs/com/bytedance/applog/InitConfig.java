// Stand-in for ByteDance AppLog (com.bytedance.applog), an analytics service that is not rebuilt here: its set-up.
package com.bytedance.applog;

public class InitConfig {
    private final String appId;
    private final String channel;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int config) {
    }

    public void setPicker(com.bytedance.applog.picker.Picker picker) {
    }

    public void setAutoTrackEnabled(boolean enabled) {
    }

    public void setAbEnable(boolean enabled) {
    }

    public void setAutoStart(boolean autoStart) {
    }
}
