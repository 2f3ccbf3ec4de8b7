// Stand-in for the PictureSelector library (not served by the registry): only what this app calls; opens the phone's picker, copies the picked image into the cache folder and cuts it if asked.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Unlike the PictureSelector library, which shows its own album grid and, with crop on, a crop
 * screen where the user frames the image, this stub hands picking to the phone's own picker and
 * cuts the centred part at the asked ratio without asking the user.
 */
public class PictureSelectorActivity extends Activity {

    static final String EXTRA_CROP = "crop";
    static final String EXTRA_ASPECT_X = "aspect_x";
    static final String EXTRA_ASPECT_Y = "aspect_y";
    private static final int REQUEST_PICK = 1;
    private static final int MAX_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
            } catch (ActivityNotFoundException e) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            long now = System.currentTimeMillis();
            File file = new File(getCacheDir(), "picture_" + now + ".jpg");
            try {
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                LocalMedia media = new LocalMedia(file.getPath());
                if (getIntent().getBooleanExtra(EXTRA_CROP, false)) {
                    File cut = new File(getCacheDir(), "crop_" + now + ".jpg");
                    cut(file, cut, getIntent().getIntExtra(EXTRA_ASPECT_X, 0), getIntent().getIntExtra(EXTRA_ASPECT_Y, 0));
                    media.setCutPath(cut.getPath());
                }
                ArrayList<LocalMedia> result = new ArrayList<>();
                result.add(media);
                setResult(RESULT_OK, new Intent().putExtra(PictureSelector.EXTRA_RESULT, result));
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }

    /**
     * Keeps the largest centred part with the ratio x:y (the whole image when a side is 0).
     */
    private static void cut(File in, File out, int x, int y) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(in.getPath(), options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(in.getPath(), options);
        if (bitmap == null) {
            throw new IllegalArgumentException("Not an image: " + in);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (x > 0 && y > 0) {
            if ((long) w * y > (long) h * x) {
                w = h * x / y;
            } else {
                h = w * y / x;
            }
        }
        Bitmap cut = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
        try (OutputStream o = new FileOutputStream(out)) {
            cut.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }
}
