/*
 * Chart value formatter that prints values as whole numbers by casting to int, which truncates
 * toward zero: 3.9 gives "3" and -1.5 gives "-1".
 */
package norravio.android.dada.widget;

import com.github.mikephil.charting.formatter.ValueFormatter;

class IntegerValueFormatter extends ValueFormatter {
    final ChartView view;

    IntegerValueFormatter(ChartView view) {
        this.view = view;
    }

    @Override
    public String getFormattedValue(float value) {
        return String.valueOf((int) value);
    }
}
