package norravio.android.dada.manager.callback;

import android.widget.ProgressBar;
import android.widget.TextView;

import norravio.android.dada.widget.RecordView;

public interface RecordPlayerView {
    void clearListeners();

    RecordPlayerView bindPath(String path);

    void finish();

    int getProgress();

    void hide();

    boolean isPlaying();

    boolean isPrepared(String path);

    boolean isStarted();

    void onComplete();

    void onError(String message);

    void pause();

    void prepare();

    void refresh();

    void release();

    void reset();

    RecordPlayerView setPath(String path);

    RecordPlayerView setProgressBar(ProgressBar progressBar);

    RecordPlayerView setRecordId(long recordId);

    RecordPlayerView setRecordView(RecordView recordView);

    RecordPlayerView setTimeView(TextView textView);

    void show();

    void start();

    void stop();

    void updateUi();
}
