// Stand-in for the MPAndroidChart renderer (not served by the registry): only what this app calls; a line series as a line chart reads it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
}
