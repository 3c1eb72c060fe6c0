package norravio.android.dada.widget;

public interface ResultCallback {
    void onResult(int index, String result);
}
