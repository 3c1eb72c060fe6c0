/*
 * Callback reporting, for a given ChartView, whether a range is now selected (true) or not
 * (false).
 */
package norravio.android.dada.widget;

public interface ChartSelectionListener {
    void onRangeSelected(ChartView chartView, boolean selected);
}
