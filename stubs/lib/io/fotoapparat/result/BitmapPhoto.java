// Stand-in for the Fotoapparat camera library (not served by the registry): only what this app calls; a taken photo as a bitmap.
package io.fotoapparat.result;

import android.graphics.Bitmap;

public class BitmapPhoto {

    public final Bitmap bitmap;

    public BitmapPhoto(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
