// Stand-in for the Fotoapparat camera library (not served by the registry): only what this app calls; resizing of a taken photo.
package io.fotoapparat.result.transformer;

public class ResolutionTransformersKt {

    public static Scale scaled(float factor) {
        return new Scale(factor);
    }

    /**
     * Both sides of the photo are multiplied by factor.
     */
    public static class Scale {
        public final float factor;

        Scale(float factor) {
            this.factor = factor;
        }
    }
}
