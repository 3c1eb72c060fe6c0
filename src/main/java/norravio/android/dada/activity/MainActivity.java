/*
 * Hosts the app's three-tab home screen, where a bottom bar of label and icon pairs switches
 * between fragments that are added once under string tags and afterwards only hidden and shown.
 * onCreate first binds the bar and shows the restored or default tab. It then requests the server
 * config so it can check for a client update, and finally acts on a launch action carried in the
 * intent extras. The selectedIndex field is shared by selectTab and onSaveInstanceState so the
 * current tab index survives recreation. A two-press back exit, a feedback check on resume and a
 * calendar reminder after the subject list returns complete the flow.
 */
package norravio.android.dada.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.applog.tracker.Tracker;

import java.util.Arrays;
import java.util.List;

import norravio.android.dada.R;
import norravio.android.dada.fragment.CalendarRemindDialog;
import norravio.android.dada.fragment.HomeFragment;
import norravio.android.dada.fragment.QuickFeedbackDialogFragment;
import norravio.android.dada.fragment.ReviewFragment;
import norravio.android.dada.fragment.StatisticFragment;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.model.api.ServerConfig;
import norravio.android.dada.model.couchdb.Statistic;
import norravio.android.dada.utils.AbConfigUtils;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.EventTracker;
import norravio.android.dada.utils.InvitationCodeDetector;
import norravio.android.dada.utils.ToastUtils;
import norravio.android.dada.utils.WidgetPinner;
import norravio.android.dada.widget.record.WavePathRenderer;

public class MainActivity extends BaseActivity {
    private static final String PREF_KEY = Statistic.decodeXorText("");
    private static final String EXTRA_KEY = WavePathRenderer.decodeString("");
    private static final String STATE_KEY = Statistic.decodeXorText("");

    /**
     * Uses a plain intent with no extras, so handleIntent finds no action and returns without
     * opening anything.
     */
    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, MainActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * Parallel arrays indexed by tab position 0 to 2: bindViews fills every one and selectTab
     * reads every one, so a new tab needs an entry in each array, a click listener and a case in
     * selectTab.
     */
    private final int[] unselectedIcons = new int[3];
    private final int[] selectedIcons = new int[3];
    private final String[] titles = new String[3];
    private final TextView[] labels = new TextView[3];
    private final ImageView[] icons = new ImageView[3];
    /**
     * -1 means no tab is shown yet; selectTab swaps fragments only when the requested position
     * differs, so starting at -1 makes the first selectTab(0) actually show a fragment.
     */
    private int selectedIndex = -1;

    /**
     * hideAllFragments walks these tags to hide each fragment already attached before another one
     * is shown.
     */
    private final List<String> fragmentTags = Arrays.asList(
            WavePathRenderer.decodeString(""),
            Statistic.decodeXorText(""),
            WavePathRenderer.decodeString("")
    );

    private final String statisticsTag = Statistic.decodeXorText("");
    private final String bookTag = WavePathRenderer.decodeString("");

    /**
     * Set by the first back press and cleared two seconds later by resetExitFlag; only a second
     * press while it is still true leaves the screen.
     */
    private boolean exitPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Navigation is set up before handleIntent, so a tab is already showing underneath any
        // screen the launch action opens on top.
        initNavigation(savedInstanceState);
        // The callback runs when the request completes; a null config is ignored and the exception
        // is never used.
        ManagerProvider.getConfigService().fetchServerConfig((s, e) -> onServerConfigLoaded(s, e));
        handleIntent(savedInstanceState);

