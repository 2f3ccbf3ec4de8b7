// Stand-in for the Fotoapparat camera library (not served by the registry): only what this app calls; preview frame rate choice.
package io.fotoapparat.selector;

import java.util.Collection;

public class PreviewFpsRangeSelectorsKt {

    /**
     * The range with the highest maximum, then the highest minimum.
     */
    public static Selector<int[]> highestFps() {
        return new Selector<int[]>() {
            @Override
            public int[] select(Collection<int[]> available) {
                int[] best = null;
                for (int[] range : available) {
                    if (best == null || range[1] > best[1] || (range[1] == best[1] && range[0] > best[0])) {
                        best = range;
                    }
                }
                return best;
            }
        };
    }
}
