package norravio.android.dada.manager.callback;

public interface ValueCallback2<T> {
    void onStart();

    void onFailure(Exception exception);

    void onSuccess(T value);
}
