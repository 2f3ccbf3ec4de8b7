// Stand-in for the PictureSelector library (not served by the registry): only what this app calls; the picker's options; one image is picked and, with crop enabled, cut to the aspect ratio around its centre (no crop screen).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

public class PictureSelectionModel {

    private final Activity activity;
    private boolean enableCrop;
    private int aspectX;
    private int aspectY;

    PictureSelectionModel(Activity activity) {
        this.activity = activity;
    }

    public PictureSelectionModel maxSelectNum(int max) {
        return this;
    }

    public PictureSelectionModel imageFormat(String format) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean camera) {
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enable) {
        enableCrop = enable;
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean show) {
        return this;
    }

    public PictureSelectionModel scaleEnabled(boolean enabled) {
        return this;
    }

    public PictureSelectionModel rotateEnabled(boolean enabled) {
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        return this;
    }

    /**
     * The result arrives in the activity's onActivityResult under requestCode.
     */
    public void forResult(int requestCode) {
        activity.startActivityForResult(new Intent(activity, PictureSelectorActivity.class)
                .putExtra(PictureSelectorActivity.EXTRA_CROP, enableCrop)
                .putExtra(PictureSelectorActivity.EXTRA_ASPECT_X, aspectX)
                .putExtra(PictureSelectorActivity.EXTRA_ASPECT_Y, aspectY), requestCode);
    }
}
