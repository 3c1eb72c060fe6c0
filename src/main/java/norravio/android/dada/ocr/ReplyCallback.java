/*
 * Retrofit callback for an access-token request that hands the parsed body straight to the caller.
 */
package norravio.android.dada.ocr;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.ocr.model.AccessToken;

class ReplyCallback implements Callback<AccessToken> {
  final OcrManager owner;
  final ResultCallback callback;

  ReplyCallback(OcrManager owner, ResultCallback resultCallback) {
    this.owner = owner;
    this.callback = resultCallback;
  }

  @Override
  public void onResponse(Call<AccessToken> call, Response<AccessToken> response) {
    // This call is not posted to the main thread; for a non-2xx response body() is null, so the
    // caller gets (null, null), the same as on a transport failure.
    callback.onResult(response.body(), null);
  }

  @Override
  public void onFailure(Call<AccessToken> call, Throwable t) {
    callback.onResult(null, null);
  }
}
