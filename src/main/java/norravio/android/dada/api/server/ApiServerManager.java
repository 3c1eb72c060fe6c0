/*
 * Builds one Retrofit client for the app's own backend and hands out ApiServer proxies from it.
 * Every request made through this client passes intercept. intercept adds a bearer token when the
 * user has one, and turns any non-2xx reply into a RequestException. So callers see a failed
 * status as that exception, not as a response. Connect, read and write timeouts are each 30
 * seconds.
 */
package norravio.android.dada.api.server;

import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.model.api.BaseResp;
import norravio.android.dada.utils.JsonUtils;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 自己后台的接口：请求带上用户凭证，失败的应答变成 RequestException
 */
public class ApiServerManager {

    private static ApiServerManager _instance = null;
    private final Retrofit mRetrofit;

    private ApiServerManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(ApiServerManager::intercept);
        mRetrofit = new Retrofit.Builder()
                .client(builder.build())
                .baseUrl(App.getContext().getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * The client is built on the first call. The null check inside the lock keeps two threads from
     * each building one.
     */
    public static ApiServerManager get() {
        if (_instance == null) {
            synchronized (ApiServerManager.class) {
                if (_instance == null) {
                    _instance = new ApiServerManager();
                }
            }
        }
        return _instance;
    }

    public ApiServer getApiServer() {
        // Each call creates a new proxy, but all proxies share the same Retrofit instance and
        // OkHttp client.
        return mRetrofit.create(ApiServer.class);
    }

    private static Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // The token is read again for every request, so a change of token takes effect on the next
        // call without rebuilding the client.
        String token = SubjectManager.getInstance().getUserToken();
        if (!TextUtils.isEmpty(token)) {
            request = request.newBuilder().header("Authorization", "Bearer " + token).build();
        }
        Response response = chain.proceed(request);
        // Any 2xx response goes back unchanged. Every other status continues below and ends in an
        // exception.
        if (response.isSuccessful()) {
            return response;
        }
        // error stays null when the body is absent or parsing throws. In that case the HTTP status
        // message is used and the server code is null.
        BaseResp<?> error = null;
        try (ResponseBody body = response.body()) {
            if (body != null) {
                error = JsonUtils.fromJson(body.string(), BaseResp.class);
            }
        } catch (RuntimeException e) {
            // 应答不是 JSON
        }
        // Example: a 401 with a JSON body holding code and msg becomes RequestException(401, code,
        // msg). A 502 whose body fails to parse becomes RequestException(502, null, status
        // message).
        throw new RequestException(response.code(), error == null ? null : error.code,
                error == null ? response.message() : error.msg);
    }
}
