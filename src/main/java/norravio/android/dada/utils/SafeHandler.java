/*
 * Wraps another Handler so that its handleMessage runs inside a dispatch that catches and prints
 * any exception instead of letting it reach the looper.
 */
package norravio.android.dada.utils;

import android.os.Handler;
import android.os.Message;

class SafeHandler extends Handler {
    private Handler mImpl;

    public SafeHandler(Handler impl) {
        mImpl = impl;
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        mImpl.handleMessage(msg); //ensure the original callback is run
    }
}
