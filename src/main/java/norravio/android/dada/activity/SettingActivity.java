/*
 * Hosts a SettingFragment under the "me" settings title and is launched for result with
 * REQUEST_CODE_SETTING so the caller can react when it closes.
 */
package norravio.android.dada.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import norravio.android.dada.R;
import norravio.android.dada.fragment.SettingFragment;
import norravio.android.dada.manager.SubjectManager;

public class SettingActivity extends BaseFragmentActivity {

    public static final int REQUEST_CODE_SETTING = 0x06;

    /**
     * Does nothing when the user is not logged in, so the caller gets no result for this request
     * code.
     */
    public static void start(Activity activity) {
        if (!SubjectManager.getInstance().isLoggedIn()) {
            return;
        }
        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE_SETTING);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.setting_me);
    }

    @Override
    public Fragment createFragment() {
        return SettingFragment.newInstance();
    }
}
