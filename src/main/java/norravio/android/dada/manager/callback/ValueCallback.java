/*
 * Callback for an operation, with hooks for start, failure and a successful value.
 */
package norravio.android.dada.manager.callback;

public interface ValueCallback<T> {
    void onStart();

    void onFailure(Exception exception);

    void onSuccess(T value);
}
