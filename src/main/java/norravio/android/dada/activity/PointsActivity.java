/*
 * Opens the points screen as a fragment-host activity, titled from a string resource, whose
 * content is a new PointsFragment. It starts from any Context and carries no extras.
 */
package norravio.android.dada.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import norravio.android.dada.R;
import norravio.android.dada.fragment.PointsFragment;

public class PointsActivity extends BaseFragmentActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, PointsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.points_title);
    }

    @Override
    public Fragment createFragment() {
        return PointsFragment.newInstance();
    }
}
