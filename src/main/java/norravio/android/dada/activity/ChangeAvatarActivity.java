/*
 * Opens the avatar-change screen: start launches this activity from any Context, and
 * createFragment hands a new ChangeAvatarFragment to BaseFragmentActivity to show.
 */
package norravio.android.dada.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import norravio.android.dada.fragment.ChangeAvatarFragment;

public class ChangeAvatarActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, ChangeAvatarActivity.class));
    }

    @Override
    public Fragment createFragment() {
        return new ChangeAvatarFragment();
    }
}
