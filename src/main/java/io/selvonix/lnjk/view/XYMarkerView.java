/*
 * Chart marker built on a framework list-item layout, whose one TextView is restyled into a small
 * dark rounded label. On each highlight refreshContent writes the formatted x label and the y
 * value, then passes the entry to MarkerView.
 */
package io.selvonix.lnjk.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import io.selvonix.lnjk.tools.formatter.ValueFormatter;

import java.text.DecimalFormat;

/**
 * Popup over the selected bar: the x label from the axis formatter and the y value, e.g.
 * "07-01: 7532". It uses the framework's one-line list item as its layout.
 */
public class XYMarkerView extends MarkerView {

    private final TextView tvContent;
    private final ValueFormatter xAxisValueFormatter;
    /**
     * Keeps at most one decimal and drops a trailing zero: 7532.0 shows as 7532 and 98.46 as 98.5.
     */
    private final DecimalFormat format = new DecimalFormat("#.#");

    public XYMarkerView(Context context, ValueFormatter xAxisValueFormatter) {
        super(context, android.R.layout.simple_list_item_1);
        this.xAxisValueFormatter = xAxisValueFormatter;
        tvContent = findViewById(android.R.id.text1);
        // Removes the list item's minimum height so the label fits its text.
        tvContent.setMinHeight(0);
        tvContent.setTextSize(12);
        tvContent.setTextColor(0xFFFFFFFF);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC333333);
        // An 8dp corner, scaled by screen density.
        background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        tvContent.setBackground(background);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The x value goes through the axis formatter, so the label matches the axis text.
        tvContent.setText(xAxisValueFormatter.getFormattedValue(e.getX()) + ": " + format.format(e.getY()));
        super.refreshContent(e, highlight);
    }
}
