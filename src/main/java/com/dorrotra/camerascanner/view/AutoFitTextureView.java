/*
 * Measures a TextureView from the size given to setAspectRatio. With either side at 0, it takes
 * the sizes from the measure specs. Otherwise it either uses the set size unchanged or stretches
 * it to the screen width while keeping its proportions.
 */
package com.dorrotra.camerascanner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.dorrotra.camerascanner.util.DisplayUtils;

public class AutoFitTextureView extends TextureView {

    private final String tag = getClass().getSimpleName();

    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the size from which the measured size of this view is derived.
     *
     * @param width  horizontal size
     * @param height vertical size
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int originWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(originWidth, originHeight);
        } else {
            // Example: setAspectRatio(3, 4) on a 1080-pixel-wide screen measures 1080 by 4 * 1080
            // / 3 = 1440. A set width above the screen width, such as 1920 by 1080 on the same
            // screen, is used unchanged, so the view can extend past the screen.
            int screenWidth = DisplayUtils.getScreenWidth(getContext());
            if (ratioWidth > screenWidth) {
                setMeasuredDimension(ratioWidth, ratioHeight);
            } else {
                setMeasuredDimension(screenWidth, (int) ((float) ratioHeight * screenWidth / ratioWidth));
            }
        }
    }

}
