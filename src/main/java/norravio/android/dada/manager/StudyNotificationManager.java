/*
 * Schedules one-time WorkManager jobs that post study notifications: an exam countdown and a
 * remaining-items count at 10:00, a reminder at 20:30 when nothing was learned today, and a
 * summary of the day at 21:00. scheduleWork measures each delay from local midnight and skips
 * times already past, so each call covers only the current day. Each Worker blocks on a
 * CountDownLatch until its asynchronous manager callback has run, then builds the text and posts
 * it through the shared showNotification. A static flag lets only one of the two morning workers
 * post per process.
 */
package norravio.android.dada.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.activity.MainActivity;
import norravio.android.dada.model.DailyStatisticModel;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.model.api.RoomShareResponse;
import norravio.android.dada.model.couchdb.Statistic;
import norravio.android.dada.utils.DisplayUtils;

public class StudyNotificationManager {
    private static StudyNotificationManager instance;
    /**
     * Creates the shared instance on the first call.
     */
    public static StudyNotificationManager getInstance(){
        if(instance == null){
            synchronized (StudyNotificationManager.class){
                instance = new StudyNotificationManager();
            }
        }
        return instance;
    }

    /**
     * Unique work names. Enqueuing with REPLACE under the same name cancels a pending request of
     * that name, so calling scheduleWork again does not stack duplicate reminders.
     */
    private static final String ROOM_WORK_NAME = RoomShareResponse.decodeXorText("");
    private static final String STATISTIC_WORK_NAME = Statistic.decodeXorText("");
    private static final String ROOM_WORK_NAME_2 = RoomShareResponse.decodeXorText("");
    private static final String STATISTIC_WORK_NAME_2 = Statistic.decodeXorText("");
    private static final String ROOM_WORK_NAME_3 = RoomShareResponse.decodeXorText("");
    private static final String STATISTIC_WORK_NAME_3 = Statistic.decodeXorText("");;


    /**
     * Every notification uses this id, so each newly posted one replaces the previous one from
     * this class.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Times are seconds after local midnight, e.g. 36000 = 10 * 3600.
     */
    private static final int MORNING_REMINDER_SECONDS = 36000; // 上午十点
    private final static int REMIND_STUDY_SECONDS = 73800; //晚上八点半
    private final static int DAILY_STATISTIC_SECONDS = 75600; //晚上九点

    /**
     * Shared by NotifyRemainingKnowledgeNum and NotifyExamDeadLine, which are enqueued with the
     * same delay: whichever posts first sets the flag and the other stays silent. Nothing in this
     * class resets it, so no further such notice appears until the process restarts.
     */
    private static volatile boolean remainingNotified = false;

