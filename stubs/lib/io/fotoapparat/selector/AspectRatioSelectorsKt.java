// Stand-in for the Fotoapparat camera library (not served by the registry): only what this app calls; picture size choice limited to the 4:3 ratio.
package io.fotoapparat.selector;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AspectRatioSelectorsKt {

    /**
     * Hands the 4:3 sizes (within 0.05) to selector.
     */
    public static Selector<Camera.Size> standardRatio(final Selector<Camera.Size> selector) {
        return new Selector<Camera.Size>() {
            @Override
            public Camera.Size select(Collection<Camera.Size> available) {
                List<Camera.Size> standard = new ArrayList<>();
                for (Camera.Size size : available) {
                    float ratio = (float) Math.max(size.width, size.height) / Math.min(size.width, size.height);
                    if (Math.abs(ratio - 4f / 3f) <= 0.05f) {
                        standard.add(size);
                    }
                }
                return selector.select(standard);
            }
        };
    }
}
