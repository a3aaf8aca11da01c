/*
 * A GPUImage filter group that applies gamma 0.7 and then adds 0.06 brightness; for example,
 * mid-grey 0.5 becomes about 0.616 after the gamma and 0.676 after the offset.
 */
package com.dorrotra.camerascanner.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;

/**
 * Brightens the image: a gamma below 1 lifts the mid-tones and shadows while black and white stay
 * in place, then a small brightness offset lightens the whole page.
 */
public class LightenFilter extends GPUImageFilterGroup {

    public LightenFilter() {
        addFilter(new GPUImageGammaFilter(0.7f));
        addFilter(new GPUImageBrightnessFilter(0.06f));
    }
}