    /**
     * 设置工作流程
     */
    public void scheduleWork(){

        // Local midnight today, converted to epoch seconds below.
        Calendar startOfDayCal = Calendar.getInstance();
        startOfDayCal.set(Calendar.HOUR_OF_DAY, 0);
        startOfDayCal.set(Calendar.MINUTE, 0);
        startOfDayCal.set(Calendar.SECOND, 0);
        long startOfDaySecond = startOfDayCal.getTimeInMillis() / 1000;

        // Seconds elapsed since midnight. At 09:00 this is 32400, giving the 10:00 jobs a 3600 s
        // delay. At 20:45 it is 74700, so only the 21:00 job is enqueued, with a 900 s delay.
        long targetSecond = System.currentTimeMillis() / 1000 - startOfDaySecond;

        //制定上午十点提醒
        long delaySeconds1 = MORNING_REMINDER_SECONDS - targetSecond;
        //如果小于零，说明已经超过了提醒的时间，直接看下一时间节点就可以了
        if(delaySeconds1 > 0) {
            //提醒考试时间
            OneTimeWorkRequest.Builder task1Builder = new OneTimeWorkRequest.Builder(NotifyExamDeadLine.class);
                // The delay is cast to int; every delay enqueued here is under one day, 86400
                // seconds.
                task1Builder.setInitialDelay((int) delaySeconds1, TimeUnit.SECONDS);
            WorkManager.getInstance().enqueueUniqueWork(ROOM_WORK_NAME, ExistingWorkPolicy.REPLACE, task1Builder.build());


            //统计剩余知识点
            OneTimeWorkRequest.Builder task2Builder = new OneTimeWorkRequest.Builder(NotifyRemainingKnowledgeNum.class);
                task2Builder.setInitialDelay((int) delaySeconds1, TimeUnit.SECONDS);
            WorkManager.getInstance().enqueueUniqueWork(STATISTIC_WORK_NAME, ExistingWorkPolicy.REPLACE, task2Builder.build());
        }

        //制定晚上八点半提醒
        long delaySeconds2 = REMIND_STUDY_SECONDS - targetSecond;
        //如果小于零，说明已经超过了提醒的时间，直接看下一时间节点就可以了
        if(delaySeconds2 > 0) {
            //制定晚上八点半提醒任务
            OneTimeWorkRequest.Builder task3Builder = new OneTimeWorkRequest.Builder(NotifyRemindStudy.class);
            task3Builder.setInitialDelay((int) delaySeconds2, TimeUnit.SECONDS);
            WorkManager.getInstance().enqueueUniqueWork(ROOM_WORK_NAME_2, ExistingWorkPolicy.REPLACE, task3Builder.build());
        }

        //制定晚上九点提醒
        long delaySeconds3 = DAILY_STATISTIC_SECONDS - targetSecond;
        //如果小于零，说明已经超过了提醒的时间，直接看下一时间节点就可以了
        if(delaySeconds3 > 0) {

            //制定晚上九点统计
            OneTimeWorkRequest.Builder task4Builder = new OneTimeWorkRequest.Builder(NotifyDailyStatistic.class);
            task4Builder.setInitialDelay((int) delaySeconds3, TimeUnit.SECONDS);
            WorkManager.getInstance().enqueueUniqueWork(STATISTIC_WORK_NAME_2, ExistingWorkPolicy.REPLACE, task4Builder.build());
        }


    }


    /**
     * Cancels four unique works by name, using names built with the same decode helpers as the
     * constants above.
     */
    public void cancelScheduledWork() {
        WorkManager.getInstance().cancelUniqueWork(Statistic.decodeXorText(""));
        WorkManager.getInstance().cancelUniqueWork(RoomShareResponse.decodeXorText(""));
        WorkManager.getInstance().cancelUniqueWork(Statistic.decodeXorText(""));
        WorkManager.getInstance().cancelUniqueWork(RoomShareResponse.decodeXorText(""));
    }












    /***********************分割线*********************************/



