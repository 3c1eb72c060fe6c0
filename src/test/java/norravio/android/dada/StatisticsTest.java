/*
 * Checks learning statistics from storage to screen: the daily figures and month chart of the
 * statistics fragment, day boundaries at local midnight, the paged points history and the
 * calendar-reminder permission flow. Records are saved through the statistic manager or written
 * straight into the user database. Most tests put StatisticFragment into MainActivity's home
 * container with commitNow so its views exist at once. They then wait for the figures it loads.
 */
package norravio.android.dada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import norravio.android.dada.activity.MainActivity;
import norravio.android.dada.activity.PointsActivity;
import norravio.android.dada.adapter.PointsAdapter;
import norravio.android.dada.document.UserDatabase;
import norravio.android.dada.fragment.CommonDialogFragment;
import norravio.android.dada.fragment.StatisticFragment;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.model.DailyStatisticModel;
import norravio.android.dada.model.point.PointsModel;
import norravio.android.dada.widget.ChartView;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Before
    public void loggedIn() {
        LoginTest.bootLoggedIn();
    }

    @Test
    public void theStatisticsTabShowsTodaysLearningAndTheMonthChart() {
        List<Boolean> saved = new ArrayList<>();
        // Two records: 2 knowledge items with a score of 80, then 600 of duration with no items;
        // saved counts the callbacks, so the wait ends once both have answered.
        ManagerProvider.getStatisticManager().saveLearnRecord(2, 0, 80.0, (ok, e) -> saved.add(ok));
        ManagerProvider.getStatisticManager().saveLearnRecord(0, 600, 0.0, (ok, e) -> saved.add(ok));
        Device.waitUntil(() -> saved.size() == 2);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_container, StatisticFragment.newInstance()).commitNow();
        // Waiting on the knowledge count makes sure loading has finished before the other figures
        // are read; the 600 from the second record shows as 10 in both duration fields.
        Device.waitUntil(() -> "2".equals(((TextView) main.findViewById(R.id.dailyKnowledgeNum)).getText().toString()));
        assertEquals("80", ((TextView) main.findViewById(R.id.dailyBestMatchScore)).getText().toString());
        assertEquals("10", ((TextView) main.findViewById(R.id.dailyLearnDuration)).getText().toString());
        assertEquals("10", ((TextView) main.findViewById(R.id.dailyTotalLearnDuration)).getText().toString());

        ChartView knowledgeChart = main.findViewById(R.id.knowledge_chart_view);
        ((TabLayout) knowledgeChart.findViewById(R.id.switch_section)).getTabAt(1).select();
        LineChart month = knowledgeChart.findViewById(R.id.line_chart);
        Device.waitUntil(() -> month.getData() != null);
        List<Entry> days = ((LineDataSet) month.getData().getDataSets().get(0)).getEntries();
        // Thirty points, one per day, ending with today's 2 at index 29; index 28, the day before,
        // has no record and shows 0.
        assertEquals(30, days.size());
        assertEquals(2f, days.get(29).getY(), 0f);
        assertEquals(0f, days.get(28).getY(), 0f);
    }

    @Test
    public void aReminderWithoutCalendarAccessSaysWhyAndAsksAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_container, StatisticFragment.newInstance()).commitNow();
        main.findViewById(R.id.show_calendar_setting).performClick();
        // Choosing remind in the dialog makes the activity request calendar permissions.
        Screens.clickInDialog(main, R.id.remind);

        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        for (String permission : asked.requestedPermissions) {
            // With rationale allowed and both permissions denied below, the fragment shows its
            // explanation dialog.
            shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // The two DENIED entries match the two permissions the request is expected to hold.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Device.waitUntil(() -> Screens.dialog(main) instanceof CommonDialogFragment);
        assertEquals(main.getString(R.string.calendar_permission_request_calendar),
                ((TextView) Screens.dialog(main).requireView().findViewById(R.id.desc)).getText().toString());

        Screens.clickInDialog(main, R.id.confirm);
        // Confirming the explanation issues a new permission request, a different object from the
        // first.
        assertNotSame(asked, shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void aDaysStatisticCountsFromLocalMidnight() {
        Calendar midnight = Calendar.getInstance();
        // A fixed local midnight; the three records sit one minute before it, one minute after and
        // 23 hours after, so only the last two fall inside that day.
        midnight.set(2026, Calendar.MARCH, 2, 0, 0, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long start = midnight.getTimeInMillis();
        UserDatabase.getDatabase().saveRecord(start - 60000, 1, 60, 50.0);
        UserDatabase.getDatabase().saveRecord(start + 60000, 3, 120, 40.0);
        UserDatabase.getDatabase().saveRecord(start + 23 * 3600000L, 1, 60, 70.0);

        // One millisecond before midnight gives the previous day, which holds only the first
        // record's 1 item; its total of 240 is 60 + 120 + 60 from all three records.
        DailyStatisticModel before = UserDatabase.getDatabase().queryDailyStatistic(start - 1, true);
        DailyStatisticModel day = UserDatabase.getDatabase().queryDailyStatistic(start, false);
        assertEquals(1, before.dailyLearnKnowledgeNum);
        // The day sums 3 + 1 items and 120 + 60 duration, and keeps the higher of the scores 40
        // and 70.
        assertEquals(4, day.dailyLearnKnowledgeNum);
        assertEquals(180, day.dailyLearnDuration);
        assertEquals(70.0, day.dailyBestMatchScore, 0);
        assertEquals(240, before.totalLearnDuration);
    }

    @Test
    public void thePointsPageLoadsTheHistoryPageByPageUntilTheEnd() {
        // 25 entries with created_at 1 to 25; the list is expected newest first, so reward 25
        // heads it.
        for (int i = 1; i <= 25; i++) {
            PointsModel points = new PointsModel();
            points.created_at = i;
            points.title = "reward " + i;
            UserDatabase.getDatabase().savePoints(points);
        }
        PointsActivity page = Robolectric.buildActivity(PointsActivity.class).setup().get();
        RecyclerView history = page.findViewById(R.id.rcv);
        // The first page holds 20 entries.
        Device.waitUntil(() -> history.getAdapter().getItemCount() == 20);
        assertEquals("0", ((TextView) page.findViewById(R.id.points)).getText().toString());

        assertEquals("reward 25", ((PointsAdapter) history.getAdapter()).getData().get(0).title);

        // Scrolling to the last loaded row brings the next page: the remaining five entries,
        // ending with the oldest.
        history.scrollToPosition(19);
        Device.waitUntil(() -> history.getAdapter().getItemCount() == 25);
        assertEquals("reward 1", ((PointsAdapter) history.getAdapter()).getData().get(24).title);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void onAPhoneTheStatisticsPageScrollsToTodaysNumbersAndTheReminderAndATapOnThePointsOpensThePointsPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_container, StatisticFragment.newInstance()).commitNow();
        ShadowLooper.idleMainLooper();
        for (int id : new int[]{R.id.dailyKnowledgeNum, R.id.dailyBestMatchScore, R.id.dailyLearnDuration,
                R.id.dailyTotalLearnDuration, R.id.show_calendar_setting, R.id.points}) {
            View view = main.findViewById(id);
            // Asks the scrolling parents to bring each whole view on screen; getGlobalVisibleRect
            // then returns true if any part of it is visible.
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            ShadowLooper.idleMainLooper();
            assertTrue(view.getGlobalVisibleRect(new Rect()));
        }

        View points = main.findViewById(R.id.points);
        int[] at = new int[2];
        points.getLocationInWindow(at);
        View window = main.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        float x = at[0] + points.getWidth() / 2f;
        float y = at[1] + points.getHeight() / 2f;
        // Real touch events at the centre of points, dispatched to the decor view, so the tap goes
        // through the layout as a finger would instead of calling performClick; the up follows the
        // down 50 ms later at the same point.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(PointsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
