/*
 * A GPUImage filter group with one member, a Sobel edge-detection filter, so applying the group
 * applies exactly that filter.
 */
package com.dorrotra.camerascanner.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;

/**
 * Edge detection: the image is turned to grey and a Sobel operator marks its edges, drawn light
 * on a dark ground.
 */
public class DetectFilter extends GPUImageFilterGroup {

    public DetectFilter() {
        addFilter(new GPUImageSobelEdgeDetectionFilter());
    }
}
