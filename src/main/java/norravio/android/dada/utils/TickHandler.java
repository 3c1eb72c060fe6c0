/*
 * Handler on the given looper that passes only messages whose what equals 1 to the helper's onTick
 * and ignores all others.
 */
package norravio.android.dada.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class TickHandler extends Handler {
    final MatchJoinHelper helper;

    TickHandler(MatchJoinHelper helper, Looper looper) {
        super(looper);
        this.helper = helper;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what != 1) {
            return;
        }
        this.helper.onTick();
    }
}
