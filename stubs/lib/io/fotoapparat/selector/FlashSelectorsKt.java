// Stand-in for the Fotoapparat camera library (not served by the registry): only what this app calls; flash mode choices.
package io.fotoapparat.selector;

import android.hardware.Camera;

public class FlashSelectorsKt {

    public static Selector<String> autoRedEye() {
        return SelectorsKt.single(Camera.Parameters.FLASH_MODE_RED_EYE);
    }

    public static Selector<String> autoFlash() {
        return SelectorsKt.single(Camera.Parameters.FLASH_MODE_AUTO);
    }

    public static Selector<String> torch() {
        return SelectorsKt.single(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public static Selector<String> off() {
        return SelectorsKt.single(Camera.Parameters.FLASH_MODE_OFF);
    }
}
