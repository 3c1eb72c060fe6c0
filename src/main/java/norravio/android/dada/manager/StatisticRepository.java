/*
 * Serves learning statistics by running UserDatabase or RecordCounter work on the RxJava io
 * scheduler and returning the results on the Android main thread through ResultCallback. Every
 * subscription is added to one CompositeDisposable. Read failures arrive as a null result with the
 * exception. Failures when saving a record or updating the record count arrive as false or 0 with
 * the exception. Both chart methods step one day at a time to build one ChartModel per day.
 */
package norravio.android.dada.manager;

import android.text.format.DateUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import norravio.android.dada.document.UserDatabase;
import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.manager.service.StatisticsService;
import norravio.android.dada.model.ChartModel;
import norravio.android.dada.model.DailyStatisticModel;
import norravio.android.dada.model.point.PointsModel;
import norravio.android.dada.utils.RecordCounter;
import norravio.android.dada.utils.StringCodec;
import norravio.android.dada.utils.audio.WavFileInfo;

public class StatisticRepository implements StatisticsService {

    /**
     * Collects every subscription these methods create.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void loadPoints(int recordDayNum,
                           final ResultCallback<List<PointsModel>> callback) {
        disposables.add(
                Observable.create(o -> {
                    // An exception thrown inside create goes to onError, which passes it to the
                    // callback as (null, exception).
                    List<PointsModel> pointsModelList = UserDatabase.getDatabase().queryPoints(recordDayNum);
                    o.onNext(pointsModelList);
                    o.onComplete();
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> callback.onResult((List<PointsModel>) o, null),
                                throwable -> callback.onResult(null, (Exception) throwable)));
    }

    @Override
    public void fetchTotalPoints(final ResultCallback<Integer> callback) {
        disposables.add(
                Observable.create(o -> {
                    int count = UserDatabase.getDatabase().countKnowledge();
                    o.onNext(count);
                    o.onComplete();
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> callback.onResult((Integer) o, null),
                                throwable -> callback.onResult(null, (Exception) throwable)));
    }

    @Override
    public void loadDailyStatistic(final ResultCallback<DailyStatisticModel> callback) {
        disposables.add(
                Observable.create(o -> {
                    // Queries with the current time and true. The chart methods use false for each
                    // day.
                    DailyStatisticModel model = UserDatabase.getDatabase().queryDailyStatistic(System.currentTimeMillis(), true);
                    o.onNext(model);
                    o.onComplete();
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> callback.onResult((DailyStatisticModel) o, null),
                                throwable -> callback.onResult(null, (Exception) throwable)));
    }

    @Override
    public void saveLearnRecord(
            int learnKnowledgeNum, int learnDuration, double successRate,
            final ResultCallback<Boolean> resultCallback) {
        disposables.add(
                Observable.create(o -> {
                    boolean result = UserDatabase.getDatabase().saveRecord(System.currentTimeMillis(),
                            learnKnowledgeNum, learnDuration, successRate);
                    // Observers are notified only after a successful write.
                    if (result) {
                        UserDatabase.getDatabase().notifyDataChanged();
                    }
                    o.onNext(result);
                    o.onComplete();
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> {
                            if (resultCallback != null) {
                                // A false result is reported with an Exception built from
                                // StringCodec.unscramble. With a null callback, the database write
                                // still runs and the outcome is dropped.
                                resultCallback.onResult((Boolean) o, (Boolean) o ? null : new Exception(StringCodec.unscramble("")));
                            }
                        }, (throwable) -> {
                            if (resultCallback != null) {
                                resultCallback.onResult(false, (Exception) throwable);
                            }
                        }));
    }

    @Override
    public void loadKnowledgeStatistics(
            int days, final ResultCallback<List<ChartModel>> resultCallback) {
        disposables.add(
                Observable.create(o -> {
                    List<ChartModel> result = new ArrayList<>();
                    // Starts days-1 days before now, so the last point is today. For days=7, it
                    // starts 6 days ago and yields 7 points. For days=1, it yields only today. For
                    // days=0, it starts one day ahead, skips the loop, and returns an empty list.
                    long startTime = System.currentTimeMillis() - (days - 1) * DateUtils.DAY_IN_MILLIS;
                    // A new formatter per run means concurrent runs never share one
                    // SimpleDateFormat.
                    SimpleDateFormat format = new SimpleDateFormat(StringCodec.unscramble(""), Locale.getDefault());
                    for (int i = 0; i < days; i++) {
                        DailyStatisticModel model = UserDatabase.getDatabase()
                                .queryDailyStatistic(startTime, false);
                        // If the query returns null, the field access throws inside create, and
                        // the callback receives that exception.
                        result.add(new ChartModel(format.format(new Date(startTime)),
                                model.dailyLearnKnowledgeNum));
                        startTime += DateUtils.DAY_IN_MILLIS;
                    }
                    o.onNext(result);
                    o.onComplete();
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> resultCallback.onResult((List<ChartModel>) o, null),
                                (throwable) -> resultCallback.onResult(null, (Exception) throwable)));
    }

    @Override
    public void loadDurationStatistics(
            int days, final ResultCallback<List<ChartModel>> resultCallback) {
        disposables.add(
                Observable.create(o -> {
                    List<ChartModel> result = new ArrayList<>();
                    long startTime = System.currentTimeMillis() - (days - 1) * DateUtils.DAY_IN_MILLIS;
                    // Same day walk as loadKnowledgeStatistics, but labels use the WavFileInfo
                    // pattern and values come from formatDailyLearnDuration2Minute.
                    SimpleDateFormat format = new SimpleDateFormat(WavFileInfo.unscramble(""), Locale.getDefault());
                    for (int i = 0; i < days; i++) {
                        DailyStatisticModel model = UserDatabase.getDatabase()
                                .queryDailyStatistic(startTime, false);
                        result.add(new ChartModel(format.format(new Date(startTime)),
                                model.formatDailyLearnDuration2Minute()));
                        startTime += DateUtils.DAY_IN_MILLIS;
                    }
                    o.onNext(result);
                    o.onComplete();
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> resultCallback.onResult((List<ChartModel>) o, null),
                                (throwable) -> resultCallback.onResult(null, (Exception) throwable)));
    }

    @Override
    public void updateRecordCount(
            int dayNum,
            final ResultCallback<Integer> resultCallback) {
        disposables.add(
                Observable.create(o -> {
                    int recordCount = RecordCounter.updateCount(dayNum);
                    // Observers are notified only when updateCount returns a positive count.
                    if (recordCount > 0) {
                        UserDatabase.getDatabase().notifyDataChanged();
                    }
                    o.onNext(recordCount);
                    o.onComplete();
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((recordCount) -> {
                            if (resultCallback != null) {
                                resultCallback.onResult((Integer) recordCount, null);
                            }
                        }, (throwable) -> {
                            if (resultCallback != null) {
                                // On failure, a non-null callback gets 0 along with the exception.
                                resultCallback.onResult(0, (Exception) throwable);
                            }
                        }));
    }
}
