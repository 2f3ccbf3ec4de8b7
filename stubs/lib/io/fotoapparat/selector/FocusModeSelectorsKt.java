// Stand-in for the Fotoapparat camera library (not served by the registry): only what this app calls; focus mode choices.
package io.fotoapparat.selector;

import android.hardware.Camera;

public class FocusModeSelectorsKt {

    public static Selector<String> continuousFocusPicture() {
        return SelectorsKt.single(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }

    public static Selector<String> autoFocus() {
        return SelectorsKt.single(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    public static Selector<String> fixed() {
        return SelectorsKt.single(Camera.Parameters.FOCUS_MODE_FIXED);
    }
}
