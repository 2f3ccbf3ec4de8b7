// Stand-in for the Fotoapparat camera library (not served by the registry): only what this app calls; lens choice by camera facing.
package io.fotoapparat.selector;

import android.hardware.Camera;

public class LensPositionSelectorsKt {

    public static Selector<Integer> front() {
        return SelectorsKt.single(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }
}
