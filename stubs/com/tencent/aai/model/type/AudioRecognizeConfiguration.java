// Stand-in for Tencent real-time speech recognition (com.tencent.aai), a cloud service that is not rebuilt here: recognition settings (the defaults).
package com.tencent.aai.model.type;

public class AudioRecognizeConfiguration {
    public static class Builder {
        public AudioRecognizeConfiguration build() {
            return new AudioRecognizeConfiguration();
        }
    }
}
