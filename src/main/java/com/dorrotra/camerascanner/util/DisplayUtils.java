/*
 * Converts dp to pixels with the system display density and reads the current screen width.
 */
package com.dorrotra.camerascanner.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen sizes and dp conversion.
 */
public class DisplayUtils {

    public static int dpToPx(float dp) {
        // E.g. 16 dp at density 2.0 gives 32 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
