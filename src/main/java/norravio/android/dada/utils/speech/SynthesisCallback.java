/*
 * Finishes an asynchronous OkHttp form request started by SpeechSynthesizer.postLegacyRequest. It
 * reads the reply body and parses it with the owner's parseResponse. On success it writes the
 * Base64 audio into outputFile before handing that file to the result callback. Cancelled calls
 * end silently, and every other outcome is reported through the callback.
 */
package norravio.android.dada.utils.speech;

import java.io.File;
import java.io.IOException;

import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.utils.Preconditions;
import norravio.android.dada.utils.audio.WavFileInfo;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 用于处理语音合成请求的回调类。
 */
class SynthesisCallback implements Callback {
    /**
     * Used only for parseResponse, so this path reads replies the same way as the download path.
     */
    final SpeechSynthesizer owner;
    final ResultCallback callback;
    final File outputFile;

    /**
     * 构造函数，初始化语音合成回调。
     *
     * @param owner       发起请求的语音合成器
     * @param callback    结果回调
     * @param outputFile  输出的音频文件
     */
    SynthesisCallback(SpeechSynthesizer owner, ResultCallback callback, File outputFile) {
        this.owner = owner;
        this.callback = callback;
        this.outputFile = outputFile;
    }

    /**
     * 当请求失败时的回调。
     *
     * @param call 请求的Call对象
     * @param e    引发的IOException异常
     */
    @Override
    public void onFailure(Call call, IOException e) {
        // A cancelled call reports nothing, so a caller that cancels must not wait for the
        // callback.
        if (call.isCanceled()) {
            return;
        }
        callback.onResult(null, e);
    }

    /**
     * 当请求成功时的回调。
     *
     * @param call     请求的Call对象
     * @param response 服务器的响应对象
     * @throws IOException 处理响应时可能发生的异常
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (call.isCanceled()) {
            return;
        }
        ResponseBody responseBody = response.body();
        // The HTTP status code is not checked; only the parsed body decides between success and
        // failure.
        if (responseBody == null) {
            callback.onResult(null, new Exception(WavFileInfo.unscramble("")));
            return;
        }
        String responseJson = responseBody.string();
        SynthesisResponse synthesisResponse = owner.parseResponse(responseJson);
        if (!synthesisResponse.getSuccess()) {
            callback.onResult(null, new Exception(Preconditions.unscramble("")));
            return;
        }
        // The file is written before the callback fires, so the callback always receives a file
        // that has already been written.
        ManagerProvider.getFileManager()
                .writeBase64ToFile(synthesisResponse.getAudioBase64(), outputFile);
        callback.onResult(outputFile, null);
    }
}
