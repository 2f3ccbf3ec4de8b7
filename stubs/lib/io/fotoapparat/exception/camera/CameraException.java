// Stand-in for the Fotoapparat camera library (not served by the registry): only what this app calls; a camera failure.
package io.fotoapparat.exception.camera;

public class CameraException extends RuntimeException {

    public CameraException(String message) {
        super(message);
    }
}
