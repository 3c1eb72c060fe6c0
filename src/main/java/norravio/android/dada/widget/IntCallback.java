package norravio.android.dada.widget;

public interface IntCallback {
    void onResult(int index);
}
