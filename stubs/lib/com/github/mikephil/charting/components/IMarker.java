// Stand-in for the MPAndroidChart renderer (not served by the registry): only what this app calls; the popup shown for a selected value.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface IMarker {

    void refreshContent(Entry e, Highlight highlight);
}
