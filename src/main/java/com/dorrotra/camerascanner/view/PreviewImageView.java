package com.dorrotra.camerascanner.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;

/**
 * One full page of the preview pager: the whole image, scaled to fit and centred.
 */
public class PreviewImageView extends AppCompatImageView {

    public PreviewImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
