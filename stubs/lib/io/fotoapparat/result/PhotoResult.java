// Stand-in for the Fotoapparat camera library (not served by the registry): only what this app calls; one picture taken with the open camera.
package io.fotoapparat.result;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import io.fotoapparat.result.transformer.ResolutionTransformersKt;

public class PhotoResult {

    private final Camera camera;

    public PhotoResult(Camera camera) {
        this.camera = camera;
    }

    /**
     * Delivers null when there is no open camera, the camera refuses, or the JPEG does not decode.
     */
    public PendingResult<BitmapPhoto> toBitmap(final ResolutionTransformersKt.Scale scale) {
        return new PendingResult<BitmapPhoto>() {
            @Override
            public void whenDone(final WhenDoneListener<BitmapPhoto> listener) {
                if (camera == null) {
                    deliverNull(listener);
                    return;
                }
                try {
                    // Here the picture is taken only when whenDone is called, once per call.
                    // Fotoapparat itself starts the capture when takePicture() is called, and
                    // whenDone only waits for that result.
                    camera.takePicture(null, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {
                            camera.startPreview();
                            Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                            if (bitmap == null) {
                                listener.whenDone(null);
                                return;
                            }
                            int w = Math.max(1, Math.round(bitmap.getWidth() * scale.factor));
                            int h = Math.max(1, Math.round(bitmap.getHeight() * scale.factor));
                            listener.whenDone(new BitmapPhoto(Bitmap.createScaledBitmap(bitmap, w, h, true)));
                        }
                    });
                } catch (RuntimeException e) {
                    deliverNull(listener);
                }
            }
        };
    }

    private static void deliverNull(final WhenDoneListener<BitmapPhoto> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.whenDone(null);
            }
        });
    }
}
