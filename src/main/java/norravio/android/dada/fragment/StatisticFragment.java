/*
 * Statistics screen showing the current subject and its progress, points, daily figures, two
 * charts and an optional activity banner. onViewCreated only binds views and click handlers and
 * requests the banner once. All other data is loaded in onResume, so it is fetched again each time
 * the screen returns to the foreground. Each chart calls back through setChartCallback, and
 * onResume reloads both with isSecondTabSelected as the monthly flag: 30 days as a line chart or 7
 * days as a bar chart. Most result callbacks drop the update when the data is null or an error is
 * set.
 */
package norravio.android.dada.fragment;

import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bytedance.applog.tracker.Tracker;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.activity.ActivitiesH5Activity;
import norravio.android.dada.activity.PointsActivity;
import norravio.android.dada.activity.SubjectListActivity;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.StartupBannerHelper;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.model.DailyStatisticModel;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.model.activities.ActivityBanner;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.ImageLoader;
import norravio.android.dada.utils.StringDecoder;
import norravio.android.dada.widget.ChartView;
import norravio.android.dada.widget.bubble.BubbleTips;

public class StatisticFragment extends BaseFragment {

    private TextView subjectProgressLabel;
    private ProgressBar subjectProgressBar;
    private ImageView thumbnailView;
    private ChartView knowledgeChartView;
    private ChartView durationChartView;

    private TextView dailyKnowledgeNumView;
    private TextView dailyBestMatchScoreView;
    private TextView dailyLearnDurationView;
    private TextView dailyTotalDurationView;
    private TextView pointsView;
    private TextView subjectNameView;

    public static StatisticFragment newInstance() {
        return new StatisticFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        subjectProgressLabel = view.findViewById(R.id.label_subject_progress);
        subjectProgressBar = view.findViewById(R.id.subject_progress);
        thumbnailView = view.findViewById(R.id.thumbnail);

        knowledgeChartView = view.findViewById(R.id.knowledge_chart_view);
        // The callback receives the chart and whether the monthly tab is selected, and goes to the
        // same loader that onResume uses.
        knowledgeChartView.setChartCallback((chartView, showMonthlyChart) -> loadKnowledgeChart(chartView, showMonthlyChart));

        durationChartView = view.findViewById(R.id.duration_chart_view);
        durationChartView.setChartCallback((chartView, showMonthlyChart) -> loadDurationChart(chartView, showMonthlyChart));

        dailyKnowledgeNumView = view.findViewById(R.id.dailyKnowledgeNum);
        dailyBestMatchScoreView = view.findViewById(R.id.dailyBestMatchScore);
        dailyLearnDurationView = view.findViewById(R.id.dailyLearnDuration);
        dailyTotalDurationView = view.findViewById(R.id.dailyTotalLearnDuration);
        pointsView = view.findViewById(R.id.points);
        subjectNameView = view.findViewById(R.id.subject_name);

        view.findViewById(R.id.show_calendar_setting)
                .setOnClickListener(v -> onCalendarSettingClick(v));

        TextView introPoints = view.findViewById(R.id.introduce_points);
        introPoints.setOnClickListener(v -> onPointsIntroduceClick(introPoints, v));

        View subjectContainer = view.findViewById(R.id.subject_container);
        subjectContainer.setOnClickListener(v -> onSubjectContainerClick(v));

        View goldContainer = view.findViewById(R.id.gold_container);
        goldContainer.setOnClickListener(v -> onGoldContainerClick(v));

        // The banner is requested only once per view; its image view stays hidden unless a banner
        // arrives.
        StartupBannerHelper.loadBannerAlt((banner, e) -> onActivityBannerLoaded(view, banner, e));
    }

    private void onCalendarSettingClick(View v) {
        Tracker.onClick(v);
        CalendarRemindDialog.showWithRemind(requireActivity(), false);
    }

    private void onPointsIntroduceClick(TextView introPoints, View v) {
        Tracker.onClick(v);
        // The bubble is 168 dp wide and the arrow sits at half that width, which centres it on the
        // bubble.
        int maxWidth = DisplayUtils.dp2px(App.getContext(), 168.0F);
        int currentOffset = maxWidth / 2;
        BubbleTips.show(introPoints, getString(R.string.points_introduce), Gravity.BOTTOM, maxWidth, currentOffset);
    }

    private void onSubjectContainerClick(View v) {
        Tracker.onClick(v);
        SubjectListActivity.start(requireActivity());
    }

    private void onGoldContainerClick(View v) {
        Tracker.onClick(v);
        openPointsPage();
    }

    /**
     * A null banner leaves the banner view hidden. Otherwise the click listener captures this
     * banner, so a tap opens the page with its title and URL.
     */
    private void onActivityBannerLoaded(View view, ActivityBanner banner, Exception e) {
        if (banner == null) {
            return;
        }
        RoundedImageView activityBanner = view.findViewById(R.id.activity_banner);
        ImageLoader.loadImage(activityBanner, banner.bannerRectangleImagePath);
        activityBanner.setVisibility(View.VISIBLE);

        view.findViewById(R.id.activity_banner).setOnClickListener(v -> onActivityBannerClick(banner, v));
    }

    private void onActivityBannerClick(ActivityBanner banner, View v) {
        Tracker.onClick(v);
        ActivitiesH5Activity.start(requireActivity(), banner.activityPageTitle, banner.activityPageUrl);
    }

