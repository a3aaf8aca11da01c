/*
 * Decodes image files into bitmaps whose longer side is bounded, optionally turns them upright by
 * their EXIF orientation, and rotates bitmaps. loadBitmap first calls decodeBitmap, which reads
 * only the bounds, decodes at a power-of-two sample size and then scales exactly. Only after that
 * does it ask getExifOrientation for the turn and apply rotateBitmap. Each step recycles the
 * bitmap it replaced, so the caller owns only the bitmap returned.
 */
package com.dorrotra.camerascanner.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Decoding pictures at a bounded size and turning them upright.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * Decodes the file so that its longer side is at most maxSide pixels. Null when the file
     * cannot be decoded.
     */
    public static Bitmap decodeBitmap(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds only: no pixels are allocated, and an unreadable file leaves outWidth and
        // outHeight at -1, so the next check returns null.
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        if (longSide <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles while the halved side still reaches maxSide, so the decode never drops below
        // maxSide. E.g. maxSide 1000, longSide 3000: 1500 ≥ 1000 gives 2, then 750 stops; the
        // 1500-pixel decode is then scaled by 0.667 down to 1000.
        while (longSide / (sampleSize * 2) >= maxSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide <= maxSide) {
            return bitmap;
        }
        float scale = (float) maxSide / longSide;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // createScaledBitmap can return its source when the size is unchanged, and recycling it
        // then would ruin the result.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Decodes as decodeBitmap does and, with upright set, turns the picture by its EXIF
     * orientation.
     */
    public static Bitmap loadBitmap(String path, int maxSide, boolean upright) {
        Bitmap bitmap = decodeBitmap(path, maxSide);
        if (bitmap == null || !upright) {
            return bitmap;
        }
        // Rotation comes after the size bound; a quarter turn swaps width and height but keeps the
        // longer side, so maxSide still holds.
        int degree = getExifOrientation(path);
        if (degree == 0) {
            return bitmap;
        }
        Bitmap rotated = rotateBitmap(bitmap, degree);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * The clockwise turn in degrees (0, 90, 180 or 270) that the file's EXIF orientation asks
     * for; 0 when it has none or cannot be read.
     */
    public static int getExifOrientation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped and transposed orientations also land here and are not turned.
                default:
                    return 0;
            }
        } catch (IOException e) {
            Logger.warn(TAG, "getExifOrientation " + path + ": " + e);
            return 0;
        }
    }

    /**
     * A copy of the bitmap turned clockwise by degree; the source is left as it is.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
