package norravio.android.dada.widget;

public interface StringCallback {
    void onAssistInput(String result);
}
