// Replacement for SmartCropper of me.pqpo.smartcropperlib (the app's own fork of that library, not
// served), without its native library: crop(Bitmap, Point[]) cuts the quadrilateral out of the
// bitmap and straightens it with a perspective transform (Matrix.setPolyToPoly). CropCallback
// receives the frames of an animated crop.
package me.pqpo.smartcropperlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

public final class SmartCropper {

    private SmartCropper() {
    }

    /**
     * Cuts out the quadrilateral given by its corners in bitmap pixels (top left, top right,
     * bottom right, bottom left) and warps it to a rectangle as wide as its longer horizontal edge
     * and as high as its longer vertical edge.
     */
    public static Bitmap crop(Bitmap source, Point[] corners) {
        Point tl = corners[0];
        Point tr = corners[1];
        Point br = corners[2];
        Point bl = corners[3];
        int width = Math.max(1, (int) Math.round(Math.max(distance(tl, tr), distance(bl, br))));
        int height = Math.max(1, (int) Math.round(Math.max(distance(tl, bl), distance(tr, br))));

        float[] from = {tl.x, tl.y, tr.x, tr.y, br.x, br.y, bl.x, bl.y};
        float[] to = {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(from, 0, to, 0, 4);

        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(source, matrix, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    private static double distance(Point p, Point q) {
        return Math.hypot(p.x - q.x, p.y - q.y);
    }

    /** Receives the frames of an animated crop; complete is true for the last one. */
    public interface CropCallback {
        void onCropped(Bitmap bitmap, boolean complete);
    }
}
