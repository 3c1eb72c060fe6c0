/*
 * Runs image recognition against a remote API server in two steps: each public recognize call
 * first requests an access token, then sends the image data to the formula, text or office
 * endpoint only if that token is non-empty. Replies go to callback objects that receive this
 * manager and the caller's callback, plus the per-character flag on the text and office paths.
 * handleOcrResponse turns a RecognitionResponse into an OcrResult of four-corner boxes and stores
 * the response's JSON in ScanSession.
 */
package norravio.android.dada.ocr;

import android.text.TextUtils;

import norravio.android.dada.api.baidu.BaiduServerManager;
import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.model.api.FileUploadReportResponse;
import norravio.android.dada.ocr.model.AccessToken;
import norravio.android.dada.ocr.model.OcrBlock;
import norravio.android.dada.ocr.model.OcrResult;
import norravio.android.dada.ocr.model.PixelPoint;
import norravio.android.dada.ocr.model.RecognitionResponse;
import norravio.android.dada.ocr.model.detail.CharBox;
import norravio.android.dada.ocr.model.detail.OcrRect;
import norravio.android.dada.ocr.model.detail.Word;
import norravio.android.dada.utils.JsonUtils;
import norravio.android.dada.utils.ThreadUtils;
import norravio.android.dada.widget.record.WavePathRenderer;

import retrofit2.Response;

public class OcrManager {

    private static OcrManager instance;

    private OcrManager() {
    }

    /**
     * Creates the instance lazily; the second null check, made under the class lock, stops a
     * concurrent caller from building a second manager.
     */
    public static OcrManager getInstance() {
        if (instance == null) {
            synchronized (OcrManager.class) {
                if (instance == null) {
                    instance = new OcrManager();
                }
            }
        }
        return instance;
    }

    /**
     * Requests a new token on every call and caches nothing, so each recognition below makes two
     * network calls; the reply and the caller's callback go to ReplyCallback.
     */
    public void requestAccessToken(ResultCallback<AccessToken> callback) {
        BaiduServerManager.get()
                .getApiServer()
                .getAccessToken(FileUploadReportResponse.decodeXorText(""),
                        WavePathRenderer.decodeString(""),
                        FileUploadReportResponse.decodeXorText(""))
                .enqueue(new ReplyCallback(this, callback));
    }

    public void recognizeFormula(String imgData, ResultCallback<OcrResult> callback) {
        requestAccessToken((result, error) -> onFormulaTokenReady(callback, imgData, result, error));
    }

    private void onFormulaTokenReady(ResultCallback callback, String imgData, AccessToken accessToken, Exception exception) {
        // A null token object, or a null or empty token string, ends the chain: the caller gets a
        // null result and the token request's exception, passed through as is.
        if (accessToken == null || TextUtils.isEmpty(accessToken.token)) {
            callback.onResult(null, exception);
        } else {
            BaiduServerManager.get().getApiServer().startFormulaOCR(accessToken.token, imgData, true)
                    .enqueue(new ListCallback(this, callback));
        }
    }

    public void recognizeText(String imgData, boolean perChar, ResultCallback<OcrResult> callback) {
        requestAccessToken((result, exception) -> startTextOcr(callback, imgData, perChar, result, exception));
    }

    private void startTextOcr(ResultCallback callback, String imgData, boolean perChar, AccessToken accessToken, Exception exception) {
        if (accessToken == null || TextUtils.isEmpty(accessToken.token)) {
            callback.onResult(null, exception);
        } else {
            // perChar selects which decoded mode string is sent, and also tells FetchCallback how
            // to build the blocks.
            BaiduServerManager.get().getApiServer()
                    .startOCR(accessToken.token, imgData, perChar ? WavePathRenderer.decodeString("") : FileUploadReportResponse.decodeXorText(""))
                    .enqueue(new FetchCallback(this, perChar, callback));
        }
    }

    public void recognizeOffice(String imgData, boolean perChar, ResultCallback<OcrResult> callback) {
        requestAccessToken((result, exception) -> startOfficeOcr(callback, imgData, perChar, result, exception));
    }

    private void startOfficeOcr(ResultCallback callback, String imgData, boolean perChar, AccessToken accessToken, Exception exception) {
        if (accessToken == null || TextUtils.isEmpty(accessToken.token)) {
            callback.onResult(null, exception);
        } else {
            // Works like startTextOcr but against the office endpoint, with the two decoders
            // swapped in the ternary.
            BaiduServerManager.get().getApiServer()
                    .startOCROffice(accessToken.token, imgData, perChar ? FileUploadReportResponse.decodeXorText("") : WavePathRenderer.decodeString(""))
                    .enqueue(new SyncCallback(this, perChar, callback));
        }
    }

    private void handleResponseAsync(Response<RecognitionResponse> response, boolean perChar,
                                     ResultCallback<OcrResult> callback) {
        ThreadUtils.runOnMainThread(() -> handleOcrResponse(response, perChar, callback));
    }

    /**
     * Any exception is caught and reported as a null result with that exception, so no partial
     * result is delivered; examples are a null body, or a word without an annotation in word mode.
     */
    private void handleOcrResponse(Response response, boolean perChar, ResultCallback callback) {
        try {
            RecognitionResponse body = (RecognitionResponse) response.body();
            // Stores the whole body as JSON in ScanSession's imagePath before any word is read; a
            // later ScanSession.setBitmap clears it.
            ScanSession.getInstance().setImagePath(JsonUtils.toJson(body));
            OcrResult result = new OcrResult();
            for (Word w : body.words) {
                // Words whose text equals a decoded marker string add no block.
                if (WavePathRenderer.decodeString("").equals(w.text)) {
                    continue;
                }
                // Per-character mode adds one block per CharBox, so a word with three boxes yields
                // three blocks and a word with none yields none; word mode adds one block from the
                // annotation's rect.
                if (perChar) {
                    for (CharBox charBox : w.charBoxes) {
                        result.blocks.add(rectToBlock(charBox.bounds));
                    }
                } else {
                    result.blocks.add(rectToBlock(w.annotation.rect));
                }
            }
            callback.onResult(result, null);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(null, e);
        }
    }

    /**
     * Turns x, y, width and height into four corners, clockwise from top-left when y grows
     * downward: x=10, y=20, width=30, height=5 gives (10,20), (40,20), (40,25), (10,25).
     */
    private OcrBlock rectToBlock(OcrRect rect) {
        OcrBlock block = new OcrBlock();
        // Rotation is fixed at 90 for every block, and lines stays empty.
        block.rotation = 90;
        PixelPoint p1 = new PixelPoint(rect.x, rect.y);
        PixelPoint p2 = new PixelPoint(rect.x + rect.width, rect.y);
        PixelPoint p3 = new PixelPoint(rect.x + rect.width, rect.y + rect.height);
        PixelPoint p4 = new PixelPoint(rect.x, rect.y + rect.height);
        block.points.add(p1);
        block.points.add(p2);
        block.points.add(p3);
        block.points.add(p4);
        return block;
    }

}
