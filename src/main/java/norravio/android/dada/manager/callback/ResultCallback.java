/*
 * Single-method callback that receives a value and an exception in one call, so a lambda can
 * implement it.
 */
package norravio.android.dada.manager.callback;

public interface ResultCallback<T> {
    void onResult(T result, Exception exception);
}
