/*
 * A RecyclerView whose measured height is capped, so the OCR list grows with its rows up to a
 * limit and then scrolls.
 */
package com.dorrotra.camerascanner.OCR;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class OCRRecyclerView extends RecyclerView {

    public OCRRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    // Caps the list height at 330dp.
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (getContext()!=null)
        heightSpec = MeasureSpec.makeMeasureSpec(dpToPx(330), MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
    }
    public int dpToPx(float dp) {
        // Rounds to the nearest pixel: 330dp at density 2.0 gives 660.5, which the cast turns into
        // 660.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
