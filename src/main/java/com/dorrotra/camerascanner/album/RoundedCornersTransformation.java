/*
 * A Glide transformation that center-crops a bitmap to the requested size, then paints it into a
 * new pooled bitmap as a rounded rectangle with the given corner radius.
 */
package com.dorrotra.camerascanner.album;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class RoundedCornersTransformation extends CenterCrop {
    private int radius = 0;

    public RoundedCornersTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(pool, super.transform(pool, toTransform, outWidth, outHeight));
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // The pool hands back a cleared ARGB_8888 bitmap, so the corners outside the rounded
        // rectangle stay transparent.
        Bitmap bitmap = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // CLAMP tiling with a shader of the same size as the target draws the cropped image one to
        // one.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0, 0, source.getWidth(), source.getHeight());

        canvas.drawRoundRect(rectF, radius, radius, paint);
        return bitmap;
    }
}
