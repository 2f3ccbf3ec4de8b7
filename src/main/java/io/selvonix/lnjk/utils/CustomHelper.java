package io.selvonix.lnjk.utils;

import android.net.Uri;
import android.os.Environment;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;

import java.io.File;

/**
 * Sets up TakePhoto for the medication name photo: the camera writes to a new file under
 * temp/ on external storage, and the result is compressed (at most 200 KB, 800 px a side), whose
 * path the result listener reads with getCompressPath().
 */
public class CustomHelper {

    public CustomHelper() {
    }

    public void onClick(TakePhoto takePhoto) {
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(200 * 1024)
                .setMaxPixel(800)
                .create();
        takePhoto.onEnableCompress(config, true);
        takePhoto.onPickFromCapture(Uri.fromFile(file));
    }
}
