// Replacement for CropImageView of me.pqpo.smartcropperlib (the app's own fork of that library, not
// served): an ImageView showing a bitmap with four corner points (in bitmap pixels) joined by lines
// over it; the user drags the corners, and crop() cuts the framed quadrilateral out with a
// perspective warp (SmartCropper.crop).
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import me.pqpo.smartcropperlib.SmartCropper;

public class CropImageView extends ImageView {

    private static final int LINE_COLOR = Color.parseColor("#FF00AEEF");
    private static final int MASK_COLOR = Color.parseColor("#66000000");

    private Point[] cropPoints;
    private boolean canDrawPL = true;
    private int rotateAngle;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final float[] viewPoints = new float[8];
    private final Path path = new Path();
    private int dragged = -1;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.FIT_CENTER);
        linePaint.setColor(LINE_COLOR);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        pointPaint.setColor(LINE_COLOR);
        pointPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(MASK_COLOR);
        maskPaint.setStyle(Paint.Style.FILL);
    }

    /** Shows the bitmap framed by the detected corners (x, y pairs in bitmap pixels: TL, TR, BR, BL), or by its full size when there are none. */
    public void setImageToCrop(Bitmap bitmap, float[] points) {
        setImageBitmap(bitmap);
        if (points == null || points.length < 8) {
            setFullImgCrop();
            return;
        }
        Point[] corners = new Point[4];
        for (int i = 0; i < 4; i++) {
            corners[i] = new Point(Math.round(points[2 * i]), Math.round(points[2 * i + 1]));
        }
        setImgCropPoints(corners);
    }

    /** Frames the whole bitmap. */
    public void setFullImgCrop() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) return;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        setImgCropPoints(new Point[] {new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h)});
    }

    /** The framed quadrilateral, cut out and straightened, or null without a bitmap or corners. */
    public Bitmap crop() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || cropPoints == null) return null;
        return SmartCropper.crop(bitmap, cropPoints);
    }

    /** Whether the corners make a quadrilateral that can be cut out: convex, in clockwise order. */
    public boolean canRightCrop() {
        if (getBitmap() == null || cropPoints == null) return false;
        for (int i = 0; i < 4; i++) {
            Point p = cropPoints[i];
            Point q = cropPoints[(i + 1) % 4];
            Point r = cropPoints[(i + 2) % 4];
            // The turn at q must go the same way at every corner (clockwise on screen).
            long cross = (long) (q.x - p.x) * (r.y - q.y) - (long) (q.y - p.y) * (r.x - q.x);
            if (cross <= 0) return false;
        }
        return true;
    }

    /** Whether the corners frame less than the whole bitmap, so a crop would change it. */
    public boolean isPartialCrop() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || cropPoints == null) return false;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Point[] full = {new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h)};
        for (int i = 0; i < 4; i++) {
            if (!full[i].equals(cropPoints[i].x, cropPoints[i].y)) return true;
        }
        return false;
    }

    /** The corners in bitmap pixels (TL, TR, BR, BL): the view's own array, or null. */
    public Point[] getCropPoints() {
        return cropPoints;
    }

    /** Sets the corners in bitmap pixels (TL, TR, BR, BL). */
    public void setImgCropPoints(Point[] points) {
        cropPoints = points;
        invalidate();
    }

    /** Whether the corner points and lines are drawn (and can be dragged). */
    public void setCanDrawPL(boolean canDrawPL) {
        this.canDrawPL = canDrawPL;
        invalidate();
    }

    /** The angle (0, 90, 180, 270) the cropped image is to be turned by. */
    public int getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(int rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!canDrawPL || cropPoints == null || !mapToView()) return;

        // Dim what lies outside the frame.
        Bitmap bitmap = getBitmap();
        float[] bounds = {0, 0, bitmap.getWidth(), bitmap.getHeight()};
        bitmapToView().mapPoints(bounds);
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(bounds[0], bounds[1], bounds[2], bounds[3], Path.Direction.CW);
        path.moveTo(viewPoints[0], viewPoints[1]);
        for (int i = 1; i < 4; i++) {
            path.lineTo(viewPoints[2 * i], viewPoints[2 * i + 1]);
        }
        path.close();
        canvas.drawPath(path, maskPaint);

        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(viewPoints[2 * i], viewPoints[2 * i + 1], viewPoints[2 * j], viewPoints[2 * j + 1],
                    linePaint);
        }
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(viewPoints[2 * i], viewPoints[2 * i + 1], 8 * density, pointPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canDrawPL || cropPoints == null || !mapToView()) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = nearestCorner(event.getX(), event.getY(), 24 * density);
                if (dragged < 0) return super.onTouchEvent(event);
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged < 0) return super.onTouchEvent(event);
                Matrix inverse = new Matrix();
                if (!bitmapToView().invert(inverse)) return true;
                float[] point = {event.getX(), event.getY()};
                inverse.mapPoints(point);
                Bitmap bitmap = getBitmap();
                int x = Math.round(Math.max(0, Math.min(bitmap.getWidth(), point[0])));
                int y = Math.round(Math.max(0, Math.min(bitmap.getHeight(), point[1])));
                cropPoints[dragged] = new Point(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged < 0) return super.onTouchEvent(event);
                dragged = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int nearestCorner(float x, float y, float radius) {
        int nearest = -1;
        double best = radius;
        for (int i = 0; i < 4; i++) {
            double d = Math.hypot(viewPoints[2 * i] - x, viewPoints[2 * i + 1] - y);
            if (d <= best) {
                best = d;
                nearest = i;
            }
        }
        return nearest;
    }

    /** Puts the corners, in view coordinates, into viewPoints; false without a bitmap. */
    private boolean mapToView() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) return false;
        for (int i = 0; i < 4; i++) {
            viewPoints[2 * i] = cropPoints[i].x;
            viewPoints[2 * i + 1] = cropPoints[i].y;
        }
        bitmapToView().mapPoints(viewPoints);
        return true;
    }

    /** Bitmap pixels to view coordinates: drawable scale, then the image matrix, then the padding. */
    private Matrix bitmapToView() {
        Bitmap bitmap = getBitmap();
        Drawable drawable = getDrawable();
        Matrix matrix = new Matrix();
        matrix.setScale((float) drawable.getIntrinsicWidth() / bitmap.getWidth(),
                (float) drawable.getIntrinsicHeight() / bitmap.getHeight());
        matrix.postConcat(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    private Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }
}
