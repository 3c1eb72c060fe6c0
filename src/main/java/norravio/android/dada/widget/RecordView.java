/*
 * Shows one voice recording as a tappable item with a play icon and duration text, and hands
 * playback to the shared player manager. Callers set it up through chained setters: record id,
 * duration, local path, and remote folder and file name. A tap runs startPlay, which plays a
 * non-empty local file, otherwise a cached file resolved from the remote folder and name,
 * otherwise downloads it behind a progress HUD and then plays it. The player receives this view
 * and its duration text, and bindPlayer attaches them again when this record is already playing.
 */
package norravio.android.dada.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bytedance.applog.tracker.Tracker;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;

import norravio.android.dada.R;
import norravio.android.dada.manager.ChatSession;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.model.api.FileUploadUrlBody;
import norravio.android.dada.model.api.RoomShareResponse;
import norravio.android.dada.service.ChatMsgService;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.PrefsHelper;
import norravio.android.dada.utils.ThreadUtils;
import norravio.android.dada.utils.ToastUtils;

public class RecordView extends FrameLayout {
    /**
     * Passed to the player exactly as given; the on-screen text uses it divided by 1000.
     */
    private long duration = 0;
    private String recordId;
    private AppCompatImageView playControl;
    private TextView durationView;
    /**
     * Icon shown while playing, with pauseIconRes shown otherwise; setPlayingStyle replaces both.
     */
    private int playIconRes = R.drawable.icon_playing;
    private int pauseIconRes = R.drawable.icon_pause;
    /**
     * When true, onPlayClicked may clear the current room id before starting playback.
     */
    private boolean autoPlayEnabled;
    private String remoteUrl;
    private String localPath;
    private String remoteFolder;
    private String fileName;

    public RecordView(Context context) {
        super(context);
        initView(context);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Integer division truncates, so 65000 and 65999 are both passed to formatDuration as 65.
     */
    public RecordView setDuration(long duration) {
        this.duration = duration;
        durationView.setText(DisplayUtils.formatDuration(duration / 1000));
        return this;
    }

    public RecordView setLocalPath(String localPath) {
        this.localPath = localPath;
        return this;
    }

    public RecordView setFileInfo(String remoteFolder, String fileName) {
        this.remoteFolder = remoteFolder;
        this.fileName = fileName;
        return this;
    }

    public RecordView setAutoPlayEnabled(boolean autoPlayEnabled) {
        this.autoPlayEnabled = autoPlayEnabled;
        return this;
    }

    public RecordView setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
        return this;
    }

    public RecordView setRecordId(String recordId) {
        this.recordId = recordId;
        this.setTag(recordId);
        if (durationView != null) {
            durationView.setTag(recordId);
        }
        return this;
    }

    private void initView(Context context) {
        // widget_record_view must provide play_duration and play_control, because setDuration and
        // setDurationVisible use durationView without a null check.
        LayoutInflater.from(context).inflate(R.layout.widget_record_view, this, true);
        durationView = findViewById(R.id.play_duration);
        durationView.setText(DisplayUtils.formatDuration(duration));
        playControl = findViewById(R.id.play_control);
        setOnClickListener(this::onPlayClicked);
    }

    private void onPlayClicked(View view) {
        Tracker.onClick(view);
        // Disabling the icon through setPlayControlEnabled turns taps into no-ops.
        if (!playControl.isEnabled()) {
            return;
        }

        // The current room id is cleared and the chat session marked inactive only when all of
        // these hold: auto-play is on, the record belongs to the current room, the PrefsHelper
        // flag is set, and the player is ready, playing this same record and past position 1000.
        // startPlay runs in every case.
        if (autoPlayEnabled) {
            boolean currentRoom = ChatMsgService.isCurrentRoom(recordId);
            if (currentRoom && PrefsHelper.getFlag()) {
                if (ManagerProvider.getPlayerManager().isReady()
                        && ManagerProvider.getPlayerManager().isPlaying(recordId)
                        && ManagerProvider.getPlayerManager().getPosition() > 1000) {
                    ChatMsgService.setCurrentRoomId(null);
                    ChatSession.getInstance().setRoomActive(false);
                }
            }
        }
        startPlay();
    }

