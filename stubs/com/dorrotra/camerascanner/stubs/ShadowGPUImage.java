// Stand-in for the GPU that GPUImage (jp.co.cyberagent.android.gpuimage.GPUImage) draws with: a
// Robolectric shadow, registered in robolectric.properties. Robolectric has no OpenGL ES (no EGL),
// so this device reports GL ES 2.0 and hands back each image as given, unfiltered: there is no GPU
// to run the filters' shaders. The app's filter classes and the rest of GPUImage stay real.
package com.dorrotra.camerascanner.stubs;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GPUImage.class)
public class ShadowGPUImage {

    @Implementation
    protected boolean supportsOpenGLES2(Context context) {
        return true;
    }

    /** An ARGB_8888 copy of the image, unfiltered; the input is recycled when asked. */
    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        if (recycle) {
            bitmap.recycle();
        }
        return copy;
    }
}
