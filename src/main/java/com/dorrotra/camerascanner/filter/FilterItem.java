/*
 * Holds one filter choice: its GPUImage filter group, display name, numeric type, whether it is
 * the selected one, and the thumbnail that FilterPrefab.generatePreviews renders into
 * previewBitmap.
 */
package com.dorrotra.camerascanner.filter;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class FilterItem {
    public String name;
    public int type;
    public boolean selected = false;
    public Bitmap previewBitmap;
    public GPUImageFilterGroup filter;

    public FilterItem(int type, String name, GPUImageFilterGroup filter) {
        this.name = name;
        this.type = type;
        this.filter = filter;
    }

    public FilterItem(int type, String name, GPUImageFilterGroup filter, boolean selected) {
        this.name = name;
        this.type = type;
        this.filter = filter;
        this.selected = selected;
    }
}
