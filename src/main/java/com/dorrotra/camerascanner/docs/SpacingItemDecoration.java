/*
 * Adds space around each grid item: 5dp on the left and right, so neighbouring columns sit 10dp
 * apart, and 13dp above; the bottom is left at zero.
 */
package com.dorrotra.camerascanner.docs;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorrotra.camerascanner.util.DisplayUtils;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // dp values are converted to pixels on every call, so the spacing follows the screen
        // density.
        outRect.left = outRect.right = DisplayUtils.dpToPx(5);
        outRect.top = DisplayUtils.dpToPx(13);
    }

}
