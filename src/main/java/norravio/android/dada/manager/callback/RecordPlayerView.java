/*
 * Declares a player for recorded audio that is tied to Android ProgressBar, TextView and
 * RecordView widgets. The setters return RecordPlayerView, so configuration calls can be chained,
 * for example setRecordId(tag).setDuration(d).setProgressBar(bar). Playback control and state
 * queries such as isPlaying, getProgress and getPosition are separate calls.
 */
package norravio.android.dada.manager.callback;

import android.widget.ProgressBar;
import android.widget.TextView;

import norravio.android.dada.widget.RecordView;

public interface RecordPlayerView {
    void clearListeners();

    RecordPlayerView setLocalPath(String path);

    void finish();

    int getProgress();

    void hide();

    boolean isPlaying();

    boolean isPlaying(String recordId);

    boolean isReady();

    int getPosition();

    boolean isCurrent(String tag);

    boolean isStarted();

    void play();

    void playAudio(String path);

    void pause();

    void prepare();

    void refresh();

    void release();

    void reset();

    RecordPlayerView setRecordId(String tag);

    RecordPlayerView setProgressBar(ProgressBar progressBar);

    RecordPlayerView setDuration(long duration);

    RecordPlayerView setRecordView(RecordView recordView);

    RecordPlayerView setDurationView(TextView textView);

    void stop();

    void clear();

    void stopAll();

    void updateUi();
}
