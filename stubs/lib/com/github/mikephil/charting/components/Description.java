// Stand-in for the MPAndroidChart renderer (not served by the registry): only what this app calls; the description's settings.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
