// Stand-in for the TakePhoto library (not served by the registry): only what this app calls; the outcome handed to the listener.
package org.devio.takephoto.model;

public class TResult {

    private final TImage image;

    private TResult(TImage image) {
        this.image = image;
    }

    /**
     * image is null for a failure.
     */
    public static TResult of(TImage image) {
        return new TResult(image);
    }

    public TImage getImage() {
        return image;
    }
}
