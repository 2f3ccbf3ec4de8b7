// Stand-in for the PictureSelector library (not served by the registry): only what this app calls; media type codes.
package com.luck.picture.lib.config;

public class PictureMimeType {

    public static int ofImage() {
        return 1;
    }
}
