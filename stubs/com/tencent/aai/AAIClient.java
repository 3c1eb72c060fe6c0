// Stand-in for Tencent real-time speech recognition (com.tencent.aai), a cloud service that is not rebuilt here: it
// records from the request's audio source and drives the listeners in the SDK's order (slices, segments, then
// success) with the text that a run or a test hands it through speak(); with none handed, the result is empty.
package com.tencent.aai;

import android.content.Context;

import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.auth.AbsCredentialProvider;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.listener.AudioRecognizeTimeoutListener;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;
import com.tencent.aai.model.type.AudioRecognizeConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AAIClient {
    private static final ConcurrentLinkedQueue<String> spoken = new ConcurrentLinkedQueue<>();
    private final AbsCredentialProvider credentialProvider;
    private final int appId;
    private volatile int stoppedRequest = -1;

    public AAIClient(Context context, int appId, int projectId, String secretId,
                     AbsCredentialProvider credentialProvider) throws ClientException {
        if (credentialProvider == null) {
            throw new ClientException("no credential provider");
        }
        this.appId = appId;
        this.credentialProvider = credentialProvider;
    }

    /** What the speaker says next: each piece is one recognised segment. */
    public static void speak(String... segments) {
        for (String segment : segments) {
            spoken.add(segment);
        }
    }

    /**
     * The configuration is ignored here, so its settings have no effect, and timeoutListener is
     * never called.
     */
    public void startAudioRecognize(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
                                    AudioRecognizeStateListener stateListener,
                                    AudioRecognizeTimeoutListener timeoutListener,
                                    AudioRecognizeConfiguration configuration) {
        credentialProvider.getAudioRecognizeSign("asr?appid=" + appId + "&voice_id=" + request.getRequestId());
        try {
            request.getDataSource().start();
        } catch (ClientException e) {
            resultListener.onFailure(request, e, null);
            return;
        }
        stateListener.onStartRecord(request);
        short[] buffer = new short[1600];
        List<String> texts = new ArrayList<>();
        while (stoppedRequest != request.getRequestId()) {
            request.getDataSource().read(buffer, buffer.length);
            String segment = spoken.poll();
            if (segment != null) {
                int order = texts.size();
                for (int end = 1; end < segment.length(); end++) {
                    resultListener.onSliceSuccess(request, new AudioRecognizeResult(segment.substring(0, end)), order);
                }
                texts.add(segment);
                resultListener.onSegmentSuccess(request, new AudioRecognizeResult(segment), order);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        request.getDataSource().stop();
        stateListener.onStopRecord(request, request.getDataSource() instanceof AudioRecordDataSource
                ? ((AudioRecordDataSource) request.getDataSource()).getAudioFile() : null);
        resultListener.onSuccess(request, String.join("", texts));
    }

    public boolean stopAudioRecognize(int requestId) {
        stoppedRequest = requestId;
        return true;
    }

    /**
     * Does nothing here, whereas the SDK frees the client's resources.
     */
    public void release() {
    }
}
