// Stand-in for the Fotoapparat camera library (not served by the registry): only what this app calls; drives the phone's camera through android.hardware.Camera.
package io.fotoapparat;

import android.content.Context;
import android.hardware.Camera;

import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.error.CameraErrorListener;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.log.Logger;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.preview.FrameProcessor;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.selector.Selector;
import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocusView;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the camera whose facing the lens selector picks, applies the configuration's choices
 * among the modes the camera supports, and shows the preview in the CameraView. Preview frames
 * are not handed to frame processors.
 */
public class Fotoapparat {

    private final CameraView cameraView;
    private final Logger logger;
    private final CameraErrorListener errorListener;
    private Selector<Integer> lensPosition;
    private CameraConfiguration configuration = CameraConfiguration.builder().build();
    private Camera camera;

    private Fotoapparat(Builder builder) {
        cameraView = builder.cameraView;
        logger = builder.logger;
        errorListener = builder.errorListener;
        lensPosition = builder.lensPosition;
    }

    public static Builder with(Context context) {
        return new Builder();
    }

    public void switchTo(Selector<Integer> lensPosition, CameraConfiguration configuration) {
        this.lensPosition = lensPosition;
        this.configuration = configuration;
        if (camera != null) {
            stop();
            start();
        }
    }

    public void start() {
        List<Integer> facings = new ArrayList<>();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            facings.add(info.facing);
        }
        Integer facing = lensPosition == null ? null : lensPosition.select(facings);
        if (facing == null) {
            fail("No camera for the selected lens position");
            return;
        }
        try {
            int id = facings.indexOf(facing);
            camera = Camera.open(id);
            configuration.applyTo(camera);
            cameraView.showPreview(camera, id);
            log("Camera " + id + " opened");
        } catch (RuntimeException e) {
            stop();
            fail("Camera could not be opened: " + e.getMessage());
        }
    }

    public void stop() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            log("Camera closed");
        }
    }

    /**
     * With no open camera the result is null.
     */
    public PhotoResult takePicture() {
        return new PhotoResult(camera);
    }

    private void fail(String message) {
        log(message);
        if (errorListener != null) {
            errorListener.onError(new CameraException(message));
        }
    }

    private void log(String message) {
        if (logger != null) {
            logger.log(message);
        }
    }

    public static class Builder {
        private CameraView cameraView;
        private Logger logger;
        private CameraErrorListener errorListener;
        private Selector<Integer> lensPosition;

        public Builder into(CameraView view) {
            cameraView = view;
            return this;
        }

        /**
         * The FocusView is dropped in this stub, while Fotoapparat draws its focus indicator in
         * that view.
         */
        public Builder focusView(FocusView view) {
            return this;
        }

        /**
         * The scale type is ignored here, while Fotoapparat uses it to fit or crop the preview to
         * the CameraView.
         */
        public Builder previewScaleType(ScaleType scaleType) {
            return this;
        }

        public Builder lensPosition(Selector<Integer> selector) {
            lensPosition = selector;
            return this;
        }

        /**
         * The processor is dropped here and never receives a frame, while Fotoapparat passes it
         * each preview frame.
         */
        public Builder frameProcessor(FrameProcessor processor) {
            return this;
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder cameraErrorCallback(CameraErrorListener listener) {
            errorListener = listener;
            return this;
        }

        public Fotoapparat build() {
            return new Fotoapparat(this);
        }
    }
}
