// Stand-in for the MPAndroidChart renderer (not served by the registry): only what this app calls; a y axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private float spaceTop = 10f;

    /**
     * Percent of the axis range kept free above the highest value.
     */
    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }
}
