// Stand-in for the MPAndroidChart renderer (not served by the registry): only what this app calls; a bar series as a bar chart reads it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
}
