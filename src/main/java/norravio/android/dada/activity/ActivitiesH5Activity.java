/*
 * Hosts a web-page fragment whose title and URL are passed by start(), and overlays a
 * reward-points strip on the shared title-bar layout. The points text is filled in asynchronously
 * from the statistic manager, and the strip's button opens the cash-rewards page.
 */
package norravio.android.dada.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bytedance.applog.tracker.Tracker;

import norravio.android.dada.R;
import norravio.android.dada.fragment.H5Fragment;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.model.onelogin.OneLoginAccessModel;
import norravio.android.dada.utils.AltConfigStrings;

public class ActivitiesH5Activity extends BaseFragmentActivity {

    /**
     * The title and URL are stored under the same decoded keys that getTitleText and
     * createFragment read back, so a change to a key must be made in all three places.
     */
    public static void start(Context context, String title, String url) {
        Intent starter = new Intent(context, ActivitiesH5Activity.class);
        starter.putExtra(AltConfigStrings.decode(""), title);
        starter.putExtra(OneLoginAccessModel.decode(""), url);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // super.onCreate has already set the base layout, so inflating into android.R.id.content
        // adds the strip beside it instead of replacing it.
        final ViewGroup contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        getLayoutInflater().inflate(R.layout.partial_reward_points, contentView);
        final TextView tvCurrentPoints = findViewById(R.id.tv_current_points);
        ManagerProvider.getStatisticManager().fetchTotalPoints((result, error) -> {
            // The callback can arrive after the activity is gone, and skipping it then avoids
            // touching the views of a destroyed activity. The error argument is not checked, so
            // result is shown as it arrives.
            if (isDestroyed()) {
                return;
            }
            tvCurrentPoints.setText(getString(R.string.current_have_points, String.valueOf(result)));
        });

        final View btnBack = findViewById(R.id.btn_reward_points);
        btnBack.setOnClickListener(v -> {
            Tracker.onClick(v);
            H5Activity.openCashRewards(ActivitiesH5Activity.this);
        });
    }

    @Override
    protected String getTitleText() {
        return getIntent().getStringExtra(AltConfigStrings.decode(""));
    }

    @Override
    public Fragment createFragment() {
        return H5Fragment.newInstance(getIntent().getStringExtra(OneLoginAccessModel.decode("")), getIntent().getStringExtra(AltConfigStrings.decode("")));
    }
}
