/*
 * Turns speech-recognition listener events into the app's ResultCallbacks, posting each one to the
 * main thread. Slice and segment results are stored in the owner's resultMap by index, and the
 * text combined by finishedText goes to errorCallback. Overall success sends true to
 * successCallback. A failure sends null together with an exception to errorCallback.
 */
package norravio.android.dada.manager;

import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ServerException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;

import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.model.api.RoomShareResponse;
import norravio.android.dada.utils.ThreadUtils;

class RecognizeListener implements AudioRecognizeResultListener {
    final ResultCallback successCallback;
    final AudioRecognizer owner;
    final ResultCallback errorCallback;

    /**
     * The order matters: the second argument becomes errorCallback and the third becomes
     * successCallback.
     */
    RecognizeListener(AudioRecognizer audioRecognizer, ResultCallback resultCallback, ResultCallback resultCallback2) {
        this.owner = audioRecognizer;
        this.errorCallback = resultCallback;
        this.successCallback = resultCallback2;
    }

    @Override
    public void onSliceSuccess(AudioRecognizeRequest audioRecognizeRequest, AudioRecognizeResult audioRecognizeResult, int i) {
        // Keys are the index as a string, so a later slice or segment with the same index replaces
        // the stored text before the combined text is rebuilt.
        owner.resultMap.put(String.valueOf(i), owner.filterNotEmpty(audioRecognizeResult.getText()));
        ThreadUtils.runOnMainThread(()->notifySliceResult(errorCallback));
    }

    private void notifySliceResult(ResultCallback resultCallback) {
        if (resultCallback != null)
            resultCallback.onResult(owner.finishedText(owner.resultMap), null);
    }

    @Override
    public void onSegmentSuccess(AudioRecognizeRequest audioRecognizeRequest, AudioRecognizeResult audioRecognizeResult, int i) {
        owner.resultMap.put(String.valueOf(i), owner.filterNotEmpty(audioRecognizeResult.getText()));
        ThreadUtils.runOnMainThread(()->notifySegmentResult(errorCallback));
    }

    private void notifySegmentResult(ResultCallback resultCallback) {
        if (resultCallback != null)
            resultCallback.onResult(owner.finishedText(owner.resultMap), null);
    }

    @Override
    public void onSuccess(AudioRecognizeRequest audioRecognizeRequest, String str) {
        ThreadUtils.runOnMainThread(()-> notifySuccess(successCallback));
    }

    /**
     * There is no null check here, unlike the partial-result callbacks, so successCallback must be
     * non-null.
     */
    private static void notifySuccess(ResultCallback resultCallback) {
        resultCallback.onResult(true, null);
    }

    @Override
    public void onFailure(AudioRecognizeRequest audioRecognizeRequest, ClientException clientException, ServerException serverException) {
        ThreadUtils.runOnMainThread(()-> notifyFailure(clientException, errorCallback, serverException));
    }

    private static void notifyFailure(ClientException clientException, ResultCallback resultCallback, ServerException serverException) {
        // A client exception wins over a server exception. If both are null, a new exception with
        // a decoded message is sent, and the result value is always null.
        if (clientException != null) resultCallback.onResult(null, clientException);
        else if (serverException != null) resultCallback.onResult(null, serverException);
        else resultCallback.onResult(null, new Exception(RoomShareResponse.decodeXorText("")));
    }
}
