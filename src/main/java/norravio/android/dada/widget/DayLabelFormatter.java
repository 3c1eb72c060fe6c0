/*
 * Turns a chart axis value into the day label of the ChartModel at that position in the supplied
 * list.
 */
package norravio.android.dada.widget;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

import norravio.android.dada.model.ChartModel;

class DayLabelFormatter extends ValueFormatter {
    final ChartView view;
    final List list;

    DayLabelFormatter(ChartView view, List list) {
        this.view = view;
        this.list = list;
    }

    @Override
    public String getFormattedValue(float value) {
        // The float is truncated toward zero, so 2.7 reads entry 2, and an index outside the list
        // makes List.get throw.
        int index = (int) value;
        ChartModel chartModel =
                ((List<ChartModel>) list)
                        .get(index);
        return chartModel.day;
    }
}
