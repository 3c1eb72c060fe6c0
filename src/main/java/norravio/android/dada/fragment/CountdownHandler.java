/*
 * Runs a one-second countdown on the login fragment's send-code button by posting message 1 back
 * to itself. Each tick reads and decrements the fragment's countdownSeconds, and the button is
 * re-enabled once the count reaches zero.
 */
package norravio.android.dada.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import norravio.android.dada.R;

/**
 * 验证码发送按钮的倒计时：每秒减一，到 0 时恢复按钮
 */
class CountdownHandler extends Handler {
    final LoginFragment owner;

    CountdownHandler(LoginFragment owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        // Other message codes are ignored, and a null button ends the chain because nothing is
        // reposted.
        if (message.what != 1 || owner.sendCodeButton == null) {
            return;
        }
        // With countdownSeconds = 3, the label shows 3, 2 and 1, and the fourth tick restores the
        // button.
        if (owner.countdownSeconds > 0) {
            owner.sendCodeButton.setEnabled(false);
            owner.sendCodeButton.setText(owner.getString(R.string.count_down_format, owner.countdownSeconds));
            owner.countdownSeconds--;
            sendEmptyMessageDelayed(1, 1000);
        } else {
            owner.sendCodeButton.setEnabled(true);
            owner.sendCodeButton.setText(R.string.verify_code_send);
        }
    }
}
