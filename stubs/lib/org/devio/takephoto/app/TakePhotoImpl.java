// Stand-in for the TakePhoto library (not served by the registry): only what this app calls; starts the camera or picker from the activity and reads the result back into files.
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {

    private static final int REQUEST_CAPTURE = 1001;
    private static final int REQUEST_PICK = 1002;

    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;
    /**
     * The camera app writes into this media store entry; it is copied to target and deleted.
     */
    private Uri captureUri;
    private File target;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        target = new File(outPutUri.getPath());
        // Unlike the TakePhoto library, which hands the camera app the output file itself, this
        // stub has the camera write into a new media store entry and copies that entry into the
        // file afterwards.
        captureUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        if (captureUri == null) {
            listener.takeFail(TResult.of(null), "No place to store the photo");
            return;
        }
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAPTURE);
    }

    @Override
    public void onPickFromGallery() {
        target = new File(activity.getCacheDir(), "takephoto_" + System.currentTimeMillis() + ".jpg");
        start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // This stub ignores showCompressDialog, whereas in the TakePhoto library true shows a
        // progress dialog while the photo is compressed.
        compressConfig = config;
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(TResult.of(null), "No app to take or pick a photo");
        }
    }

    /**
     * Without a compress setting the compress path is the original file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_PICK) {
            return;
        }
        Uri source = requestCode == REQUEST_CAPTURE ? captureUri : data == null ? null : data.getData();
        try {
            if (resultCode != Activity.RESULT_OK || source == null) {
                listener.takeCancel();
                return;
            }
            copy(source, target);
            String compressPath = target.getPath();
            if (compressConfig != null) {
                File compressed = new File(activity.getCacheDir(), "compress_" + target.getName());
                compress(target, compressed);
                compressPath = compressed.getPath();
            }
            listener.takeSuccess(TResult.of(new TImage(target.getPath(), compressPath)));
        } catch (IOException e) {
            listener.takeFail(TResult.of(null), e.toString());
        } finally {
            if (requestCode == REQUEST_CAPTURE && captureUri != null) {
                activity.getContentResolver().delete(captureUri, null, null);
                captureUri = null;
            }
        }
    }

    private void copy(Uri source, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = activity.getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("Cannot read " + source);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * Shrinks the longer side to the max pixel count, then lowers the JPEG quality in steps of 10
     * until the file fits the max size (quality 10 at the least).
     */
    private void compress(File in, File out) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(in.getPath(), bounds);
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longer / (options.inSampleSize * 2) >= compressConfig.getMaxPixel()) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(in.getPath(), options);
        if (bitmap == null) {
            throw new IOException("Not an image: " + in);
        }
        float scale = (float) compressConfig.getMaxPixel() / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > compressConfig.getMaxSize() && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        try (OutputStream o = new FileOutputStream(out)) {
            bytes.writeTo(o);
        }
    }
}
