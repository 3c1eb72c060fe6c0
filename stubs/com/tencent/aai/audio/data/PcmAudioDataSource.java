// Stand-in for Tencent real-time speech recognition (com.tencent.aai), a cloud service that is not rebuilt here: a source of PCM audio.
package com.tencent.aai.audio.data;

import com.tencent.aai.exception.ClientException;

public interface PcmAudioDataSource {
    void start() throws ClientException;

    int read(short[] buffer, int size);

    void stop();
}
