/*
 * Template for screens made of a common title bar plus one fragment. onCreate calls the
 * overridable hooks in a fixed order: initExtras, isValidState, the title-bar choices,
 * showBackButton, getTitleText, and last createFragment, whose result fills fragment_container. A
 * subclass that needs data inside those hooks must have it ready before it calls super.onCreate.
 */
package norravio.android.dada.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bytedance.applog.tracker.Tracker;

import norravio.android.dada.R;

public abstract class BaseFragmentActivity extends BaseActivity {
    private TextView titleView;
    private ImageView rightMenuButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment);
        // Receives the saved-state Bundle despite the parameter name. It runs before validation so
        // that a subclass can load what isValidState checks.
        initExtras(savedInstanceState);
        if (!isValidState()) {
            // Returning here leaves titleView and rightMenuButton null and creates no fragment.
            finish();
            return;
        }

        // Hiding takes precedence: when both hooks return true, the bar is hidden and the colour
        // choice is ignored.
        if (shouldHideTitleBar()) {
            findViewById(R.id.common_title_bar).setVisibility(View.GONE);
        } else if (shouldColorTitleBar()) {
            findViewById(R.id.common_title_bar).setBackgroundColor(
                    ContextCompat.getColor(this, R.color.base_background));
            findViewById(R.id.title_line).setVisibility(View.GONE);
        }

        if (showBackButton()) {
            ImageView backView = findViewById(R.id.iv_back);
            backView.setImageResource(R.drawable.icon_arrow_left);
            backView.setOnClickListener(v -> {
                Tracker.onClick(v);
                BaseFragmentActivity.this.onBackPressed();
            });
        }

        titleView = findViewById(R.id.common_title);
        titleView.setText(getTitleText());

        rightMenuButton = findViewById(R.id.common_right_menu);

        // replace discards any fragment restored into the container, so after recreation the
        // screen uses a fresh createFragment result. commitAllowingStateLoss avoids an exception
        // if state was already saved, at the cost of the commit possibly being lost.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, createFragment())
                .commitAllowingStateLoss();
    }

    protected void setTitle(String title) {
        // The views are assigned only late in onCreate, so setter calls made earlier, or after an
        // invalid state, do nothing instead of failing.
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
    }

    protected void hideRightMenu() {
        if (rightMenuButton == null) {
            return;
        }
        rightMenuButton.setVisibility(View.GONE);
    }

    protected void setRightMenuIcon(int iconRes) {
        if (rightMenuButton == null) {
            return;
        }
        rightMenuButton.setImageResource(iconRes);
    }

    protected void setRightMenuColor(int colorRes) {
        if (rightMenuButton == null) {
            return;
        }
        rightMenuButton.setColorFilter(ContextCompat.getColor(this, colorRes));
    }

    protected void setRightMenuListener(View.OnClickListener listener) {
        if (rightMenuButton == null) {
            return;
        }
        rightMenuButton.setOnClickListener(listener);
    }

    protected void initExtras(Bundle intent) {

    }

    protected boolean shouldColorTitleBar() {
        return false;
    }

    protected boolean showBackButton() {
        return true;
    }

    protected boolean isValidState() {
        return true;
    }

    protected boolean shouldHideTitleBar() {
        return false;
    }

    public abstract Fragment createFragment();

    protected String getTitleText() {
        return "";
    }
}