    /**
     * Gives the player this view and its duration text only while the player is playing this
     * record id; an empty id does nothing.
     */
    public void bindPlayer() {
        if (TextUtils.isEmpty(recordId)) {
            return;
        }

        if (durationView != null && playControl != null) {
            if (ManagerProvider.getPlayerManager().isPlaying(recordId)) {
                ManagerProvider.getPlayerManager().setDurationView(durationView).setRecordView(this);
            }
        }
    }

    public void setDurationVisible(boolean visible) {
        if (visible) {
            durationView.setVisibility(View.VISIBLE);
        } else {
            durationView.setVisibility(View.GONE);
            // Only a RelativeLayout parent gets its width set to -2, which is WRAP_CONTENT, so the
            // frame wraps its remaining content once the text is GONE.
            if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = -2;
                }
            }
        }
    }

    public void setPlayControlEnabled(boolean enabled) {
        if (playControl == null) {
            return;
        }
        playControl.setEnabled(enabled);
    }

    /**
     * Chooses the icon pair for a dark or light background and shows the idle icon right away. On
     * dark backgrounds, playing shows icon_pause_white and idle shows icon_play_white.
     */
    public RecordView setPlayingStyle(boolean darkBg) {
        if (darkBg) {
            playIconRes = R.drawable.icon_pause_white;
            pauseIconRes = R.drawable.icon_play_white;
        } else {
            playIconRes = R.drawable.icon_playing;
            pauseIconRes = R.drawable.icon_pause;
        }
        if (playControl != null) {
            playControl.setImageResource(pauseIconRes);
        }
        return this;
    }

    public RecordView updatePlayIcon(boolean playing) {
        if (playControl == null) {
            return this;
        }
        if (playing) {
            playControl.setImageResource(playIconRes);
        } else {
            playControl.setImageResource(pauseIconRes);
        }
        return this;
    }

    /**
     * Sources are tried in order: a non-empty localPath file, then a cached file resolved from
     * remoteFolder and fileName, then a download. File.length() is 0 for a missing file, so absent
     * and empty files both fall through. Without a usable local file and both remote fields,
     * nothing happens.
     */
    public void startPlay() {
        if (!TextUtils.isEmpty(localPath) && new File(localPath).length() > 0) {
            playAudio();
            return;
        }
        if (!TextUtils.isEmpty(remoteFolder) && !TextUtils.isEmpty(fileName)) {
            File file = ManagerProvider.getFileManager().resolveFile(remoteFolder, fileName, RoomShareResponse.decodeXorText(""));
            if (file.length() > 0) {
                localPath = file.getAbsolutePath();
                playAudio();
                return;
            }

            // The HUD stays up until the download reports progress 100.
            KProgressHUD loadingDialog = new KProgressHUD(getContext()).show();

            ManagerProvider.getFileManager().downloadWithProgress(remoteFolder, fileName, FileUploadUrlBody.decodeXorText(""), (progress, e) ->
                    ThreadUtils.runOnMainThread(() -> {
                        if (progress == 100) {
                            loadingDialog.dismiss();
                            // The same resolved File is checked again, so a finished download that
                            // left it empty shows an error toast instead of playing.
                            if (file.length() > 0) {
                                localPath = file.getAbsolutePath();
                                playAudio();
                            } else {
                                ToastUtils.showToast(R.string.error_audio_buffer_failed);
                            }
                        }
                    }));
        }
    }

    /**
     * Configures the shared player with this record's id, views, local path and duration, then
     * starts it. Every caller has already confirmed that localPath points to a non-empty file.
     */
    private void playAudio() {
        ManagerProvider.getPlayerManager().setRecordId(recordId)
                .setDurationView(durationView)
                .setRecordView(this)
                .setLocalPath(localPath)
                .setDuration(duration)
                .play();
    }
}