    private void loadKnowledgeChart(ChartView chartView, boolean showMonthlyChart) {
        // The monthly view covers 30 days and the weekly view 7; the same flag later chooses line
        // data or bar data.
        int dateDuration = showMonthlyChart ? 30 : 7;
        ManagerProvider.getStatisticManager()
                .loadKnowledgeStatistics(dateDuration, (data, e) -> onKnowledgeChartLoaded(showMonthlyChart, chartView, data, e));
    }

    /**
     * Being static, this never touches the fragment; the callback captures only the flag and the
     * chart. A null list or an error leaves the chart showing its previous data.
     */
    private static void onKnowledgeChartLoaded(boolean showMonthlyChart, ChartView chartView, List data, Exception e) {
        if (data == null || e != null) {
            return;
        }
        // The flag is the one captured when the request was made, so a result that arrives after a
        // tab switch is still drawn in the form it was requested for.
        if (showMonthlyChart) {
            chartView.setLineData(data);
        } else {
            chartView.setBarChart(data);
        }
    }

    /**
     * Same as loadKnowledgeChart but for learning duration; onResume passes the field of the same
     * name.
     */
    private void loadDurationChart(ChartView durationChartView, boolean showMonthlyChart) {
        int dateDuration = showMonthlyChart ? 30 : 7;
        ManagerProvider.getStatisticManager()
                .loadDurationStatistics(dateDuration, (data, e) -> onDurationChartLoaded(showMonthlyChart, durationChartView, data, e));
    }

    private static void onDurationChartLoaded(boolean showMonthlyChart, ChartView durationChartView, List data, Exception e) {
        if (data == null || e != null) {
            return;
        }
        if (showMonthlyChart) {
            durationChartView.setLineData(data);
        } else {
            durationChartView.setBarChart(data);
        }
    }

    private void loadDailyStatistic() {
        ManagerProvider.getStatisticManager()
                .loadDailyStatistic((data, e) -> onDailyStatisticLoaded(data, e));
    }

    /**
     * Skips the update once the fragment has no context, since the result can arrive after the
     * user has left. The best match score is cut to an int, so 87.9 is shown as 87.
     */
    private void onDailyStatisticLoaded(DailyStatisticModel data, Exception e) {
        if (data == null || e != null) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        dailyKnowledgeNumView.setText(String.valueOf(data.dailyLearnKnowledgeNum));
        dailyBestMatchScoreView.setText(String.valueOf((int) data.dailyBestMatchScore));
        dailyLearnDurationView.setText(String.valueOf(data.formatDailyLearnDuration2Minute()));
        dailyTotalDurationView.setText(String.valueOf(data.formatTotalLearnDuration2Minute()));
    }

    private void fetchTotalPoints() {
        ManagerProvider.getStatisticManager().fetchTotalPoints((data, e) -> onPointsLoaded(data, e));
    }

    /**
     * On an error the points are shown as 0 instead of keeping the previous value.
     */
    private void onPointsLoaded(Integer data, Exception e) {
        if (e != null) {
            pointsView.setText(String.valueOf(0));
            return;
        }
        pointsView.setText(String.valueOf(data));
    }

    private void openPointsPage() {
        PointsActivity.start(requireActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_statistic_layout;
    }

    @Override
    public void onResume() {
        // Refreshes the subject info, points, daily figures and both charts; none of the five
        // requests depends on another's result.
        super.onResume();
        refreshSubjectInfo();
        fetchTotalPoints();
        loadDailyStatistic();
        loadKnowledgeChart(knowledgeChartView, knowledgeChartView.isSecondTabSelected());
        loadDurationChart(durationChartView, durationChartView.isSecondTabSelected());
    }

    private void refreshSubjectInfo() {
        // With no current subject, shows the add-subject icon and a prompt in the normal label
        // colour and skips the progress request, so the progress bar and label keep their earlier
        // values.
        SubjectModel subject = SubjectManager.getInstance().getCurrentSubject();

        if (subject == null) {
            thumbnailView.setImageResource(R.drawable.icon_add_subject);
            subjectNameView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.text_label_normal));
            subjectNameView.setText(R.string.remind_please_select_subject);
            return;
        }
        subjectNameView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.text_highlight_6));
        subjectNameView.setText(subject.subjectName);

        ImageLoader.loadImage(thumbnailView, subject.thumbnail);

        ManagerProvider.getSubjectService().loadLearnProgress(subject.subjectId, (data, e) -> onSubjectProgressLoaded(data, e));
    }

    /**
     * Checks first for a detached fragment or an unbound view. On failure the bar is reset to 0 of
     * 0 but the label text is left unchanged. first is used as the progress and second as the
     * maximum: a Pair of 12 and 40 sets max 40 and progress 12, and both numbers are formatted
     * into the label.
     */
    private void onSubjectProgressLoaded(Pair data, Exception e) {
        if (getContext() == null || subjectProgressBar == null) {
            return;
        }
        if (data == null || e != null) {
            subjectProgressBar.setMax(0);
            subjectProgressBar.setProgress(0);
            return;
        }
        subjectProgressBar.setMax((Integer) data.second);
        subjectProgressBar.setProgress((Integer) data.first);
        subjectProgressLabel.setText(String.format(StringDecoder.decode(""), data.first, data.second));
    }
}
