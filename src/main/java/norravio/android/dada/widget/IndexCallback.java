package norravio.android.dada.widget;

public interface IndexCallback {
    void onIndex(int i);
}
