/*
 * Turns text into audio files through a backend request whose reply carries a URL; the content at
 * that URL is fetched and parsed, and its Base64 audio is written to the target file. A single
 * shared instance holds the OkHttp client and a SynthesisConfig, so initialize must run before
 * synthesizing, and setVoiceType adjusts the config. synthesizeLongText splits long text into
 * chunks, synthesizes them one at a time through synthesizeChunks and synthesizeText, then merges
 * the chunk files. A deprecated path posts a form built from SignedRequestParams and finishes in
 * SynthesisCallback, which reuses parseResponse.
 */
package norravio.android.dada.utils.speech;

import android.text.TextUtils;
import android.util.Base64;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import norravio.android.dada.api.server.ApiServerManager;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.model.OnePassLogin;
import norravio.android.dada.model.api.BaseResp;
import norravio.android.dada.model.api.GenerateACRBody;
import norravio.android.dada.model.api.GenerateACRResponse;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.TimingTracker;
import norravio.android.dada.widget.record.WavePathRenderer;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音合成器，负责管理语音合成的配置和请求。
 */
public class SpeechSynthesizer {

    /**
     * Created lazily by getInstance and shared by all callers together with config and httpClient.
     */
    private static SpeechSynthesizer instance;
    private SynthesisConfig config;
    private OkHttpClient httpClient;

    private SpeechSynthesizer() {
    }