        WidgetPinner.pinWidget(false);
    }

    private void onServerConfigLoaded(ServerConfig s, Exception e) {
        if (s != null) {
            DisplayUtils.checkClientUpdate(this, s.android_client, true);
        }
    }

    /**
     * Turns a launch action extra into navigation. It returns early when there is no intent or the
     * action is empty, and also when the restored bundle holds the true flag it looks up.
     * Otherwise it logs an event and opens either the subject list or a quick review, depending on
     * which action matches.
     */
    private void handleIntent(Bundle saved) {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String action = intent.getStringExtra(Statistic.decodeXorText(""));
        if (TextUtils.isEmpty(action)) {
            return;
        }
        intent.removeExtra(WavePathRenderer.decodeString(""));
        if (saved != null && saved.getBoolean(Statistic.decodeXorText(""), false)) {
            return;
        }
        // Logged once for every action that passes the checks above, before either branch is
        // tried.
        EventTracker.logBareEvent();
        if (WavePathRenderer.decodeString("").equals(action)) {
            SubjectListActivity.start(this);
            return;
        }
        if (Statistic.decodeXorText("").equals(action)) {
            String key = intent.getStringExtra(WavePathRenderer.decodeString(""));
            String id = intent.getStringExtra(Statistic.decodeXorText(""));
            // Both the key and the id must be non-empty, or nothing opens; the review is started
            // as type 2, which QuickReviewActivity titles as knowledge and shows without a delete
            // button, with page index -1.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(id)) {
                boolean showNotes = intent.getBooleanExtra(WavePathRenderer.decodeString(""), false);
                QuickReviewActivity.start(this,
                        2,
                        id, key, -1, showNotes);
            }
        }
    }

    /**
     * Views must be bound before selectTab, because selectTab writes into the label and icon
     * arrays; a missing saved index reads as -1 and falls back to tab 0.
     */
    private void initNavigation(Bundle saved) {
        bindViews();
        if (saved != null) {
            selectedIndex = saved.getInt(Statistic.decodeXorText(""), -1);
        }
        selectTab((selectedIndex > -1)
                ? selectedIndex
                : 0);
        findViewById(R.id.nav_menu_home)
                .setOnClickListener(this::onHomeClick);
        findViewById(R.id.nav_menu_book)
                .setOnClickListener(this::onBookClick);
        findViewById(R.id.nav_menu_statistics)
                .setOnClickListener(this::onStatisticsClick);
    }

    /**
     * Each tab click reports the view to the analytics tracker and then selects; clicking the
     * current tab only repaints the bar.
     */
    private void onHomeClick(View v) {
        Tracker.onClick(v);
        selectTab(0);
    }

    private void onBookClick(View v) {
        Tracker.onClick(v);
        selectTab(1);
    }

    private void onStatisticsClick(View v) {
        Tracker.onClick(v);
        selectTab(2);
    }

    private void bindViews() {
        labels[0] = findViewById(R.id.nav_menu_home_text);
        labels[1] = findViewById(R.id.nav_menu_book_text);
        labels[2] = findViewById(R.id.nav_menu_statistics_text);

        icons[0] = findViewById(R.id.nav_menu_home_img);
        icons[1] = findViewById(R.id.nav_menu_book_img);
        icons[2] = findViewById(R.id.nav_menu_statistics_img);

        titles[0] = getString(R.string.menu_home);
        titles[1] = getString(R.string.menu_book);
        titles[2] = getString(R.string.menu_statistics);

        unselectedIcons[0] = R.drawable.icon_home_match;
        unselectedIcons[1] = R.drawable.icon_home_book;
        unselectedIcons[2] = R.drawable.icon_home_statistics;

        selectedIcons[0] = R.drawable.icon_home_match_select;
        selectedIcons[1] = R.drawable.icon_home_book_select;
        selectedIcons[2] = R.drawable.icon_home_statistics_select;
    }

    /**
     * Repaints every label and icon on each call, highlighting only the given position, but swaps
     * fragments only when the position changes; positions outside 0..2 are ignored. Example: going
     * from 0 to 1 gives tab 1 its selected icon and highlight colour, returns tabs 0 and 2 to
     * normal, sets selectedIndex to 1 and shows the tab 1 fragment.
     */
    public void selectTab(int position) {
        if (position < 0 || position >= labels.length) {
            return;
        }

        int selectedColor = ContextCompat.getColor(this, R.color.text_highlight_3);
        int normalColor = ContextCompat.getColor(this, R.color.text_label_normal);

        for (int i = 0; i < labels.length; i++) {
            labels[i].setText(titles[i]);
            if (i == position) {
                icons[i].setImageResource(selectedIcons[i]);
                labels[i].setTextColor(selectedColor);
            } else {
                icons[i].setImageResource(unselectedIcons[i]);
                labels[i].setTextColor(normalColor);
            }
        }

        if (selectedIndex != position) {
            selectedIndex = position;
            switch (position) {
                case 0:
                    showFragment(Statistic.decodeXorText(""));
                    break;
                case 1:
                    showFragment(WavePathRenderer.decodeString(""));
                    break;
                case 2:
                    showFragment(Statistic.decodeXorText(""));
                    break;
            }
        }
    }

    /**
     * Hides everything in its own committed transaction first, then adds the fragment under its
     * tag only on first use and shows it; an unknown tag yields null and leaves all fragments
     * hidden.
     */
    private void showFragment(String fragmentId) {
        hideAllFragments();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment f = findOrCreateFragment(fragmentId);
        if (f == null) {
            return;
        }
        // Adding a fragment that is already attached would throw, so the tag lookup decides
        // whether add is needed before show.
        if (manager.findFragmentByTag(fragmentId) == null) {
            transaction.add(R.id.home_container, f, fragmentId);
        }
        transaction.show(f);
        transaction.commit();
    }

    /**
     * Returns the fragment already attached under the tag, or builds a new one for one of three
     * known tags; any other tag gives null.
     */
    @Nullable
    private Fragment findOrCreateFragment(String fragmentId) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment f = manager.findFragmentByTag(fragmentId);
        if (f != null) {
            return f;
        }
        if (WavePathRenderer.decodeString("").equals(fragmentId)) {
            f = new HomeFragment();
        } else if (Statistic.decodeXorText("").equals(fragmentId)) {
            f = ReviewFragment.newInstance();
        } else if (WavePathRenderer.decodeString("").equals(fragmentId)) {
            f = StatisticFragment.newInstance();
        }
        return f;
    }

    /**
     * Tags with no attached fragment are skipped, so this is harmless before the first fragment
     * has been added.
     */
    private void hideAllFragments() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (String fragmentId : fragmentTags) {
            Fragment f = manager.findFragmentByTag(fragmentId);
            if (f == null) {
                continue;
            }
            transaction.hide(f);
        }
        transaction.commit();
    }

    /**
     * Runs on every resume: it schedules invitation code detection and shows a pending feedback
     * dialog, clearing the pending key first so the next resume does not show it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        InvitationCodeDetector.getInstance().scheduleDetect(this);
        String key = SubjectManager.getInstance().getPendingFeedback();
        if (!TextUtils.isEmpty(key)) {
            SubjectManager.getInstance().setPendingFeedback(null);
            QuickFeedbackDialogFragment.showForType(getSupportFragmentManager(), key);
        }
    }

    /**
     * Stores the tab index and a true flag; handleIntent looks the flag up in the restored bundle
     * and skips the launch action when it is set.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(WavePathRenderer.decodeString(""), selectedIndex);
        outState.putBoolean(Statistic.decodeXorText(""), true);
    }

    /**
     * The super call is made only on the second press, which is why the missing-super lint check
     * is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        if (exitPending) {
            super.onBackPressed();
            return;
        }

        exitPending = true;
        ToastUtils.showToast(R.string.leave_app);

        // The handler is created on the UI thread, so resetExitFlag runs there after 2000 ms.
        new Handler().postDelayed(this::resetExitFlag, 2000L);
    }

    private void resetExitFlag() {
        exitPending = false;
    }

    /**
     * Shows the calendar reminder only after the subject list returns RESULT_OK, the A/B flag is
     * on and the manager reports the reminder is due; it is marked shown before display so later
     * results skip it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SubjectListActivity.REQUEST_CODE
                && resultCode == RESULT_OK
                && AbConfigUtils.isAbTestEnabled()
                && SubjectManager.getInstance().shouldShowCalendarRemind()) {
            SubjectManager.getInstance().markCalendarRemindShown();
            CalendarRemindDialog.show(this);
        }
    }
}
