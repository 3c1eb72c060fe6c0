/*
 * Hosts the help screen by handing its title and a new HelpFragment to BaseFragmentActivity, which
 * builds the page from them.
 */
package norravio.android.dada.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import norravio.android.dada.R;
import norravio.android.dada.fragment.HelpFragment;

public class MoreHelpActivity extends BaseFragmentActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, MoreHelpActivity.class));
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.setting_more_help);
    }

    @Override
    public Fragment createFragment() {
        // A new fragment instance is made on each call, so it keeps no state from earlier
        // instances.
        return HelpFragment.newInstance();
    }
}
