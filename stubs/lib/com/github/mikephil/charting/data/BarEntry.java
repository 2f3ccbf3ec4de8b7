// Stand-in for the MPAndroidChart renderer (not served by the registry): only what this app calls; one bar.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
