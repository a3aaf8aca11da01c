/*
 * Paints its content area, the bounds inside the padding, as one solid rectangle in the color from
 * the Line styleable, with R.color.red as the default. A thin view therefore shows as a line.
 */
package com.dorrotra.camerascanner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorrotra.camerascanner.R;

public class Line extends View {

    private Paint paint;
    private int color;

    public Line(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Line(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Line);
        color = array.getColor(0, getResources().getColor(R.color.red));
        array.recycle();
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Padding shrinks the rectangle. A view 4 pixels high with 1 pixel of top and bottom
        // padding draws a bar 2 pixels high.
        canvas.drawRect(0 + getPaddingLeft(), 0 + getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), paint);
    }
}
