/*
 * Wraps android.util.Base64 with NO_WRAP, so the encoded text never contains line breaks.
 */
package com.dorrotra.camerascanner.OCR;

import android.util.Base64;

/**
 * Standard Base64 (RFC 4648, with padding) on a single line: no line breaks, as form fields and
 * JSON bodies need it.
 */
public class Base64Encoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
