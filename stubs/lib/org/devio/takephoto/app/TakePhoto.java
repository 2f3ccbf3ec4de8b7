// Stand-in for the TakePhoto library (not served by the registry): only what this app calls; takes a photo with the phone's camera app or picks one with its picker.
package org.devio.takephoto.app;

import android.content.Intent;
import android.net.Uri;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.TResult;

public interface TakePhoto {

    /**
     * The photo ends up in the file of outPutUri (a file Uri).
     */
    void onPickFromCapture(Uri outPutUri);

    /**
     * The picked image is copied to a file in the cache folder.
     */
    void onPickFromGallery();

    /**
     * Photos taken or picked afterwards are compressed with config.
     */
    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {

        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
