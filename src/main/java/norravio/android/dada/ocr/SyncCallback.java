/*
 * Recognition callback with the same flow as FetchCallback. Responses go to
 * OcrManager.handleFetchResponse along with the retry flag. Network failures reach the caller as
 * (null, null) on the main thread.
 */
package norravio.android.dada.ocr;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.ocr.model.RecognitionResponse;
import norravio.android.dada.utils.ThreadUtils;

class SyncCallback implements Callback<RecognitionResponse> {
  final OcrManager owner;
  final boolean retry;
  final ResultCallback callback;

  SyncCallback(OcrManager owner, boolean retry, ResultCallback callback) {
    this.owner = owner;
    this.retry = retry;
    this.callback = callback;
  }

  @Override
  public void onResponse(Call<RecognitionResponse> call, Response<RecognitionResponse> response) {
    // The raw response, successful or not, goes to the owner together with this callback and the
    // retry flag.
    owner.handleFetchResponse(response, retry, callback);
  }

  private static void notifyFailure(ResultCallback callback) {
    callback.onResult(null, null);
  }

  @Override
  public void onFailure(Call<RecognitionResponse> call, Throwable t) {
    // Posted through ThreadUtils so the caller is notified on the main thread; the Throwable is
    // dropped.
    ThreadUtils.runOnMainThread(() -> notifyFailure(callback));
  }
}
