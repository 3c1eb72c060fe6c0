/*
 * Polls VoicePlayer's playback position on the given looper. On each MSG_PROGRESS, it schedules
 * another poll 100 ms later through player.handler, but only while the position is below the
 * duration and the state is not completed. It calls updateProgress on every poll, including the
 * final one.
 */
package norravio.android.dada.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PlayerProgressHandler extends Handler {
    final VoicePlayer player;

    PlayerProgressHandler(VoicePlayer player, Looper looper) {
        super(looper);
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == VoicePlayer.MSG_PROGRESS) {
            if (this.player.mediaPlayer != null) {
                if (this.player.mediaPlayer.getCurrentPosition() < this.player.mediaPlayer.getDuration()) {
                    if (this.player.state != VoicePlayer.STATE_COMPLETED) {
                        this.player.handler.sendEmptyMessageDelayed(VoicePlayer.MSG_PROGRESS, 100L);
                    }
                }
                this.player.updateProgress();
            }
        }
    }
}
