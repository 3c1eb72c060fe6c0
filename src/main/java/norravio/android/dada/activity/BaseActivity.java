/*
 * Base for the app's activities. It records each created activity in a static list so that all of
 * them can be finished together, and it offers status-bar colour helpers. It also pins the font
 * scale to 1, so text ignores the system font-size setting.
 */
package norravio.android.dada.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedList;
import java.util.List;

import norravio.android.dada.utils.DisplayUtils;

import qiu.niorgai.StatusBarCompat;

public class BaseActivity extends AppCompatActivity {
    /**
     * The list is shared across all instances. Entries are added in onCreate and removed in
     * onDestroy, so it holds only activities that have not yet been destroyed.
     */
    private static final List<Activity> activities = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activities.remove(this);
    }

    /**
     * 结束所有 activity
     */
    public static void finishAllActivities() {
        for (Activity activity : activities) {
            DisplayUtils.finishActivity(activity);
        }

        // Clearing after the loop drops the references even for activities whose onDestroy has not
        // run yet.
        activities.clear();
    }

    public void setLightStatusBar() {
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        StatusBarCompat.changeToLightStatusBar(this);
    }

    public void setDarkStatusBar() {
        StatusBarCompat.setStatusBarColor(this, Color.BLACK);
        StatusBarCompat.cancelLightStatusBar(this);
    }

    public void setTranslucentStatusBar() {
        StatusBarCompat.translucentStatusBar(this);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();

        Configuration configuration = resources.getConfiguration();
        // The configuration is rewritten only when the scale differs. For example, a system scale
        // of 1.3 is reset to 1 once, and later calls skip the update.
        if (configuration.fontScale != 1) {
            configuration.fontScale = 1;
            resources.updateConfiguration(
                    configuration,
                    resources.getDisplayMetrics()
            );
        }

        return resources;
    }
}
