package norravio.android.dada.widget;

public interface FinishListener {

    void onFinish();

}
