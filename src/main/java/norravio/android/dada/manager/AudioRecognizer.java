/*
 * Runs live speech recognition and text-to-speech file synthesis behind the FileTaskHandler
 * interface. startRecognition checks the credentials from SubjectManager and builds a recognition
 * client and a request on the caller's thread. The request reads microphone PCM through an
 * AudioLevelDataSource, which also reports volume levels. The blocking start and stop calls then
 * run on a background thread, and RecognizeListener gets this instance so it can reach resultMap.
 * release drops the client and the request, so background tasks that run later find nothing to act
 * on. recognizeFile maps a voice type to a synthesizer code and writes synthesized speech to a
 * file.
 */
package norravio.android.dada.manager;

import android.text.TextUtils;

import com.tencent.aai.AAIClient;
import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.listener.AudioRecognizeTimeoutListener;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.type.AudioRecognizeConfiguration;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import norravio.android.dada.App;
import norravio.android.dada.manager.callback.FileTaskHandler;
import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.model.msg.type.VoiceType;
import norravio.android.dada.model.onelogin.OneLoginAccessModel;
import norravio.android.dada.utils.ThreadUtils;
import norravio.android.dada.utils.speech.auth.AsrCredentialProvider;
import norravio.android.dada.utils.audio.AudioLevelDataSource;
import norravio.android.dada.utils.audio.WavFileInfo;
import norravio.android.dada.utils.speech.SpeechSynthesizer;

public class AudioRecognizer implements FileTaskHandler {
    private AAIClient client;
    private AudioRecognizeRequest request;
    private AudioLevelDataSource audioSource;
    /**
     * A LinkedHashMap keeps keys in first-insertion order, and replacing the value of an existing
     * key keeps its position. It is cleared at the start of each recognition session.
     */
    LinkedHashMap<String, String> resultMap = new LinkedHashMap<>();
    /**
     * Cleared by onStart and returned as the same live list by getFiles, so callers see later
     * changes to it.
     */
    List<File> audioFiles = new LinkedList<>();
    /**
     * Created once and reused for every session, along with the timeout listener and the
     * default-built configuration.
     */
    final AudioRecognizeStateListener stateListener = new RecognizeStateListener(this);
    final AudioRecognizeTimeoutListener timeoutListener = new VoiceTimeoutListener(this);
    final AudioRecognizeConfiguration configuration =
            new AudioRecognizeConfiguration.Builder().build();

    /**
     * Joins the values in the map's iteration order. For example, {k1:"Hel", k2:"lo"} gives
     * "Hello", and an empty map gives "".
     */
    String finishedText(Map<String, String> map) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.append(entry.getValue());
        }
        return builder.toString();
    }

    /**
     * Null or empty input is returned as is. Otherwise, exactly one final character is dropped,
     * but only when the string ends with what WavFileInfo.unscramble returns.
     */
    String filterNotEmpty(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        if (str.endsWith(WavFileInfo.unscramble(""))) {
            return str.substring(0, str.length() - 1);
        }
        return str;
    }

    @Override
    public void startRecognition(final ResultCallback<String> callback,
                               final ResultCallback<Integer> volumeCallback,
                               final ResultCallback<Boolean> doneCallback) {
        // When a recording is already in progress, this returns without calling any callback.
        if(AudioRecordDataSource.isRecording()) return;
        String appId = SubjectManager.getInstance().getAppId();
        String secretKey = SubjectManager.getInstance().getSecretKey();
        // When credentials are missing, the only effect is an error sent to callback (if it is
        // non-null). No client is created.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secretKey)) {
            if (callback != null) {
                callback.onResult(null, new Exception(OneLoginAccessModel.decode("")));
            }
        } else {
            assert appId != null;
            assert secretKey != null;
            // Drops the previous session's results before the new session starts.
            resultMap.clear();
            AsrCredentialProvider credentialProvider =
                    new AsrCredentialProvider();
            try {
                // Integer.parseInt throws NumberFormatException for a non-numeric appId. That
                // exception is not a ClientException, so it propagates to the caller.
                this.client = new AAIClient(App.getContext(), Integer.parseInt(appId), 0, secretKey, credentialProvider);
                audioSource = new AudioLevelDataSource(true).setLevelCallback(volumeCallback);
                this.request = new AudioRecognizeRequest.Builder().pcmAudioDataSource(audioSource).build();
                AudioRecognizeResultListener recognizeResultListener = new RecognizeListener(this, callback, doneCallback);
                // client and request are stored in fields before the background task runs. If
                // release happens first, startClient sees a null client and does nothing.
                ThreadUtils.runInBackground(() -> startClient(recognizeResultListener));
            } catch (ClientException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onResult(null, e);
                }
            }
        }
    }

    private void startClient(AudioRecognizeResultListener listener) {
        AAIClient client = this.client;
        if (client != null) {
            try {
                client.startAudioRecognize(request, listener, stateListener, timeoutListener, configuration);
            } catch (Exception e) {
                // Any failure to start is routed to the result listener. An exception that is not
                // a ClientException is passed as null.
                listener.onFailure(request, e instanceof ClientException ? (ClientException) e : null, null);
            }
        }
    }

    @Override
    public void stopRecognition() {
        if (this.client != null && request != null) {
            // The id is captured now, so clearing request later in release does not change which
            // request gets stopped.
            int requestId = request.getRequestId();
            ThreadUtils.runInBackground(() -> stopRequest(requestId));
        }
    }

    private void stopRequest(int requestId) {
        AAIClient client = this.client;
        if (client != null) {
            client.stopAudioRecognize(requestId);
        }
    }

    @Override
    public void release() {
        // After release, pending stop or start tasks find a null client and skip. A later
        // startRecognition builds a new client.
        if (this.client != null) {
            this.client.release();
            this.client = null;
        }

        this.request = null;
    }

    @Override
    public void onStart() {
        audioFiles.clear();
    }

    @Override
    public List<File> getFiles() {
        return audioFiles;
    }

    // Maps the app's voice type to the synthesizer's voice code.
    @Override
    public void recognizeFile(String text, File outputFile, int voiceType, ResultCallback<File> callback) {
        // Any voice type not matched below leaves the code at 0.
        int code = 0;
        if (voiceType == VoiceType.VOICE_MALE_1) {
            code = 1;
        } else if (voiceType == VoiceType.VOICE_MALE_2) {
            code = 2;
        } else if (voiceType == VoiceType.VOICE_MALE_3) {
            code = 6;
        } else if (voiceType == VoiceType.VOICE_FEMALE_1) {
            code = 4;
        } else if (voiceType == VoiceType.VOICE_FEMALE_2) {
            code = 5;
        } else if (voiceType == VoiceType.VOICE_FEMALE_3) {
            code = 1001;
        } else if (voiceType == VoiceType.VOICE_FEMALE_4) {
            code = 1002;
        } else if (voiceType == VoiceType.VOICE_FEMALE_5) {
            code = 102001;
        } else if (voiceType == VoiceType.VOICE_FEMALE_6) {
            code = 101003;
        }

        // setVoiceType returns the synthesizer for chaining. The outcome of synthesis goes to
        // callback.
        SpeechSynthesizer.getInstance().setVoiceType(code).synthesizeLongText(text, outputFile, callback);
    }

    @Override
    public void processFile(File file, ResultCallback<File> callback) {}

    @Override
    public void listFiles(String baseDir, ResultCallback<List<String>> callback) {}
}
