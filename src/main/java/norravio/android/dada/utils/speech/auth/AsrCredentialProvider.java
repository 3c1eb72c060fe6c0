/*
 * Produces the signature the recognition SDK asks for and posts the request to the app server. The
 * request body's property names come from converting an empty GenerateASRBody to a map with
 * Jackson. Each non-empty query parameter of the same name in the SDK's request URL overrides its
 * value, two time fields are combined into one, and the map is converted back. The server call
 * blocks the calling thread.
 */
package norravio.android.dada.utils.speech.auth;

import android.net.Uri;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.aai.auth.AbsCredentialProvider;

import java.util.Map;

import norravio.android.dada.api.server.ApiServerManager;
import norravio.android.dada.model.api.BaseResp;
import norravio.android.dada.model.api.GenerateASRBody;
import norravio.android.dada.model.api.GenerateASRResponse;
import norravio.android.dada.utils.AltConfigStrings;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.TimingTracker;
import norravio.android.dada.widget.record.WavePathRenderer;

import retrofit2.Response;

/**
 * 腾讯云 ASR 鉴权：用请求 Url 中的参数组装请求体，向服务器申请签名。
 */
public class AsrCredentialProvider implements AbsCredentialProvider {

    private static final String TAG = WavePathRenderer.decode("");

    /**
     * 鉴权
     *
     * @param audioUrl request url whose query parameters fill the request body
     * @return 服务器返回的签名，失败时为空字符串
     */
    @Override
    public String getAudioRecognizeSign(String audioUrl) {
        // URLs with this prefix get an empty signature and are never sent to the server.
        if (audioUrl.startsWith(AltConfigStrings.decode(""))) {
            return "";
        }

        try {
            Uri uri = Uri.parse(audioUrl);

            ObjectMapper mapper = new ObjectMapper();
            // Converting an empty body yields one entry per serialized property, so only those
            // names are looked up in the URL; other query parameters are ignored.
            Map<String, Object> map = mapper.convertValue(new GenerateASRBody(), new MapTypeReference(this));
            for (String key : map.keySet()) {
                String value = uri.getQueryParameter(key);
                if (!TextUtils.isEmpty(value)) {
                    map.put(key, value);
                }
            }

            if (map.get(WavePathRenderer.decode("")) != null && map.get(AltConfigStrings.decode("")) != null) {
                // Both values must parse as longs; a non-numeric value throws, and the method then
                // returns an empty signature. The first field is overwritten with the first minus
                // the second, so 1500 and 500 give 1000.
                long start = Long.parseLong((String) map.get(WavePathRenderer.decode("")));
                long end = Long.parseLong((String) map.get(AltConfigStrings.decode("")));
                long duration = start - end;
                map.put(WavePathRenderer.decode(""), duration);
            }

            GenerateASRBody body = mapper.convertValue(map, GenerateASRBody.class);
            // execute runs the request synchronously on the current thread, so this method must
            // not be called on the main thread.
            Response<BaseResp<GenerateASRResponse>> response = ApiServerManager.get()
                    .getApiServer()
                    .generateASR(body)
                    .execute();

            // A non-2xx reply, an empty body, a missing payload and an empty signature all fall
            // through to the empty string.
            if (response.isSuccessful() && response.body() != null) {
                GenerateASRResponse result = response.body().payload;
                if (result != null) {
                    String signature = result.signature;
                    if (!TextUtils.isEmpty(signature)) {
                        return signature;
                    }
                }
            }

        } catch (Exception e) {
            TimingTracker.getInstance().log(AltConfigStrings.decode(""));
            DisplayUtils.logException(e);
        }
        return "";
    }


}
