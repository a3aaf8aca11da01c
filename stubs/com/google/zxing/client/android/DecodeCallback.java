// Replacement for the zxing Android app's decode callback
// (com.google.zxing.client.android.DecodeCallback, not served): how the CaptureFragment reports a
// decoded code.
package com.google.zxing.client.android;

import android.graphics.Bitmap;

import com.google.zxing.ScanResult;

public interface DecodeCallback {

    /**
     * A code was decoded: the result, the image it was read from, and that image's scale against
     * the original picture (1 = full size).
     */
    void handleDecode(ScanResult rawResult, Bitmap barcode, float scaleFactor);

    /** The picture held no code that could be read. */
    void handleDecodeFailed();
}
