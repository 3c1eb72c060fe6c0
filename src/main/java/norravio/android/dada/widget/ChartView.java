/*
 * Shows a labelled statistics chart under a two-tab switcher, drawing integer ChartModel values
 * either as bars or as a filled line. The constructors inflate the layout and look up the tabs and
 * both charts. setBarChart or setLineData then makes one chart visible, hides the other, styles
 * its axes and plots each value at x positions 0, 1, 2 in list order. Both setters share
 * configureAxis for a zero-based left axis. Tab changes are passed to the registered
 * ChartSelectionListener as a flag that is true for the second tab.
 */
package norravio.android.dada.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.model.ChartModel;
import norravio.android.dada.model.api.RoomShareResponse;
import norravio.android.dada.model.api.SendMessageResponse;

public class ChartView extends FrameLayout implements TabLayout.OnTabSelectedListener {

    /**
     * Receives tab changes; it stays null until setChartCallback is called, and while it is null
     * tab changes are dropped.
     */
    private ChartSelectionListener callback;
    /**
     * Text from the first ChartView styleable attribute, shown in the label view and used as the
     * bar data set's label; null when the view is built in code or the attribute is absent.
     */
    private String label;

    public ChartView(Context context) {
        super(context);
        initView(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private TabLayout tabLayout;
    private BarChart barChart;

    /**
     * Returns this view so the call can be chained after construction or lookup.
     */
    public ChartView setChartCallback(ChartSelectionListener callback) {
        this.callback = callback;
        return this;
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater from = LayoutInflater.from(context);
        // Attaches the inflated children directly to this FrameLayout, which must happen before
        // the findViewById lookups below.
        from.inflate(R.layout.widget_chart_view_layout, this, true);
        if (attrs != null) {
            TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.ChartView);
            label = a.getString(0);
            // Hands the TypedArray back for reuse; it must not be read after this.
            a.recycle();
        }
        tabLayout = findViewById(R.id.switch_section);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.statistic_recent_7day));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.statistic_recent_30day));
        // The listener is attached only after both tabs exist, and callback is still null during
        // construction, so the first tab's automatic selection reaches no listener.
        tabLayout.addOnTabSelectedListener(this);
        ((TextView) findViewById(R.id.label)).setText(label);
        barChart = findViewById(R.id.bar_chart);
        lineChart = findViewById(R.id.line_chart);
    }

    /**
     * Derives a zero-based axis from the largest value: the top is rounded up to a multiple of
     * five and six evenly spaced labels are forced, giving five equal steps. Example: a maximum of
     * 12 gives ceil(2.4) * 5 = 15, labelled 0, 3, 6, 9, 12, 15. An empty list or all-zero values
     * leave both minimum and maximum at 0.
     */
    private void configureAxis(AxisBase axisLeft, List<ChartModel> data) {
        int maxValue = 0;
        for (ChartModel v : data) {
            maxValue = Math.max(v.value, maxValue);
        }
        axisLeft.setLabelCount(6, true);
        axisLeft.setAxisMinimum(0f);
        axisLeft.setAxisMaximum((float) (Math.ceil(maxValue / 5.0) * 5.0));
        axisLeft.setValueFormatter(new IntegerValueFormatter(this));
    }

    /**
     * Switches the view to bar mode and redraws it with one bar per model; if either chart was not
     * found in the inflated layout it does nothing.
     */
    public void setBarChart(List<ChartModel> data) {
        if (barChart == null || lineChart == null) {
            return;
        }
        lineChart.setVisibility(View.GONE);
        barChart.setVisibility(View.VISIBLE);
        barChart.getDescription().setEnabled(false);
        barChart.setMaxVisibleValueCount(60);
        barChart.setDrawBarShadow(false);
        barChart.setDrawGridBackground(false);
        // Zoom, scaling and dragging are all turned off, so the chart stays at its fitted scale
        // showing the full series.
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setScaleEnabled(false);
        barChart.setDragEnabled(false);
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // The x formatter gets the same list whose positions become the bar x values below.
        xAxis.setValueFormatter(new DayValueFormatter(this, data));
        barChart.getAxisRight().setEnabled(false);
        YAxis axisLeft = barChart.getAxisLeft();
        configureAxis(axisLeft, data);
        axisLeft.setDrawGridLines(true);
        // A zero-length animation shows the bars at full height at once.
        barChart.animateY(0);
        barChart.getLegend().setEnabled(false);
        // initialize entries
        List<BarEntry> entries = new ArrayList<>();
        // x is the position in the list, so bars are evenly spaced in list order; three models get
        // x values 0, 1 and 2.
        int index = 0;
        for (ChartModel model : data) {
            BarEntry entry = new BarEntry(index++, model.value);
            entries.add(entry);
        }
        BarDataSet dataSet = new BarDataSet(entries, label);
        dataSet.setGradientColor(
            Color.parseColor(RoomShareResponse.decode("")),
            Color.parseColor(SendMessageResponse.decode(""))
        );
        dataSet.setDrawValues(false);
        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        BarData barData = new BarData(dataSets);
        // With highlighting off, taps do not mark a bar.
        barData.setHighlightEnabled(false);
        barChart.setData(barData);
        // Widens the x range by half a bar on each side so the first and last bars are drawn in
        // full.
        barChart.setFitBars(true);
        // Requests a redraw so the new data appears.
        barChart.invalidate();
    }

    LineChart lineChart;

    /**
     * Switches to line mode with the same axis scaling as bar mode, a dashed grid and a filled
     * area under the line, behind the same null guard. This method ends at setData and does not
     * call invalidate itself.
     */
    public void setLineData(List<ChartModel> data) {
        if (lineChart == null || barChart == null) {
            return;
        }
        barChart.setVisibility(View.GONE);
        lineChart.setVisibility(View.VISIBLE);
        lineChart.setBackgroundColor(Color.WHITE);
        lineChart.getDescription().setEnabled(false);
        // All touch handling is off, so this chart cannot be highlighted, dragged or zoomed; the
        // drag, scale and pinch settings below repeat that.
        lineChart.setTouchEnabled(false);
        lineChart.setDrawGridBackground(false);
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        // Uses a different x label formatter than the bar chart, again built from the same list as
        // the entries.
        xAxis.setValueFormatter(new DayLabelFormatter(this, data));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        YAxis axisLeft = lineChart.getAxisLeft();
        YAxis axisRight = lineChart.getAxisRight();
        axisRight.setEnabled(false);
        axisLeft.enableGridDashedLine(10f, 10f, 0f);
        configureAxis(axisLeft, data);
        lineChart.animateX(0);
        List<Entry> entries = new ArrayList<Entry>();
        int index = 0;
        for (ChartModel model : data) {
            Entry entry = new Entry(index++, model.value);
            entries.add(entry);
        }
        // No data set label, and the NONE legend form keeps a legend entry from drawing a shape.
        LineDataSet dataSet = new LineDataSet(entries, null);
        dataSet.setForm(Legend.LegendForm.NONE);
        dataSet.setDrawValues(false);
        dataSet.setDrawIcons(false);
        dataSet.setColor(ContextCompat.getColor(App.getContext(), R.color.line_chart_stroke_color));
        dataSet.setCircleColor(ContextCompat.getColor(App.getContext(), R.color.line_chart_stroke_color));
        dataSet.setLineWidth(1.0f);
        dataSet.setCircleRadius(1f);
        dataSet.setDrawCircleHole(false);
        dataSet.setValueTextSize(9f);
        dataSet.enableDashedHighlightLine(10f, 5f, 0f);
        // The area below the line is painted with the drawable set two lines down;
        // ChartFillFormatter supplies the y level the fill reaches.
        dataSet.setDrawFilled(true);
        dataSet.setFillFormatter(new ChartFillFormatter(this));
        dataSet.setFillDrawable(ContextCompat.getDrawable(App.getContext(), R.drawable.bg_shape_line_chart_background));
        List<ILineDataSet> lineDataSets = new ArrayList<>();
        lineDataSets.add(dataSet);
        LineData lineData = new LineData(lineDataSets);
        lineChart.setData(lineData);
    }

    /**
     * False when the tabs are missing, the first tab is selected or none is; true only for the
     * second tab.
     */
    public boolean isSecondTabSelected() {
        return tabLayout != null && tabLayout.getSelectedTabPosition() == 1;
    }

    /**
     * Maps the two tabs to a boolean range flag: position 0 sends false, position 1 sends true;
     * any other position, or a null callback, sends nothing.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        if (position == 0) {
            if (callback != null) {
                callback.onRangeSelected(this, false);
            }
        } else if (position == 1) {
            if (callback != null) {
                callback.onRangeSelected(this, true);
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Reselecting the current tab does not notify the callback again.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
