/*
 * Process-wide singleton that defers joining a match. join saves the context and match, then posts
 * message 1 to a main-looper handler after 300 ms. onTick passes the helper to RoomJoinCallback as
 * a success, with no error.
 */
package norravio.android.dada.utils;

import android.content.Context;
import android.os.Looper;

import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.model.api.OnlineMatch;

/**
 * 加入别人的房间：等当前页面退出后（下一拍）进入聊天
 */
public class MatchJoinHelper {
    private static final long TICK_DELAY = 300;
    private static MatchJoinHelper instance;
    private final TickHandler handler = new TickHandler(this, Looper.getMainLooper());
    Context context;
    /**
     * Package-private, so other classes in this package can read these fields.
     */
    OnlineMatch match;
    ResultCallback<Boolean> callback;

    public static synchronized MatchJoinHelper getInstance() {
        if (instance == null) {
            instance = new MatchJoinHelper();
        }
        return instance;
    }

    public MatchJoinHelper setOnResult(ResultCallback<Boolean> callback) {
        this.callback = callback;
        return this;
    }

    public void join(Context context, OnlineMatch match) {
        this.context = context;
        this.match = match;
        // A pending tick is removed first, so several joins within 300 ms collapse into one that
        // uses the latest context and match.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, TICK_DELAY);
    }

    void onTick() {
        new RoomJoinCallback(this).onResult(true, null);
    }

    void reset() {
        // Clears all three fields, dropping the references to the context, the match and the
        // callback.
        context = null;
        match = null;
        callback = null;
    }
}
