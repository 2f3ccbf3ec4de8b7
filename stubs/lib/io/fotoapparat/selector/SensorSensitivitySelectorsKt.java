// Stand-in for the Fotoapparat camera library (not served by the registry): only what this app calls; sensor sensitivity (ISO) choice.
package io.fotoapparat.selector;

public class SensorSensitivitySelectorsKt {

    public static Selector<Integer> manualSensorSensitivity(int iso) {
        return SelectorsKt.single(iso);
    }
}
