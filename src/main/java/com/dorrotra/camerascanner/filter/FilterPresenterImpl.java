/*
 * Presenter for the filter screen. It is built with its view and hands itself to that view at
 * once. When it gets a source bitmap, it passes that bitmap to every black-white filter in the
 * shared FilterPrefab list.
 */
package com.dorrotra.camerascanner.filter;

import android.graphics.Bitmap;

/**
 * Presenter of the filter screen. It registers itself with the view and keeps the source image
 * that the source-dependent filters (black-white) work from.
 */
public class FilterPresenterImpl implements FilterContract.FilterPresenter {

    private final FilterContract.FilterView view;
    private Bitmap sourceBitmap;

    public FilterPresenterImpl(FilterContract.FilterView view) {
        this.view = view;
        // This runs inside the constructor, so the view holds this presenter before construction
        // returns.
        view.setPresenter(this);
    }

    /**
     * Takes a new source image: the black-white filter's threshold is measured again on it.
     */
    @Override
    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        // The loop walks the shared static list, so every BlackWhiteFilter there gets the same
        // bitmap and all other filters are left alone.
        for (FilterItem item : FilterPrefab.filters) {
            if (item.filter instanceof BlackWhiteFilter) {
                ((BlackWhiteFilter) item.filter).setBitmap(sourceBitmap);
            }
        }
    }
}
