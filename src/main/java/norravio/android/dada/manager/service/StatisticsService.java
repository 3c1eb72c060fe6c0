/*
 * Declares study statistics operations that each report asynchronously through ResultCallback.
 * They yield counts and totals as Integer, a DailyStatisticModel snapshot, ChartModel series for
 * duration and knowledge over a number of days, PointsModel lists, and a Boolean when a learning
 * record is saved.
 */
package norravio.android.dada.manager.service;

import java.util.List;

import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.model.ChartModel;
import norravio.android.dada.model.DailyStatisticModel;
import norravio.android.dada.model.point.PointsModel;

public interface StatisticsService {
    void updateRecordCount(int dayNum, ResultCallback<Integer> resultCallback);

    void fetchTotalPoints(ResultCallback<Integer> resultCallback);

    void loadDailyStatistic(ResultCallback<DailyStatisticModel> resultCallback);

    void loadDurationStatistics(int days, ResultCallback<List<ChartModel>> resultCallback);

    void loadPoints(int recordDayNum, ResultCallback<List<PointsModel>> resultCallback);

    void loadKnowledgeStatistics(int days, ResultCallback<List<ChartModel>> resultCallback);

    void saveLearnRecord(int learnKnowledgeNum, int learnDuration, double successRate, ResultCallback<Boolean> resultCallback);
}
