// Stand-in for the Fotoapparat camera library (not served by the registry): only what this app calls; picture size choice.
package io.fotoapparat.selector;

import android.hardware.Camera;

import java.util.Collection;

public class ResolutionSelectorsKt {

    public static Selector<Camera.Size> highestResolution() {
        return new Selector<Camera.Size>() {
            @Override
            public Camera.Size select(Collection<Camera.Size> available) {
                Camera.Size best = null;
                for (Camera.Size size : available) {
                    if (best == null || size.width * size.height > best.width * best.height) {
                        best = size;
                    }
                }
                return best;
            }
        };
    }
}