    /**
     * 获取语音合成器的单例实例。
     *
     * @return 语音合成器的单例实例
     */
    public static SpeechSynthesizer getInstance() {
        // The unlocked check avoids taking the lock once the instance exists; the second check
        // inside the lock keeps two racing threads from each creating one.
        if (instance == null) {
            synchronized (SpeechSynthesizer.class) {
                if (instance == null) {
                    instance = new SpeechSynthesizer();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化语音合成器的配置，设置默认参数。
     */
    public void initialize() {
        // The client is built only once, with a 1 s connect timeout and 2 s read and whole-call
        // timeouts, so a download taking more than 2 s in total fails.
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(1, TimeUnit.SECONDS)
                    .readTimeout(2, TimeUnit.SECONDS)
                    .callTimeout(2, TimeUnit.SECONDS)
                    .build();
        }
        if (config == null) {
            config = new SynthesisConfig();
        }
        // These run on every call, so calling initialize again resets timestamp to 0 and speed to
        // -0.1 even if they were changed; timestamp is later sent as the request's ProjectId.
        config.setTimestamp(0L);
        config.setSpeed(-0.1f);
    }

    /**
     * 设置语音类型。
     *
     * @param voiceType 要设置的语音类型
     * @return 语音合成器实例，支持链式调用
     */
    public SpeechSynthesizer setVoiceType(int voiceType) {
        // Creates the config if initialize has not run, but not the HTTP client, so downloads
        // still need initialize.
        if (config == null) {
            config = new SynthesisConfig();
        }
        config.setVoiceType(voiceType);
        return this;
    }

    /**
     * 合成长文本内容，将文本分块合成。
     *
     * @param content      要合成的文本内容
     * @param outputFile   合成结果的输出文件
     * @param callback     合成结果回调
     */
    public void synthesizeLongText(String content, File outputFile, ResultCallback<File> callback) {
        // Null or empty text is reported as an error without any request, and with no callback
        // this returns silently.
        if (TextUtils.isEmpty(content)) {
            if (callback != null) {
                callback.onResult(null, new Exception(WavePathRenderer.decodeString("")));
            }
            return;
        }
        // Text of up to 120 characters is sent as a single request straight to outputFile, with no
        // chunk files and no merge step.
        if (content.length() <= 120) {
            synthesizeText(content, outputFile, callback);
            return;
        }
        // Longer text is split with a length of 120. Each chunk gets its own file in outputFile's
        // directory, named with a fixed prefix plus a random UUID and matched to its chunk by list
        // position.
        List<String> contentChunks = DisplayUtils.splitByLength(content, 120);
        int chunkCount = contentChunks.size();
        List<String> chunkNames = new ArrayList<>(chunkCount);
        for (int i = 0; i < chunkCount; i++) {
            chunkNames.add(UUID.randomUUID().toString());
        }
        File parentFile = outputFile.getParentFile();
        // The directory is created first so the chunk files and the merged output can be written
        // into it.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        List<File> chunkFiles = new ArrayList<>();
        for (String name : chunkNames) {
            chunkFiles.add(new File(parentFile, OnePassLogin.xorDecode("") + name));
        }
        // Merging runs only after every chunk has succeeded; on the first failure the error goes
        // straight to the caller and no merge happens.
        synthesizeChunks(contentChunks, chunkFiles, 0, (success, exception) -> {
            if (success) {
                DisplayUtils.mergeFiles(chunkFiles, outputFile, callback);
                TimingTracker.getInstance()
                        .log(OnePassLogin.xorDecode(""));
            } else {
                callback.onResult(null, exception);
                TimingTracker.getInstance()
                        .log(WavePathRenderer.decodeString(""));
            }
        });
    }

    /**
     * 逐段合成文本内容。
     *
     * @param contentChunks 要合成的文本内容列表
     * @param chunkFiles    输出的文件列表
     * @param startIndex    当前合成的起始索引
     * @param callback      合成结果回调
     */
    public void synthesizeChunks(List<String> contentChunks, List<File> chunkFiles, int startIndex, ResultCallback<Boolean> callback) {
        // Both list checks run again on every recursive step and come before the index check, so
        // an empty list is an error rather than an immediate success.
        if (contentChunks.isEmpty()) {
            callback.onResult(false, new Exception(WavePathRenderer.decodeString("")));
            return;
        }
        if (contentChunks.size() != chunkFiles.size()) {
            callback.onResult(false, new Exception(OnePassLogin.xorDecode("")));
            return;
        }
        // Completion case: with three chunks, indices 0, 1 and 2 are synthesized, and the call
        // with index 3 reports success.
        if (startIndex >= contentChunks.size()) {
            callback.onResult(true, null);
            return;
        }
        // The next chunk starts only from inside this callback, so requests run strictly one after
        // another in list order. A failure at index k leaves the chunks before k already written
        // and skips the rest.
        synthesizeText(contentChunks.get(startIndex), chunkFiles.get(startIndex), (file, exception) -> {
            if (file != null && exception == null) {
                synthesizeChunks(contentChunks, chunkFiles, startIndex + 1, callback);
            } else {
                if (exception != null) {
                    TimingTracker.getInstance()
                            .log(OnePassLogin.xorDecode("") + exception.getMessage());
                }
                callback.onResult(false, exception);
            }
        });
    }

    /**
     * 合成文本内容并保存为音频文件。
     *
     * @param content      要合成的文本内容
     * @param outputFile   输出文件
     * @param callback     合成结果回调
     */
    public void synthesizeText(String content, File outputFile, ResultCallback<File> callback) {
        // Reads config directly, so initialize or setVoiceType must have created it before this is
        // called.
        GenerateACRBody body = new GenerateACRBody();
        body.Text = content;
        body.VoiceType = config.getVoiceType();
        body.Volume = config.getVolume();
        body.PrimaryLanguage = config.getPrimaryLanguage();
        body.Speed = config.getSpeed();
        body.ProjectId = config.getTimestamp();
        body.Codec = WavePathRenderer.decodeString("");
        // generateACR and the download in map both run on the io scheduler, because map sits
        // before observeOn. Only deliverResult or deliverError run on the main thread, and any
        // exception thrown inside map reaches deliverError.
        ApiServerManager.get()
                .getApiServer()
                .generateACR(body)
                .map(response -> downloadAudio(outputFile, response))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> deliverResult(callback, outputFile, result), throwable -> deliverError(callback, throwable));
    }

    /**
     * Runs on the io thread, so the blocking execute call is allowed here. It returns false when
     * the reply has no URL, the fetched body is null, parseResponse marks the result unsuccessful,
     * or an IOException occurs; deliverResult turns false into an error.
     */
    private Boolean downloadAudio(File outputFile, BaseResp<GenerateACRResponse> response) throws Exception {
        if (response.payload == null || TextUtils.isEmpty(response.payload.url)) {
            return false;
        }
        Request request = new Request.Builder()
                .url(response.payload.url)
                .get()
                .build();
        try {
            ResponseBody responseBody = httpClient.newCall(request)
                    .execute()
                    .body();
            if (responseBody != null) {
                SynthesisResponse synthesisResponse = parseResponse(responseBody.string());
                // getSuccess is unboxed here; parseResponse assigns it on every path, so it is not
                // null at this point.
                if (synthesisResponse.getSuccess()) {
                    ManagerProvider.getFileManager()
                            .writeBase64ToFile(synthesisResponse.getAudioBase64(), outputFile);
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True delivers the file with no error; false delivers a generic exception with a null file.
     */
    private static void deliverResult(ResultCallback<File> callback, File file, Boolean success) throws Exception {
        if (success) {
            callback.onResult(file, null);
        } else {
            callback.onResult(null, new Exception(WavePathRenderer.decodeString("")));
        }
    }

    private static void deliverError(ResultCallback<File> callback, Throwable throwable) throws Exception {
        callback.onResult(null, (Exception) throwable);
    }

    /**
     * 对请求参数进行 HMAC 签名。
     *
     * @param params 请求参数
     * @return Base64 编码的签名，失败时返回 null
     */
    @Deprecated
    private String signRequest(Map<String, Object> params) {
        // Builds the string to sign. It starts with a formatted prefix, then adds one formatted
        // key/value piece and a separator for each entry in the map's iteration order. Finally it
        // deletes the character at the last position of a decoded marker. With the sorted map from
        // toMap, equal parameters give the same string.
        String canonicalStringTemplate = String.format(Locale.CHINESE, OnePassLogin.xorDecode(""),
                WavePathRenderer.decodeString(""),
                OnePassLogin.xorDecode(""),
                "");
        StringBuilder canonicalString = new StringBuilder(canonicalStringTemplate);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            canonicalString.append(String.format(Locale.CHINESE, WavePathRenderer.decodeString(""), entry.getKey(), entry.getValue()));
            canonicalString.append(OnePassLogin.xorDecode(""));
        }
        canonicalString.deleteCharAt(canonicalString.lastIndexOf(WavePathRenderer.decodeString("")));
        try {
            // The HMAC key is the appId from config, as bytes in the platform default charset. The
            // digest is returned Base64-encoded without line breaks, and a key, charset or
            // algorithm failure is logged and returned as null.
            SecretKeySpec secretKey = new SecretKeySpec(config.getAppId()
                    .getBytes(), OnePassLogin.xorDecode(""));
            Mac mac = Mac.getInstance(WavePathRenderer.decodeString(""));
            mac.init(secretKey);
            byte[] digest = mac.doFinal(canonicalString.toString()
                    .getBytes(OnePassLogin.xorDecode("")));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException e) {
            TimingTracker.getInstance()
                    .log(WavePathRenderer.decodeString(""));
            return null;
        }
    }

    /**
     * 解析语音合成响应内容。
     *
     * @param responseStr 响应的JSON字符串
     * @return 解析后的合成响应对象
     */
    SynthesisResponse parseResponse(String responseStr) {
        // success starts out true only for a non-empty body, so a null or empty string gives an
        // unsuccessful response without any parsing.
        SynthesisResponse response = new SynthesisResponse();
        boolean hasBody = responseStr != null && responseStr.length() != 0;
        response.setSuccess(hasBody);
        if (hasBody) {
            try {
                // getJSONObject throws JSONException when the key is missing, and the catch below
                // turns that into success false.
                JSONObject jsonResponse = new JSONObject(responseStr).getJSONObject(OnePassLogin.xorDecode(""));
                if (jsonResponse == null) {
                    return response;
                }
                // When this key is present the reply counts as a failure even though it parsed,
                // and the url and error code come from a nested object.
                if (jsonResponse.has(WavePathRenderer.decodeString(""))) {
                    response.setSuccess(false);
                    JSONObject jsonData = jsonResponse.getJSONObject(OnePassLogin.xorDecode(""));
                    response.setUrl(jsonData.getString(WavePathRenderer.decodeString("")));
                    response.setErrorCode(jsonData.getString(OnePassLogin.xorDecode("")));
                } else {
                    // Each getString throws if its key is missing, so a reply lacking the audio,
                    // message or request id field is marked unsuccessful by the catch.
                    response.setAudioBase64(jsonResponse.getString(WavePathRenderer.decodeString("")));
                    response.setErrorMessage(jsonResponse.getString(OnePassLogin.xorDecode("")));
                    response.setRequestId(jsonResponse.getString(WavePathRenderer.decodeString("")));
                }
            } catch (JSONException e) {
                TimingTracker.getInstance()
                        .log(OnePassLogin.xorDecode("") + e.getMessage());
                response.setSuccess(false);
            }
        }
        return response;
    }

    /**
     * 发送合成请求，处理回调。
     *
     * @param requestParams 请求参数对象
     * @param text          要合成的文本内容
     * @param outputFile    输出的文件
     * @param callback      合成结果回调
     */
    @Deprecated
    public void postLegacyRequest(SignedRequestParams requestParams, String text, File outputFile, ResultCallback<File> callback) {
        // Starts from the sorted map of toMap and adds the text under one more key, so the text
        // field takes its place in key order.
        Map<String, Object> params = requestParams.toMap();
        params.put(OnePassLogin.xorDecode(""), text);
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Null values are skipped and every other value is sent through toString, so numbers go
        // out in their Java string form.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                formBuilder.add(entry.getKey(), entry.getValue().toString());
            }
        }
        Request request = new Request.Builder()
                .url(WavePathRenderer.decodeString(""))
                .post(formBuilder.build())
                .build();
        // enqueue returns at once and OkHttp runs SynthesisCallback on its own worker thread, so
        // on this path results arrive off the main thread.
        Call call = httpClient.newCall(request);
        SynthesisCallback synthesCallback = new SynthesisCallback(this, callback, outputFile);
        call.enqueue(synthesCallback);
    }
}
