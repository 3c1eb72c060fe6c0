/*
 * Chart axis formatter that turns an axis value into a day label. It truncates the float to an int
 * and uses it as an index into the list of ChartModel entries.
 */
package norravio.android.dada.widget;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

import norravio.android.dada.model.ChartModel;

class DayValueFormatter extends ValueFormatter {

    final ChartView chartView;
    final List days;

    DayValueFormatter(ChartView chartView, List days) {
        this.chartView = chartView;
        this.days = days;
    }

    @Override
    public String getFormattedValue(float value) {
        return ((ChartModel) days.get((int) value)).day;
    }
}
