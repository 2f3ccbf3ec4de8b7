package io.selvonix.lnjk.tools.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Axis label formatter that only needs the axis position: subclasses write getFormattedValue(float),
 * which serves both the chart axis and the value marker.
 */
public abstract class ValueFormatter implements IAxisValueFormatter {

    public abstract String getFormattedValue(float value);

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
