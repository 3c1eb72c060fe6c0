/*
 * Builds one shared Retrofit client for the Baidu API and hands out BaiduServer proxies from it.
 * The first call to get runs the private constructor. That constructor sets up an OkHttp client
 * with 30-second connect, read and write timeouts, Gson conversion and RxJava2 call adapters.
 */
package norravio.android.dada.api.baidu;

import java.util.concurrent.TimeUnit;

import norravio.android.dada.model.PopMenuModel;
import norravio.android.dada.model.couchdbresponse.ErrorResponse;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BaiduServerManager {

    private static final String BASE_URL = PopMenuModel.decode("");

    /**
     * volatile makes the double-checked locking in get publish a fully built instance to other
     * threads.
     */
    private static volatile BaiduServerManager _instance = null;
    /**
     * This field is static but is only assigned in the constructor, so get must be called before
     * getApiServer can be used.
     */
    private static Retrofit mRetrofit;

    private BaiduServerManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        // The base URL comes from ErrorResponse.decode, not from BASE_URL.
        mRetrofit = new Retrofit.Builder()
                .client(builder.build())
                .baseUrl(ErrorResponse.decode(""))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static BaiduServerManager get() {
        // The second null check inside the lock stops two threads that both saw null from each
        // building an instance.
        if (_instance == null) {
            synchronized (BaiduServerManager.class) {
                if (_instance == null) {
                    _instance = new BaiduServerManager();
                }
            }
        }
        return _instance;
    }


    public BaiduServer getApiServer() {
        // Each call makes a new Retrofit proxy; all of them share the same client and settings.
        return mRetrofit.create(BaiduServer.class);
    }
}
