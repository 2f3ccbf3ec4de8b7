// Stand-in for the MPAndroidChart renderer (not served by the registry): only what this app calls; a View that keeps its BarData; bar layout options have no effect.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends Chart<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BarData getBarData() {
        return getData();
    }

    public void setFitBars(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void groupBars(float fromX, float groupSpace, float barSpace) {
    }
}
