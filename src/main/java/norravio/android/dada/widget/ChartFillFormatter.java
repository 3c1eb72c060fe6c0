/*
 * Supplies the line chart's fill boundary, so the shaded area under each line data set reaches
 * down to the left axis minimum of the owning ChartView's chart.
 */
package norravio.android.dada.widget;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

class ChartFillFormatter implements IFillFormatter {
    final ChartView view;

    ChartFillFormatter(ChartView view) {
        this.view = view;
    }

    @Override
    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
        return view.lineChart.getAxisLeft().getAxisMinimum();
    }
}
