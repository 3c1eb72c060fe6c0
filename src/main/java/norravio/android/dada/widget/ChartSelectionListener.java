package norravio.android.dada.widget;

public interface ChartSelectionListener {
    void onSelectionChanged(ChartView chartView, boolean selected);
}