    public static void showNotification(Context context, String content) {
        // Builds a notification whose tap opens MainActivity. The channel is needed and created
        // only on Android 8.0 (API 26) and later, and creating an existing channel again does not
        // add a second one.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, Statistic.decodeXorText(""));

        Intent notificationIntent = new Intent(context, MainActivity.class);
        // Android 12 and later require an explicit mutability flag on a PendingIntent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(RoomShareResponse.decodeXorText(""));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(Statistic.decodeXorText(""), RoomShareResponse.decodeXorText(""), NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
            mBuilder.setChannelId(Statistic.decodeXorText(""));
        }
        mBuilder.setContentTitle(context.getString(R.string.notify_notification_title))
                .setContentText(content)
                .setContentIntent(resultPendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.icon_logo_notification);

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

    }



    /**
     * 21:00 worker that posts today's learning duration in minutes and the item count, unless no
     * items were learned.
     */
    public static class NotifyDailyStatistic extends Worker{

        public NotifyDailyStatistic(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }


        @NonNull
        @Override
        public Result doWork() {
            // doWork runs on a WorkManager background thread, and the latch keeps it from
            // returning before the statistic callback fires. Each callback path counts down once.
            // The worker reports success even when loading fails or the wait is interrupted.
            final CountDownLatch latch = new CountDownLatch(1);
            ManagerProvider.getStatisticManager().loadDailyStatistic((model,e) ->onDailyStatistic(latch,model,e));

            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return Result.success();
        }

        /**
         * A load error or null model ends silently, and a zero count posts nothing.
         */
        private static void onDailyStatistic(CountDownLatch latch, DailyStatisticModel model, Exception e){
            if(model == null || e != null) {
                latch.countDown();
                return;
            }
            if(model.dailyLearnKnowledgeNum == 0){
                latch.countDown();
                return;
            }

            String content = App.getContext().getString(R.string.notify_daily_statistic, model.formatDailyLearnDuration2Minute(), model.dailyLearnKnowledgeNum);
            showNotification(App.getContext(),content);
            latch.countDown();

        }



    }

    /**
     * 20:30 worker that posts a reminder only when today's learned count is 0.
     */
    public static class NotifyRemindStudy extends Worker{
        public NotifyRemindStudy(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }


        @NonNull
        @Override
        public Result doWork() {

            //如果发现今时今日没有知识点学习记录，那么发出提醒
            final CountDownLatch latch = new CountDownLatch(1);
            ManagerProvider.getStatisticManager().loadDailyStatistic((model,e) ->onRemindStudy(latch,model,e));
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return Result.success();
        }

        /**
         * Every path counts the latch down, so doWork cannot block forever on a callback that did
         * run.
         */
        private static void onRemindStudy(CountDownLatch latch, DailyStatisticModel model, Exception e){
            if(model == null || e != null) {
                latch.countDown();
                return;
            }
            if(model.dailyLearnKnowledgeNum == 0){
                String content = App.getContext().getString(R.string.notify_daily_not_study);
                showNotification(App.getContext(), content);
            }
            latch.countDown();
        }

    }

    /**
     * Morning worker reporting how many items remain in the current subject. It returns at once
     * when there is no current subject.
     */
    public static class NotifyRemainingKnowledgeNum extends Worker{

        public NotifyRemainingKnowledgeNum(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @NonNull
        @Override
        public Result doWork() {
            //发送剩余知识点数量
            SubjectModel subject = SubjectManager.getInstance().getCurrentSubject();
            if(subject == null){
                return Result.success();
            }
            final CountDownLatch latch = new CountDownLatch(1);
            ManagerProvider.getSubjectService().loadLearnProgress(subject.subjectId, (pair,e) -> onRemainingKnowledge(latch,subject,pair,e));
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return Result.success();
        }

        private static void onRemainingKnowledge(CountDownLatch latch,SubjectModel subject,Pair<Integer, Integer> pair, Exception e){

            if(pair == null || e != null) {

                latch.countDown();
                return;
            }


            // pair.second minus pair.first; for example, a pair of (40, 100) gives 60.
            int remainingNum = pair.second - pair.first;
            // Checks and then sets the shared flag, so this notice and the exam countdown are not
            // both shown.
            if(remainingNum > 0 && !remainingNotified) {
                remainingNotified = true;
                String content = App.getContext().getString(R.string.notify_remaining_knowledge_num,
                        subject.subjectName, remainingNum);
                showNotification(App.getContext(), content);
            }
            latch.countDown();
        }



    }

    /**
     * Morning worker posting an exam countdown. It is skipped when there is no current subject or
     * examTime is empty.
     */
    public static class NotifyExamDeadLine extends Worker {
        public NotifyExamDeadLine(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @NonNull
        @Override
        public Result doWork() {
            final SubjectModel subject = SubjectManager.getInstance().getCurrentSubject();
            if(subject == null || TextUtils.isEmpty(subject.examTime)){
                return Result.success();
            }
            //发布考试倒计时提醒
            final CountDownLatch latch = new CountDownLatch(1);
            ManagerProvider.getSubjectService().loadLearnProgress(subject.subjectId, (pair,e) -> onExamDeadLine(latch,subject,pair,e));
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return Result.success();
        }

        private static void onExamDeadLine(CountDownLatch latch,SubjectModel subject,Pair<Integer, Integer> pair, Exception e){
            if(pair == null || e != null) {
                latch.countDown();
                return;
            }

            // The notice is posted only when this day count and the remaining count are both
            // positive.
            int dayNum = DisplayUtils.daysUntil(DisplayUtils.parseTime(subject.examTime));
            int remainingNum = pair.second - pair.first;


            if(remainingNum > 0 && dayNum > 0 && !remainingNotified) {
                remainingNotified = true;
                String content = App.getContext().getString(R.string.notify_between_exam, subject.examName, dayNum, subject.subjectName, remainingNum);
                showNotification(App.getContext(), content);
            }
            latch.countDown();
        }



    }



}
