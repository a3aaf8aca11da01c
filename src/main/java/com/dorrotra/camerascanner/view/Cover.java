/*
 * Fills its whole area with one rounded rectangle. The color and corner radius come from the Cover
 * styleable, with R.color.cover and 5 dp as defaults.
 */
package com.dorrotra.camerascanner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.util.DisplayUtils;

public class Cover extends View {
    private int color, radius, width, height;
    private Paint paint;
    private RectF rect;

    public Cover(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Cover(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Indices 0 and 1 are the first two attributes of the Cover styleable. The array is
        // recycled once both are read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Cover);
        color = array.getColor(0, getResources().getColor(R.color.cover));
        radius = array.getDimensionPixelSize(1, DisplayUtils.dpToPx(5.0F));
        array.recycle();
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
    }

    @Override protected void onDraw(Canvas canvas) {
        ensureRect();
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    private void ensureRect() {
        if (rect == null) {
            rect = new RectF();
        }
        rect.set(0, 0, width, height);
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The size is captured at layout and turned into the drawing rectangle on each draw,
        // reusing a single RectF.
        width = getWidth();
        height = getHeight();
    }
}
