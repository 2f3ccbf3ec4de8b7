/*
 * Encodes a string as a 400 by 400 pixel QR code bitmap with ZXing's MultiFormatWriter and the
 * BarcodeEncoder renderer.
 */
package com.selredor.tools;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class ZxingUtils {


    /**
     * 获取二维码Bitmap
     */
    public static Bitmap createBitmap(String url) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        Bitmap bitmap = null;
        try {
            // A WriterException is only printed and leaves bitmap null, and an
            // IllegalArgumentException returns null directly, so callers must handle null in both
            // cases.
            BitMatrix bitMatrix = multiFormatWriter.encode(url, BarcodeFormat.QR_CODE, 400, 400);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bitmap = barcodeEncoder.createBitmap(bitMatrix);
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            return null;
        }
        return bitmap;
    }


}
