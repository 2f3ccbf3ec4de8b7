// Stand-in for the Fotoapparat camera library (not served by the registry): only what this app calls; told when the camera cannot be used.
package io.fotoapparat.error;

import io.fotoapparat.exception.camera.CameraException;

public interface CameraErrorListener {

    void onError(CameraException e);
}
