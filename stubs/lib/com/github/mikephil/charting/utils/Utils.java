// Stand-in for the MPAndroidChart renderer (not served by the registry): only what this app calls; dp to pixel conversion with the display metrics.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class Utils {

    private static DisplayMetrics metrics;

    public static void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    /**
     * Before init the value is returned unchanged.
     */
    public static float convertDpToPixel(float dp) {
        if (metrics == null) {
            return dp;
        }
        return dp * metrics.density;
    }
}
