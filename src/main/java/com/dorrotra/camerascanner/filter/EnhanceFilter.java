/*
 * A two-stage GPUImage filter group: it raises contrast first and then sharpens, because the group
 * runs its filters in the order they were added.
 */
package com.dorrotra.camerascanner.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

/**
 * Enhances a document: stronger contrast around mid-grey, then an unsharp step that crisps the
 * strokes of text and lines.
 */
public class EnhanceFilter extends GPUImageFilterGroup {

    public EnhanceFilter() {
        // A contrast of 1.0 leaves the image unchanged; 1.4 pushes tones away from mid-grey before
        // the sharpening stage sees them.
        addFilter(new GPUImageContrastFilter(1.4f));
        addFilter(new GPUImageSharpenFilter(1.0f));
    }
}
