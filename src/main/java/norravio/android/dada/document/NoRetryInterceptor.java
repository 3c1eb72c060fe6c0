/*
 * Adjusts each outgoing request of the Cloudant HTTP client before it is sent. With allowRetry
 * false it turns off retries and shortens the socket timeouts so a failing call ends quickly; with
 * true the request passes through unchanged.
 */
package norravio.android.dada.document;

import com.cloudant.http.HttpConnectionInterceptorContext;
import com.cloudant.http.HttpConnectionRequestInterceptor;

import java.net.HttpURLConnection;

public class NoRetryInterceptor implements HttpConnectionRequestInterceptor {

    private boolean allowRetry;

    public NoRetryInterceptor(boolean allowRetry) {
        this.allowRetry = allowRetry;
    }

    @Override
    public HttpConnectionInterceptorContext interceptRequest(HttpConnectionInterceptorContext context) {
        if (!allowRetry) {
            context.connection.setNumberOfRetries(0);
            HttpURLConnection connection = context.connection.getConnection();
            // Timeouts are in milliseconds: 2 seconds to read and 1 second to connect.
            connection.setReadTimeout(2000);
            connection.setConnectTimeout(1000);
        }
        return context;
    }
}
