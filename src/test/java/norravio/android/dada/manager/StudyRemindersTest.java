/*
 * Checks which of the day's reminder workers StudyNotificationManager.scheduleWork enqueues with
 * WorkManager at a set time of day, and with what delays. The helper scheduledAt sets the app's
 * clock to that time today and schedules. It then reads each worker's initial delay from
 * WorkManager's database by the worker's class-name tag. It cancels and prunes all work before
 * returning, so each call sees only what it scheduled itself.
 */
package norravio.android.dada.manager;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


/** The day's reminders: only the times still ahead today are scheduled, each after the time left until it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "norravio.android.dada.manager") // so the app's clock can be set to a time of today
public class StudyRemindersTest {
    /**
     * Each class's full name is the tag its work is looked up by, and its simple name is the key
     * in the returned map.
     */
    private static final Class<?>[] WORKERS = {StudyNotificationManager.NotifyExamDeadLine.class,
            StudyNotificationManager.NotifyRemainingKnowledgeNum.class,
            StudyNotificationManager.NotifyRemindStudy.class, StudyNotificationManager.NotifyDailyStatistic.class};
    /** WorkManager's database may not be read on the main thread. */
    private static final ExecutorService DATABASE_READS = Executors.newSingleThreadExecutor();

    @Before
    public void workManagerStarts() {
        // Starting the androidx startup provider under the app's authority runs its initializers,
        // which set up the WorkManagerImpl instance read below.
        Robolectric.setupContentProvider(InitializationProvider.class, "norravio.android.dada.androidx-startup");
    }

    /** Each worker scheduled at hour:minute today, by its name, with its delay in seconds. */
    private static Map<String, Long> scheduledAt(int hour, int minute) throws Exception {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, hour);
        today.set(Calendar.MINUTE, minute);
        today.set(Calendar.SECOND, 0);
        // The clock is set to hour:minute:00 of today's date before scheduling, so the delays
        // depend only on the chosen time.
        SystemClock.setCurrentTimeMillis(today.getTimeInMillis());
        StudyNotificationManager.getInstance().scheduleWork();

        WorkManagerImpl work = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication());
        Map<String, Long> scheduled = new LinkedHashMap<>();
        for (Class<?> worker : WORKERS) {
            for (WorkInfo info : work.getWorkInfosByTag(worker.getName()).get()) {
                // The delay is read through the single-thread executor because the database read
                // is not allowed on the main thread.
                long delay = DATABASE_READS.submit(() -> work.getWorkDatabase().workSpecDao()
                        .getWorkSpec(info.getId().toString()).initialDelay).get();
                // initialDelay is in milliseconds and is stored in seconds; a second piece of work
                // for the same worker would replace the first.
                scheduled.put(worker.getSimpleName(), delay / 1000);
            }
        }
        work.cancelAllWork().getResult().get();
        // Pruning removes the cancelled work from the database, so the next scheduledAt call finds
        // none of it by tag.
        work.pruneWork().getResult().get();
        return scheduled;
    }

    @Test
    public void onlyTheRemindersStillAheadTodayAreScheduled() throws Exception {
        Map<String, Long> morning = new LinkedHashMap<>();
        // At 9:00 a delay of 3600 s is 10:00, 41400 s is 20:30 and 43200 s is 21:00.
        morning.put("NotifyExamDeadLine", 3600L);
        morning.put("NotifyRemainingKnowledgeNum", 3600L);
        morning.put("NotifyRemindStudy", 41400L);
        morning.put("NotifyDailyStatistic", 43200L);
        assertEquals(morning, scheduledAt(9, 0));
        // At 20:45 only the 21:00 reminder is still ahead, 900 s away; at 21:30 nothing is left,
        // so nothing is scheduled.
        assertEquals(Map.of("NotifyDailyStatistic", 900L), scheduledAt(20, 45));
        assertEquals(Map.of(), scheduledAt(21, 30));
    }
}
