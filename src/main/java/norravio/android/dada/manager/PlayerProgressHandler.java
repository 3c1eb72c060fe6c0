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
        if (msg.what == 1) {
            if (this.player.mediaPlayer != null) {
                if ((long) this.player.mediaPlayer.getCurrentPosition() < this.player.mediaPlayer.getDuration()) {
                    if (this.player.state != 3) {
                        this.player.handler.sendEmptyMessageDelayed(1, 100L);
                    }
                }
                this.player.updateProgress();
            }
        }
    }
}
