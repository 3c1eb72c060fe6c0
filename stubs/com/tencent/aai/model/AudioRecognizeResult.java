// Stand-in for Tencent real-time speech recognition (com.tencent.aai), a cloud service that is not rebuilt here: a piece of recognised text.
package com.tencent.aai.model;

public class AudioRecognizeResult {
    private final String text;

    public AudioRecognizeResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
