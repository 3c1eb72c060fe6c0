/*
 * An RxJava retryWhen function: each error from the source is either turned into a timer, which
 * makes the source resubscribe after a delay, or passed on as an error that ends the stream. Only
 * UnknownHostException and SocketTimeoutException are retried. retryCount is a field of the
 * instance, so the limit counts every retry made through this object.
 */
package norravio.android.dada.api.server;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import norravio.android.dada.utils.DisplayUtils;

public class RetryHandler implements Function<Observable<? extends Throwable>, Observable<?>> {

    /**
     * By default it allows up to 30 retries, one second apart.
     */
    private int maxRetries = 30;
    private int retryDelayMillis = 1000;
    private int retryCount;

    public RetryHandler() {
    }

    public RetryHandler(int maxRetries, int retryDelayMillis) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
    }

    @Override
    public Observable<?> apply(Observable<? extends Throwable> observable) {
        return observable.flatMap(throwable -> {
            // The pre-increment runs only for the two network exceptions; with maxRetries 30, the
            // 31st such failure falls through to the error path.
            if ((throwable instanceof UnknownHostException
                    || throwable instanceof SocketTimeoutException)
                    && ++retryCount <= maxRetries) {
                // When this Observable calls onNext, the original
                // Observable will be retried
                return Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
            }
            // Other errors are reported only when isReportable allows it, then re-emitted so the
            // subscriber receives the original throwable.
            Exception e = (Exception) throwable;
            if (DisplayUtils.isReportable(e)) {
                DisplayUtils.reportException(e);
            }
            return Observable.error(throwable);
        });
    }
}
