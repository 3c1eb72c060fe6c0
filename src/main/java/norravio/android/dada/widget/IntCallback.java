package norravio.android.dada.widget;

public interface IntCallback {
    void onInputTextNumChanged(int index);
}
