// Stand-in for the IDCardCamera library's capture screen (not served by the registry): takes the photo with the phone's own camera app.
package com.wildma.idcardcamera.camera;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Started for request code 17; answers with result code 18 and the photo's path, or cancels.
 */
public class CameraActivity extends Activity {

    private static final int REQUEST_CODE = 17;
    private static final int RESULT_CODE = 18;
    private static final String EXTRA_TYPE = "take_type";
    private static final String EXTRA_IMAGE_PATH = "image_path";
    private static final String KEY_OUTPUT = "output";

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The photo is written into the phone's media store first, then copied to a private file.
     */
    private Uri output;

    /**
     * type 1 is the front of the card, 2 the back.
     */
    public static void toCameraActivity(Activity activity, int type) {
        activity.startActivityForResult(new Intent(activity, CameraActivity.class).putExtra(EXTRA_TYPE, type), REQUEST_CODE);
    }

    public static String getImagePath(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_IMAGE_PATH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            output = savedInstanceState.getParcelable(KEY_OUTPUT);
            return;
        }
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 0);
                return;
            }
        }
        capture();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                finish();
                return;
            }
        }
        capture();
    }

    /**
     * Unlike the IDCardCamera library, which shows its own preview with a card-shaped frame and
     * crops the photo to it, this stub hands capture to the phone's camera app, so the returned
     * photo is the full, uncropped picture.
     */
    private void capture() {
        output = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        if (output == null) {
            finish();
            return;
        }
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            getContentResolver().delete(output, null, null);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_OUTPUT, output);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || output == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            File file = new File(getCacheDir(), "idcard_" + getIntent().getIntExtra(EXTRA_TYPE, 1) + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(output);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                setResult(RESULT_CODE, new Intent().putExtra(EXTRA_IMAGE_PATH, file.getAbsolutePath()));
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
            }
        }
        getContentResolver().delete(output, null, null);
        finish();
    }
}
