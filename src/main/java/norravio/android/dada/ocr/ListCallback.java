/*
 * Retrofit callback for a text-box listing request. On the main thread it converts each box's raw
 * bounds into a node through OcrManager and stores the built OcrResult in the ScanSession
 * singleton. It then hands the result to the caller, and failures reach the caller as null
 * results.
 */
package norravio.android.dada.ocr;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.ocr.model.OcrResult;
import norravio.android.dada.ocr.model.detail.ParagraphGroup;
import norravio.android.dada.ocr.model.detail.TextBox;
import norravio.android.dada.utils.ThreadUtils;

class ListCallback implements Callback<ParagraphGroup> {
  final OcrManager owner;
  final ResultCallback callback;

  ListCallback(OcrManager owner, ResultCallback callback) {
    this.owner = owner;
    this.callback = callback;
  }

  @Override
  public void onResponse(Call<ParagraphGroup> call, Response<ParagraphGroup> response) {
    // Handling is posted so that the conversion, the session update and the callback all run on
    // the main thread.
    ThreadUtils.runOnMainThread(() -> handleResponse(response, callback));
  }

  private void handleResponse(Response response, ResultCallback callback) {
    try {
      OcrResult ocrResult = new OcrResult();
      for (TextBox box : ((ParagraphGroup) response.body()).boxes) {
        ocrResult.blocks.add(owner.convertRawBoundsToNode(box.bounds));
      }
      // The result is stored before the callback, so code run from onResult already sees it in the
      // session.
      ScanSession.getInstance().setResult(ocrResult);
      callback.onResult(ocrResult, null);
    } catch (Exception e) {
      e.printStackTrace();
      callback.onResult(null, e);
    }
  }

  private static void notifyFailure(ResultCallback callback) {
    callback.onResult(null, null);
  }

  @Override
  public void onFailure(Call<ParagraphGroup> call, Throwable t) {
    // Transport failures drop the Throwable and deliver (null, null).
    ThreadUtils.runOnMainThread(() -> notifyFailure(callback));
  }
}
