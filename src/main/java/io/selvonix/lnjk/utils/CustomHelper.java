package io.selvonix.lnjk.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;

import com.blankj.utilcode.util.ActivityUtils;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;

import java.io.File;

/**
 * Sets up TakePhoto for the medication name photo: the user chooses the camera, which writes to a
 * new file under temp/ on external storage, or the album; the result is compressed (at most 200 KB,
 * 800 px a side), whose path the result listener reads with getCompressPath().
 */
public class CustomHelper {

    public CustomHelper() {
    }

    public void onClick(final TakePhoto takePhoto) {
        new AlertDialog.Builder(ActivityUtils.getTopActivity())
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CompressConfig config = new CompressConfig.Builder()
                                .setMaxSize(200 * 1024)
                                .setMaxPixel(800)
                                .create();
                        takePhoto.onEnableCompress(config, true);
                        if (which == 0) {
                            File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
                            file.getParentFile().mkdirs();
                            takePhoto.onPickFromCapture(Uri.fromFile(file));
                        } else {
                            takePhoto.onPickFromGallery();
                        }
                    }
                })
                .show();
    }
}
