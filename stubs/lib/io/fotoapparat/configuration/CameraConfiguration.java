// Stand-in for the Fotoapparat camera library (not served by the registry): only what this app calls; the camera's mode choices, applied to what the camera supports.
package io.fotoapparat.configuration;

import android.hardware.Camera;

import io.fotoapparat.preview.FrameProcessor;
import io.fotoapparat.selector.Selector;

import java.util.List;

public class CameraConfiguration {

    private Selector<Camera.Size> photoResolution;
    private Selector<String> focusMode;
    private Selector<String> flash;
    private Selector<int[]> previewFpsRange;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each choice is set only when its selector picks one of the supported values. Sensor
     * sensitivity has no setting in this camera API and is left as it is.
     */
    public void applyTo(Camera camera) {
        Camera.Parameters p = camera.getParameters();
        Camera.Size size = pick(photoResolution, p.getSupportedPictureSizes());
        if (size != null) {
            p.setPictureSize(size.width, size.height);
        }
        String focus = pick(focusMode, p.getSupportedFocusModes());
        if (focus != null) {
            p.setFocusMode(focus);
        }
        String flashMode = pick(flash, p.getSupportedFlashModes());
        if (flashMode != null) {
            p.setFlashMode(flashMode);
        }
        int[] fps = pick(previewFpsRange, p.getSupportedPreviewFpsRange());
        if (fps != null) {
            p.setPreviewFpsRange(fps[0], fps[1]);
        }
        camera.setParameters(p);
    }

    private static <T> T pick(Selector<T> selector, List<T> supported) {
        return selector == null || supported == null ? null : selector.select(supported);
    }

    public static class Builder {
        private final CameraConfiguration configuration = new CameraConfiguration();

        public Builder photoResolution(Selector<Camera.Size> selector) {
            configuration.photoResolution = selector;
            return this;
        }

        public Builder focusMode(Selector<String> selector) {
            configuration.focusMode = selector;
            return this;
        }

        public Builder flash(Selector<String> selector) {
            configuration.flash = selector;
            return this;
        }

        public Builder previewFpsRange(Selector<int[]> selector) {
            configuration.previewFpsRange = selector;
            return this;
        }

        public Builder sensorSensitivity(Selector<Integer> selector) {
            return this;
        }

        public Builder frameProcessor(FrameProcessor processor) {
            return this;
        }

        public CameraConfiguration build() {
            return configuration;
        }
    }
}
