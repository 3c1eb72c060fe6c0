/*
 * Manages three separate audio channels. Background music from a raw resource loops by restarting
 * on completion, and finish, prepare, hide and release drive it. A MediaPlayer plays one recording
 * at a time, chosen by setLocalPath and setRecordId. It moves through idle, playing, paused and
 * completed states and posts progress messages to a handler. updateProgress refreshes the bound
 * time view, progress bar and RecordView only while each view's String tag matches the current
 * record tag, and detaches views that show another recording. A lazily built SoundPool plays short
 * asset sounds, caching sample ids by path.
 */
package norravio.android.dada.manager;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.manager.callback.RecordPlayerView;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.StringDecoder;
import norravio.android.dada.utils.TextDecoder;
import norravio.android.dada.utils.TimingTracker;
import norravio.android.dada.widget.RecordView;

public class VoicePlayer implements RecordPlayerView {

    /**
     * The what code that sendProgressMessage posts to the handler and removeProgressMessage
     * cancels.
     */
    static final int MSG_PROGRESS = 1;
    /**
     * refresh, onPrepared and updateUi set PLAYING. clearListeners sets PAUSED and playback
     * completion sets COMPLETED. stop, pause and setLocalPath return to IDLE.
     */
    static final int STATE_IDLE = 0, STATE_PLAYING = 1, STATE_PAUSED = 2, STATE_COMPLETED = 3;

    /**
     * Kept separate from mediaPlayer. It is null until finish creates it and null again after
     * release or a playback error.
     */
    private MediaPlayer backgroundPlayer;
    /**
     * Starts empty, so play only logs and returns until setLocalPath is called.
     */
    private String path = "";
    /**
     * Tag of the recording whose views are bound. updateProgress compares it with each view's tag.
     */
    private String viewTag;
    private TextView timeView;
    private ProgressBar progressBar;
    private RecordView recordView;
    /**
     * Divided by 1000 before display, like the player's millisecond values, so it is expected in
     * milliseconds.
     */
    private long duration = 0;

    MediaPlayer mediaPlayer;
    /**
     * Built on the constructing thread's Looper, so that thread must have one.
     */
    final Handler handler = new PlayerProgressHandler(this, Looper.myLooper());
    int state = STATE_IDLE;

    @Override
    public void finish() {
        if (backgroundPlayer != null) {
            if (backgroundPlayer.isPlaying()) {
                return;
            }
            backgroundPlayer.start();
            return;
        }
        backgroundPlayer = MediaPlayer.create(App.getContext(), R.raw.res_background);
        backgroundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Loops by seeking to 0 and restarting from the completion listener.
        backgroundPlayer.setOnCompletionListener(VoicePlayer::onBackgroundCompletion);
        backgroundPlayer.setOnErrorListener(this::onBackgroundError);
        try {
            backgroundPlayer.start();
        } catch (Exception e) {
            TimingTracker.getInstance().log(TextDecoder.decode(""));
        }
    }

    private static void onBackgroundCompletion(MediaPlayer mediaPlayer) {
        TimingTracker.getInstance().log(StringDecoder.decode(""));
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
    }

    /**
     * Releasing and nulling the player lets the next finish recreate it. Returning true marks the
     * error as handled, so MediaPlayer does not also call the completion listener.
     */
    private boolean onBackgroundError(MediaPlayer mediaPlayer, int what, int extra) {
        TimingTracker.getInstance()
                .log(StringDecoder.decode(""));
        mediaPlayer.release();
        backgroundPlayer = null;
        return true;
    }

