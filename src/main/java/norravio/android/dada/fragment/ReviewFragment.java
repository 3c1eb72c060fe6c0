/*
 * Hosts the review screen: two pager tabs, each a ReviewListFragment of knowledge or
 * wrong-question items, plus a subject switcher and a desktop-widget button. A one-time spotlight
 * guide points at the widget button when SubjectManager says it is needed. The lifecycle callbacks
 * share startTime and resumed to time visible spans. onPause and onHiddenChanged each report the
 * elapsed span through reportUsage, and onResume also refreshes the shown subject name.
 */
package norravio.android.dada.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.tracker.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.Target;
import com.takusemba.spotlight.shape.Circle;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.activity.SubjectListActivity;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.EventTracker;

public class ReviewFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private long startTime;
    private TextView subjectText;
    /**
     * True while the page counts as visible. It starts true and is cleared after each report, so a
     * pause that follows a hide does not report the same span twice.
     */
    private boolean resumed = true;

    public static ReviewFragment newInstance() {
        ReviewFragment fragment = new ReviewFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_review_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.review_tab_knowledge));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.review_tab_wrong_question));

        viewPager = view.findViewById(R.id.viewPage);
        setupViewPager();

        subjectText = view.findViewById(R.id.switch_subject);
        subjectText.setOnClickListener(this::onSwitchSubjectClick);
        ImageView addWidgetBtn = view.findViewById(R.id.add_desktop_widget);
        addWidgetBtn.setOnClickListener(this::onAddWidgetClick);

        // The guide is marked shown before the delayed task runs, so it is offered once even if
        // that task never fires. The 100 ms delay reads the button's window position later than
        // this callback does.
        if (SubjectManager.getInstance().isDesktopGuideNeeded()) {
            SubjectManager.getInstance().markDesktopGuideShown();
            addWidgetBtn.postDelayed(() -> showDesktopGuide(addWidgetBtn), 100);
        }
    }

    private void onSwitchSubjectClick(View view) {
        Tracker.onClick(view);
        SubjectListActivity.start(requireActivity());
    }

    private void onAddWidgetClick(View view) {
        Tracker.onClick(view);
        DesktopWidgetDialogFragment.show(requireActivity());
    }

    private void showDesktopGuide(ImageView anchor) {
        buildGuideOverlay(anchor);
    }

    // Highlights the anchor and places the guide overlay next to it.
    private void buildGuideOverlay(View anchor) {
        View layout = LayoutInflater.from(anchor.getContext())
                .inflate(R.layout.guide_desktop_overlay_layout, null);

        int[] anchorLocation = new int[2];
        // The coordinates are relative to the window, and the y value becomes the flag's top
        // margin.
        anchor.getLocationInWindow(anchorLocation);

        View flag = layout.findViewById(R.id.anchor);
        ViewGroup.MarginLayoutParams flagLayoutParams = (ViewGroup.MarginLayoutParams) flag.getLayoutParams();
        flagLayoutParams.topMargin = anchorLocation[1];
        // The right margin is the space to the right of the anchor less 50dp, clamped at zero. On
        // a 1080 px screen with the anchor at x 980 and 50dp equal to 150 px, 1080 - 980 - 150 =
        // -50, so the margin becomes 0.
        flagLayoutParams.rightMargin = Math.max(0,
                DisplayUtils.getScreenWidth() - anchorLocation[0] - DisplayUtils.dp2px(App.getContext(), 50.0F));
        flag.setLayoutParams(flagLayoutParams);

        Target target = new Target.Builder()
                .setAnchor(anchor)
                .setShape(new Circle(DisplayUtils.dp2px(App.getContext(), 25.0F), 0))
                .setOverlay(layout)
                .build();

        Spotlight spotlight = new Spotlight.Builder(requireActivity())
                .setTargets(target)
                .setBackgroundColorRes(R.color.guideBackground)
                .setDuration(0)
                .build();
        spotlight.start();

        View tryBtn = layout.findViewById(R.id.btn_try);
        // Only the overlay's try button ends the guide, and the listener captures the spotlight
        // instance just started.
        tryBtn.setOnClickListener(view -> {
            onGuideDismissed(spotlight, view);
        });
    }

    private static void onGuideDismissed(Spotlight spotlight, View view) {
        Tracker.onClick(view);
        spotlight.finish();
    }

    private void setupViewPager() {
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the knowledge list. Every other position, which is only 1 given
                // the count of 2, is the wrong-question list.
                if (position == 0) {
                    return ReviewListFragment.newInstance(ReviewListFragment.TYPE_KNOWLEDGE);
                }

                return ReviewListFragment.newInstance(ReviewListFragment.TYPE_QUESTION);
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // setupWithViewPager rebuilds the tabs from the adapter, which supplies no page titles, so
        // the titles are set again below. getTabAt(0) and getTabAt(1) rely on the count of 2.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.getTabAt(0).setText(R.string.review_tab_knowledge);
        tabLayout.getTabAt(1).setText(R.string.review_tab_wrong_question);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        startTime = System.currentTimeMillis();
        refreshSubjectName();
    }

    @Override
    public void onPause() {
        super.onPause();
        reportUsage();
        resumed = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            reportUsage();
            resumed = false;
        } else {
            startTime = System.currentTimeMillis();
            resumed = true;
        }
    }

    // Reports the seconds spent on this page, ignoring spans of a day or more.
    private void reportUsage() {
        // Example: a start of 10,000 ms and a current time of 75,500 ms give 65 s. A span under
        // one second yields 0 and is skipped. startTime is reset before the check, so the next
        // span starts now either way.
        int s = (int) ((System.currentTimeMillis() - startTime) / 1000);
        startTime = System.currentTimeMillis();
        if (resumed) {
            if (s > 0 && s < 24 * 3600) {
                EventTracker.logIntEvent(s);
            }
        }
    }

    private void refreshSubjectName() {
        if (subjectText == null) {
            return;
        }
        SubjectModel subject = SubjectManager.getInstance().getCurrentSubject();
        if (subject == null) {
            subjectText.setText(R.string.remind_please_select_subject);
        } else {
            subjectText.setText(subject.subjectName);
        }
    }
}
