// Replacement for the zxing Android app's decode callback (com.google.zxing.client.android.c_2,
// not served): how the capture fragment e reports a decoded code.
package com.google.zxing.client.android;

import android.graphics.Bitmap;

import com.google.zxing.j;

public interface c_2 {

    /**
     * A code was decoded: the result, the image it was read from, and that image's scale against
     * the original picture (1 = full size).
     */
    void a(j rawResult, Bitmap barcode, float scaleFactor);

    /** The picture held no code that could be read. */
    void a();
}