    @Override
    public void prepare() {
        if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
            backgroundPlayer.pause();
        }
    }

    @Override
    public boolean isStarted() {
        return backgroundPlayer != null && backgroundPlayer.isPlaying();
    }

    @Override
    public void release() {
        if (backgroundPlayer == null) {
            return;
        }
        backgroundPlayer.release();
        backgroundPlayer = null;
    }

    @Override
    public RecordPlayerView setRecordId(String tag) {
        if (!TextUtils.isEmpty(viewTag)) {
            if (!viewTag.equals(tag)) {
                removeProgressMessage();
                stop();
            }
        }
        viewTag = tag;
        return this;
    }

    @Override
    public void hide() {
        if (isStarted()) {
            prepare();
        } else {
            finish();
        }
    }

    @Override
    public void reset() {
        if (state == STATE_PAUSED) {
            updateUi();
        } else if (state == STATE_PLAYING) {
            clearListeners();
        }
    }

    @Override
    public void play() {
        if (TextUtils.isEmpty(path)) {
            TimingTracker.getInstance().log(TextDecoder.decode(""));
            return;
        }
        if (!path.startsWith(StringDecoder.decode("")) && !new File(path).exists()) {
            TimingTracker.getInstance().log(TextDecoder.decode("").concat(path));
            return;
        }
        if (state == STATE_IDLE || state == STATE_COMPLETED) {
            refresh();
        } else if (state == STATE_PAUSED) {
            updateUi();
        } else if (state == STATE_PLAYING) {
            clearListeners();
        }
    }

    @Override
    public void refresh() {
        if (mediaPlayer != null) {
            state = STATE_PLAYING;
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
            sendProgressMessage();
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnPreparedListener(this::onPrepared);
            mediaPlayer.setOnCompletionListener(this::onPlayerCompletion);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            TimingTracker.getInstance().log(e.getMessage());
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void onPrepared(MediaPlayer mediaPlayer) {
        // Sets PLAYING only now, once preparation is done, and starts the progress messages.
        this.mediaPlayer.start();
        state = STATE_PLAYING;
        sendProgressMessage();
        TimingTracker.getInstance().log(TextDecoder.decode("").concat(path));
    }
    //播放完了
    private void onPlayerCompletion(MediaPlayer mediaPlayer) {
        // The player stays allocated, so the next play goes through refresh's restart branch. The
        // single updateProgress call seeks to 0 and shows a zero time.
        state = STATE_COMPLETED; //播放器的一种状态,,,外面使用者也能查到
        updateProgress();
    }

    @Override
    public void updateUi() {
        if (mediaPlayer == null) {
            play();
            return;
        }
        state = STATE_PLAYING;
        mediaPlayer.start();
        sendProgressMessage();
    }

    @Override
    public void clearListeners() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.pause();
        state = STATE_PAUSED;
        removeProgressMessage();
        updateProgress();
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    @Override
    public RecordPlayerView setLocalPath(String path) {
        if (TextUtils.isEmpty(this.path) || !this.path.equals(path)) {
            stop();
            this.path = path;
            state = STATE_IDLE;
        }
        return this;
    }

    @Override
    public void stop() {
        if (timeView != null) {
            if (duration > 0) {
                timeView.setText(DisplayUtils.formatDuration(duration / 1000));
            }
        }

        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        if (recordView != null) {
            recordView.updatePlayIcon(false);
        }

        state = STATE_IDLE;
        pause();
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        removeProgressMessage();
        state = STATE_IDLE;
    }

    @Override
    public void clear() {
        timeView = null;
        progressBar = null;
        recordView = null;
        viewTag = null;
    }

    @Override
    public RecordPlayerView setDurationView(TextView timeView) {
        this.timeView = timeView;
        return this;
    }

    @Override
    public RecordPlayerView setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        return this;
    }

    @Override
    public RecordPlayerView setRecordView(RecordView recordView) {
        this.recordView = recordView;
        return this;
    }

    @Override
    public RecordPlayerView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    @Override
    public boolean isCurrent(String tag) {
        if (TextUtils.isEmpty(viewTag)) {
            return false;
        }
        return viewTag.equals(tag);
    }

    @Override
    public boolean isPlaying(String tag) {
        return isPlaying() && isCurrent(tag);
    }

    /** 语音已准备好（正在播放或暂停） */
    @Override
    public boolean isReady() {
        return mediaPlayer != null && (state == STATE_PLAYING || state == STATE_PAUSED);
    }

    /** 已播放的毫秒数 */
    @Override
    public int getPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getProgress() {
        if (mediaPlayer == null) {
            return 0;
        }
        return Math.max(0, mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition());
    }

    /**
     * Built on first use by playAudio and released by stopAll. soundIds maps an asset path to the
     * sample id returned by load.
     */
    private SoundPool soundPool;
    HashMap<String, Integer> soundIds = new HashMap<>();

    @Override
    public void playAudio(String path) {
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().build();
        }
        try {
            if (soundIds.containsKey(path)) {
                int sound = soundIds.get(path);
                soundPool.play(sound, 1.0F, 1.0F, 1, 0, 1.0F);
                return;
            }
            AssetFileDescriptor fd = App.getContext().getAssets().openFd(path);
            // Each call replaces the pool's single load listener, which plays whichever sample
            // finished loading.
            soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> onSoundLoaded(soundPool, sampleId, status));
            soundIds.put(path, soundPool.load(fd, 1));
            fd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void onSoundLoaded(SoundPool soundPool, int sampleId, int status) {
        // Plays through the field pool and ignores the load status.
        this.soundPool.play(sampleId, 1.0F, 1.0F, 1, 0, 1.0F);
    }

    /** 停止语音，释放提示音 */
    @Override
    public void stopAll() {
        // Stops the recording and frees the sound samples. Background music is not touched.
        stop();
        soundIds.clear();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    private void sendProgressMessage() {
        handler.sendEmptyMessage(MSG_PROGRESS);
    }

    private void removeProgressMessage() {
        handler.removeMessages(MSG_PROGRESS);
    }

    private String getViewTag(View view) {
        // A view without a String tag gets "", so it never matches a non-empty viewTag and is
        // detached.
        if (view == null || view.getTag() == null || !(view.getTag() instanceof String)) {
            return "";
        }
        return (String) view.getTag();
    }

    /**
     * Called on completion and on pause. It works out the remaining time as duration minus
     * position: 42000 and 10000 give 32000, shown as formatDuration(32), with a bar maximum of
     * 42000 and progress of 10000.
     */
    final void updateProgress() {
        if (mediaPlayer == null) {
            return;
        }
        int duration = mediaPlayer.getDuration();
        if (state == STATE_COMPLETED) {
            // Rewinding first makes the position 0, so the bar resets and the next start begins
            // from the start.
            mediaPlayer.seekTo(0);
        }
        int currentPosition = mediaPlayer.getCurrentPosition(); //从文件播放这个取得是(播放进度,要播放的毫秒位置)
        int remain = duration - currentPosition;
        if (timeView != null) {
            // A view whose tag no longer matches now shows another recording, so it is reset and
            // dropped.
            if (!getViewTag(timeView).equals(viewTag)) {
                timeView.setText(DisplayUtils.formatDuration(0L));
                timeView = null;
            } else if (state == STATE_COMPLETED) {
                timeView.setText(DisplayUtils.formatDuration(0L));
            } else {
                timeView.setText(DisplayUtils.formatDuration(remain / 1000));
            }
        }
        if (progressBar != null) {
            if (!getViewTag(progressBar).equals(viewTag)) {
                progressBar.setMax(0);
                progressBar.setProgress(0);
                progressBar = null;
            } else {
                progressBar.setMax(duration); //总长度
                progressBar.setProgress(currentPosition); //当前进度
            }
        }
        if (recordView != null) {
            if (!getViewTag(recordView).equals(viewTag)) {
                recordView.updatePlayIcon(false);
                recordView = null;
            } else if (state == STATE_PLAYING) {
                // The icon shows playing only in the PLAYING state.
                recordView.updatePlayIcon(true);
            } else if (state == STATE_PAUSED || state == STATE_COMPLETED || state == STATE_IDLE) {
                recordView.updatePlayIcon(false);
            }
        }
    }
}
