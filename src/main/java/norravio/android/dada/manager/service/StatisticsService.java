package norravio.android.dada.manager.service;

import java.util.List;

import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.model.ChartModel;
import norravio.android.dada.model.DailyStatisticModel;
import norravio.android.dada.model.point.PointsModel;

public interface StatisticsService {
    void countKnowledge(int days, ResultCallback<Integer> resultCallback);

    void countTotal(ResultCallback<Integer> resultCallback);

    void loadDailyStatistic(ResultCallback<DailyStatisticModel> resultCallback);

    void loadMonthChart(int days, ResultCallback<List<ChartModel>> resultCallback);

    void loadPoints(int days, ResultCallback<List<PointsModel>> resultCallback);

    void loadWeekChart(int days, ResultCallback<List<ChartModel>> resultCallback);

    void saveLearnRecord(int first, int second, double value, ResultCallback<Boolean> resultCallback);
}
