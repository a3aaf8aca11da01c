package com.dorrotra.camerascanner.filter;

import android.graphics.Bitmap;

import com.dorrotra.camerascanner.base.Callback;

/**
 * Filter option selecting.
 */
public interface FilterContract {

    /**
     * Implemented by the filter screen, which gets onPreviewComplete once every thumbnail has been
     * rendered, or once rendering them failed.
     */
    interface FilterView extends Callback<FilterPresenter> {

        void onPreviewComplete();

        void onFilterSelected(FilterItem filterItem);
    }

    interface FilterPresenter {

        void setSourceBitmap(Bitmap bitmap);

    }
}
