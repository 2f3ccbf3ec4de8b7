/*
 * Configures MPAndroidChart bar and line charts from parallel lists: keys supply the x-axis labels
 * and each value list supplies the y values by position, so entry i sits at x = i and is labelled
 * keys.get(i). Each public entry point returns early on null or empty keys, applies axis and style
 * settings, builds data sets, attaches them with setData and redraws with invalidate. The
 * Activity-taking bar variants first apply shared style and touch settings. They then attach data,
 * a label formatter that cuts keys to five characters, a marker view, and per-bar colors that
 * MyBarDataSet picks from a value-to-state map. A zero color argument means "keep the library
 * default" throughout.
 */
package io.selvonix.lnjk.tools;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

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
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import io.selvonix.lnjk.tools.formatter.ValueFormatter;
import io.selvonix.lnjk.view.XYMarkerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class HklibChartUtils {

    /**
     * Draws a single-color bar chart with no legend and no y axes, with value text above each bar.
     * values must hold at least keys.size() elements; any extra values are ignored, because the
     * loop runs over the keys' count. Scaling is off and the x axis gets one label per key.
     */
    public static void setOneBarChart(BarChart chart, int barColor, int valueTextColor, int XaxisTextColor, List<String> keys, List<Float> values) {
        if (keys == null || keys.size() == 0) {
            return;
        }
        int size = keys.size();

        Legend l = chart.getLegend();
        l.setEnabled(false);

        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.setDescription(null);
        chart.setFitBars(true);
        chart.setScaleEnabled(false);
        chart.getXAxis().setLabelCount(size);
        if (XaxisTextColor != 0) {
            chart.getXAxis().setTextColor(XaxisTextColor);
        }
        // Bars are placed at x = 0..size-1, so the axis value cast to int is the index of its key;
        // e.g. the third bar at x = 2 shows keys.get(2).
        chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return keys.get((int) value);
            }
        });

        ArrayList<BarEntry> yVals = new ArrayList();

        for (int i = 0; i < size; i++) {
            BarEntry entry = new BarEntry(i, values.get(i));
            yVals.add(entry);
        }

        BarDataSet set;


        set = new BarDataSet(yVals, "");


        // 0 acts as "not given" here, so a fully transparent bar color cannot be requested and the
        // library default is used instead.
        if (barColor != 0) {
            set.setColors(new int[]{barColor});
        }
        if (valueTextColor != 0) {
            set.setValueTextColor(valueTextColor);
        }
        set.setValueTextSize(12f);

        BarData data = new BarData(set);
        // Each bar takes 0.3 of the one-unit step between neighboring x positions, leaving 0.7 as
        // space between bars.
        data.setBarWidth(0.3f);
        chart.setData(data);

        chart.invalidate();
    }

    /**
     * Shows one series as a line; the axis setup and the legend switch come from the two helpers,
     * and the new LineData replaces any data the chart already held.
     */
    public static void setOneLineChart(LineChart chart, int lineColor, int valueTextColor, String label, List<String> keys, List<Float> values) {
        if (keys == null || keys.size() == 0) {
            return;
        }
        setLineChart(chart, valueTextColor, keys);
        LineDataSet lineDataSet = getLineDataSet(chart, label, lineColor, valueTextColor, values);
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);
        LineData lineData = new LineData(dataSets);
        chart.setData(lineData);
        chart.invalidate();
    }

    /**
     * Passes an empty label, which turns the legend off.
     */
    public static void setOneLineChart(LineChart chart, int lineColor, int valueTextColor, List<String> keys, List<Float> values) {
        setOneLineChart(chart, lineColor, valueTextColor, "", keys, values);
    }

    /**
     * Both series share the x positions 0..n-1 and the keys' labels, and each builds its own
     * entries, so values1 and values2 may differ in length. getLineDataSet sets the legend state
     * on each call, so the second call decides it: the legend shows only when label2 is non-empty,
     * whatever label1 is.
     */
    public static void setTwoLineChart(LineChart chart, int lineColor1, int lineColor2, String label1, String label2, int labelTextColor, List<String> keys, List<Float> values1, List<Float> values2) {
        if (keys == null || keys.size() == 0) {
            return;
        }
        setLineChart(chart, labelTextColor, keys);
        LineDataSet lineDataSet1 = getLineDataSet(chart, label1, lineColor1, labelTextColor, values1);
        LineDataSet lineDataSet2 = getLineDataSet(chart, label2, lineColor2, labelTextColor, values2);
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet1);
        dataSets.add(lineDataSet2);
        LineData lineData = new LineData(dataSets);
        chart.setData(lineData);
        chart.invalidate();
    }

    private static LineData setLineData(LineChart chart, String label, int lineColor, int valueTextColor, List<Float> values) {
        List<Entry> lineEntries = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            lineEntries.add(new Entry(i, values.get(i)));
        }

        LineDataSet lineDataSet = new LineDataSet(lineEntries, label);
        chart.getLegend().setEnabled(!TextUtils.isEmpty(label));

        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setCircleRadius(5);
        lineDataSet.setValueTextSize(12f);

        if (lineColor != 0) {
            lineDataSet.setColor(lineColor);
            lineDataSet.setCircleColor(lineColor);
        }

        if (valueTextColor != 0) {
            lineDataSet.setValueTextColor(valueTextColor);
        }

        return new LineData(lineDataSet);
    }


    /**
     * Entry i gets x = i and y = values.get(i), one per value regardless of how many keys there
     * are. Circles are solid with radius 5 and take the line color when one is given. As a side
     * effect the chart's legend is enabled exactly when this label is non-empty.
     */
    private static LineDataSet getLineDataSet(LineChart chart, String label, int lineColor, int valueTextColor, List<Float> values) {
        List<Entry> lineEntries = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            lineEntries.add(new Entry(i, values.get(i)));
        }

        LineDataSet lineDataSet = new LineDataSet(lineEntries, label);
        chart.getLegend().setEnabled(!TextUtils.isEmpty(label));

        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setCircleRadius(5);
        lineDataSet.setValueTextSize(12f);

        if (lineColor != 0) {
            lineDataSet.setColor(lineColor);
            lineDataSet.setCircleColor(lineColor);
        }

        if (valueTextColor != 0) {
            lineDataSet.setValueTextColor(valueTextColor);
        }

        return lineDataSet;
    }


    /**
     * Shared axis setup for line charts. The left axis is hidden, so y values are read off the
     * right axis. The x range is widened by one unit on each side of the data: with 3 keys the
     * axis runs from -1 to 3 with a label count of 4, so the points at 0..2 do not sit on the
     * chart edges.
     */
    private static void setLineChart(LineChart chart, int labelTextColor, final List<String> keys) {
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getAxisLeft().setEnabled(false);
        chart.setDescription(null);
        chart.setScaleEnabled(true);

        if (labelTextColor != 0) {
            chart.getLegend().setTextColor(labelTextColor);
            chart.getAxisRight().setTextColor(labelTextColor);
            chart.getXAxis().setTextColor(labelTextColor);
        }

        final int size = keys.size();
        if (size == 0) {
            return;
        }
        chart.getAxisLeft().setAxisMinimum(0f);
        chart.getXAxis().setLabelCount(size + 1);
        chart.getXAxis().setAxisMinimum(-1f);
        chart.getXAxis().setAxisMaximum(size);

        // Only whole positions inside the key range get a label
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (value >= size || value < 0) {
                    return "";
                }
                // Whole values map to their key and fractional ones stay blank, e.g. 1.0 shows
                // keys.get(1) while 1.5 gives "".
                if ((int) value == value) {
                    return keys.get((int) value);
                }
                return "";
            }
        };
        chart.getXAxis().setValueFormatter(formatter);
    }

    /**
     * Bar chart whose per-bar colors come from valueMap. Style must be applied before data,
     * because setBarchartData turns off the label centering that setBarChartSetting turns on.
     */
    public static void setOneBarChart(Activity me, BarChart mChart, int barColor, int valueTextColor, String label, List<String> keys, List<Float> values, Map<Float, Integer> valueMap) {

        if (keys == null || keys.size() == 0) {
            return;
        }

        setBarChartSetting(mChart, me);
        setBarchartData(me, mChart, keys, values, valueMap);

    }

    private static void setBarchartData(Activity me, BarChart mChart, List<String> keys, List<Float> values, Map<Float, Integer> valueMap) {
        ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
        for (int i = 0; i < values.size(); i++) {
            barEntries.add(new BarEntry(i, values.get(i)));
        }
        // Pad short series with empty bars up to 10 positions
        if (values.size() < 6) {
            // e.g. 3 values gain zero bars at x = 3..9, making 10 in total; with 6 to 9 values
            // nothing is added. Padded bars have no key, so the formatter gives them an empty
            // label.
            for (int i = values.size(); i < 10; i++) {
                barEntries.add(new BarEntry(i, 0));
            }
        }


        final ValueFormatter labelFormatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The 0.1 shift moves the rounding boundary: 2.5 becomes round(2.4) = 2 while 2.6
                // becomes round(2.5) = 3, and any result below 0 is clamped to the first key.
                int y = (int) Math.round(value - 0.1);
                if (y <= 0) {
                    y = 0;
                }
                if (y >= keys.size()) {
                    return "";
                }
                // Keys shorter than five characters are shown whole and longer ones are cut to
                // their first five, e.g. "Monday" becomes "Monda".
                if (keys.get(y).length() < 5) {
                    return keys.get(y) == null ? "" : keys.get(y);
                }
                return keys.get(y).substring(0, 5);


            }
        };

        mChart.getXAxis().setValueFormatter(labelFormatter);

        XYMarkerView mv = new XYMarkerView(me, labelFormatter);
        mv.setChartView(mChart);
        mChart.setMarker(mv);
        // create a dataset and give it a type
        BarDataSet set = new MyBarDataSet(barEntries, "The year 2017", valueMap);
        set.setColors(ColorTemplate.MATERIAL_COLORS);
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set);
        BarData data = new BarData(dataSets);
        data.setValueFormatter(new LargeValueFormatter());
        // Value text above the bars is off, so the LargeValueFormatter only takes effect if
        // drawing is turned back on.
        data.setDrawValues(false);
        mChart.setData(data);
        // The chart keeps a reference to this same BarData, so a width set after setData is still
        // used when it draws.
        data.setBarWidth(0.4f);

        // One label per bar, padded bars included; false lets the library adjust the count instead
        // of forcing it.
        mChart.getXAxis().setLabelCount(barEntries.size(), false);


        mChart.getXAxis().setCenterAxisLabels(false);
        // Starting the axis half a unit to the left keeps the first bar, centered on x = 0 with
        // width 0.4, fully inside the chart.
        mChart.getXAxis().setAxisMinimum(-0.5f);

        mChart.invalidate();
    }


    /**
     * 设置双柱状图
     *
     * @param barColor1
     * @param barColor2
     * @param label1
     * @param label2
     * @param labelTextColor
     * @param keys
     * @param values1
     * @param values2
     */
    public static void setTwoBarChart(Activity me, BarChart mChart, int barColor1, int barColor2, String label1, String label2, int labelTextColor, List<String> keys, List<Float> values1, List<Float> values2, Map<Float, Integer> stateMap) {
        if (keys == null || keys.size() == 0) {
            return;
        }
        setBarChartSetting(mChart, me);
        groupBarChartData(me, mChart, keys, values1, values2, stateMap);
    }

    /**
     * Shared style for both bar variants: white axis text, a left axis starting at 0 with 10
     * percent headroom, horizontal-only zoom and drag, no double-tap zoom, legend and right axis
     * hidden, and a 1.5-second grow-in animation on each call. Label centering is switched on here
     * for grouped bars.
     */
    private static void setBarChartSetting(BarChart mChart, Activity me) {
        {   // // Chart Style // //
            mChart.getDescription().setEnabled(false);
            mChart.setPinchZoom(false);
            mChart.setDrawBarShadow(false);
            mChart.setDrawGridBackground(false);

            XAxis xAxis = mChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextColor(Color.WHITE);
            xAxis.setDrawGridLines(false);
            xAxis.setCenterAxisLabels(true);

            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.setTextColor(Color.WHITE);
            leftAxis.setValueFormatter(new LargeValueFormatter());
            leftAxis.setDrawGridLines(true);
            leftAxis.setSpaceTop(10);
            leftAxis.setAxisMinimum(0);

            mChart.setTouchEnabled(true);
            mChart.setDragEnabled(true);
            mChart.setScaleEnabled(true);
            mChart.setPinchZoom(true);

            mChart.setDoubleTapToZoomEnabled(false);
            mChart.setScaleEnabled(true);
            mChart.setScaleXEnabled(true);
            mChart.setScaleYEnabled(false);
            mChart.animateY(1500);
            mChart.getAxisRight().setEnabled(false);
            mChart.getLegend().setEnabled(false);
        }
    }


    /**
     * Draws two series as pairs of bars, one pair per key. values2 must have at least as many
     * entries as values1, because both lists are read with the same index, and both sets color
     * their bars from the same stateMap.
     */
    private static void groupBarChartData(Activity me, BarChart mChart, final List<String> keys, List<Float> values1, List<Float> values2, Map<Float, Integer> stateMap) {


        final ValueFormatter labelFormatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int y = (int) Math.round(value - 0.1);
                if (y <= 0) {
                    y = 0;
                }
                if (y >= keys.size()) {
                    return "";
                }
                if (keys.get(y).length() < 5) {
                    return keys.get(y);
                }
                return keys.get(y).substring(0, 5);

            }
        };
        XYMarkerView mv = new XYMarkerView(me, labelFormatter);
        mv.setChartView(mChart);
        mChart.setMarker(mv);
        mChart.getXAxis().setValueFormatter(labelFormatter);
        // create a dataset and give it a type
        ArrayList<BarEntry> values1a = new ArrayList<BarEntry>();
        ArrayList<BarEntry> values2a = new ArrayList<BarEntry>();
        for (int i = 0; i < values1.size(); i++) {
            values1a.add(new BarEntry(i, values1.get(i)));
            values2a.add(new BarEntry(i, values2.get(i)));
        }
        // Pad short series with empty bars up to 10 positions
        if (values1.size() < 6) {
            for (int i = values1.size(); i < 10; i++) {
                values1a.add(new BarEntry(i, 0));
                // Both series are padded together so that their pairs stay aligned.
                values2a.add(new BarEntry(i, 0));
            }
        }
        MyBarDataSet set1 = new MyBarDataSet(values1a, "Company A", stateMap);
        set1.setColors(ColorTemplate.MATERIAL_COLORS);
        MyBarDataSet set2 = new MyBarDataSet(values2a, "Company B", stateMap);
        set2.setColors(ColorTemplate.MATERIAL_COLORS);

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1);
        dataSets.add(set2);
        BarData data = new BarData(dataSets);
        data.setValueFormatter(new LargeValueFormatter());
        data.setDrawValues(false);
        mChart.setData(data);

        // With two sets, each group spans 2 × (0.4 + 0.02) + 0.14 = 0.98 x units.
        float groupSpace = 0.14f;
        float barSpace = 0.02f;
        float barWidth = 0.4f;

        mChart.getBarData().setBarWidth(barWidth);

        mChart.getXAxis().setLabelCount(values1.size() - 2, false);


        mChart.zoom(((float) values1.size() / values1.size()) - 1f, 1, 0f, 0f);
        // restrict the x-axis range
        mChart.getXAxis().setAxisMinimum(0);
        // groupBars lays the groups out from x = 0 and rewrites each entry's x value to do so,
        // which is why the axis minimum above is set to the same 0.
        mChart.groupBars(0, groupSpace, barSpace);
        mChart.invalidate();

    }


    /**
     * Colors each bar by looking up its y value in valueState. States 0 to 3 pick one of four
     * colors; a missing key or any other state keeps the default, which equals the state 1 color.
     * The lookup is by exact float equality, so with a map {120.0 → 2} a bar of 120 gets the state
     * 2 color while one of 119.99 gets the default. Bars with equal values always share a color,
     * and the map must be non-null.
     */
    public static class MyBarDataSet extends BarDataSet {
        private Map<Float, Integer> valueState;
        private List<BarEntry> list;

        public MyBarDataSet(List<BarEntry> yVals, String label, Map<Float, Integer> valueState) {
            super(yVals, label);
            this.list = yVals;
            this.valueState = valueState;
        }

        @Override
        public int getColor(int index) {
            float value = list.get(index).getY();

            Integer state = valueState.get(value);
            int color = ColorTemplate.rgb("#32D9C0");
            if (state == null) {
                return color;
            }
            switch (state) {
                // 低
                case 0:
                    color = ColorTemplate.rgb("#FCE848");
                    break;
                // 标准
                case 1:
                    color = ColorTemplate.rgb("#32D9C0");
                    break;
                // 高
                case 2:
                    color = ColorTemplate.rgb("#FF6348");
                    break;
                case 3:
                    color = ColorTemplate.rgb("#3498db");
                    break;
            }
            return color;
        }
    }

    /**
     * True only for an optional leading + or - followed by one or more digits: "+12" and "-7"
     * match, but "1.0", "1e3" and "" do not. The pattern is compiled again on each call.
     */
    public static boolean isInteger(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
        return pattern.matcher(str).matches();
    }
}
