package norravio.android.dada.widget;

public interface StringCallback {
    void onResult(String result);
}
