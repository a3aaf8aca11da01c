/*
 * setBitmap computes a global Otsu level on the CPU and hands it to ThresholdFilter, which keeps
 * it and its sampling step as shader uniforms. The GPU pass then compares each pixel with that
 * level and with its local mean. setBitmap works before or after the GL program is initialised,
 * because the value is stored and pushed again in onInitialized.
 */
package com.dorrotra.camerascanner.filter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * Black-and-white threshold for documents. A pixel turns black only when it is darker than both
 * the global threshold (Otsu's method on the source bitmap given to setBitmap) and 90% of the mean
 * of its neighbourhood, so text stays black in shadowed corners while paper texture stays white.
 */
public class BlackWhiteFilter extends GPUImageFilterGroup {

    /**
     * step(edge, luminance) is 1 when luminance is at least the edge, so a pixel is black only
     * below the smaller of the two limits, and the output is always opaque. The 7x7 loop reads 49
     * texels per pixel.
     */
    private static final String THRESHOLD_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp vec2 sampleStep;\n"
            + "uniform lowp float threshold;\n"
            + "\n"
            + "const mediump vec3 W = vec3(0.2125, 0.7154, 0.0721);\n"
            + "\n"
            + "void main()\n"
            + "{\n"
            + "    mediump float luminance = dot(texture2D(inputImageTexture, textureCoordinate).rgb, W);\n"
            + "    mediump float sum = 0.0;\n"
            + "    for (int i = -3; i <= 3; i++) {\n"
            + "        for (int j = -3; j <= 3; j++) {\n"
            + "            highp vec2 point = textureCoordinate + vec2(float(i), float(j)) * sampleStep;\n"
            + "            sum += dot(texture2D(inputImageTexture, point).rgb, W);\n"
            + "        }\n"
            + "    }\n"
            + "    mediump float localMean = sum / 49.0;\n"
            + "    lowp float white = step(min(threshold, localMean * 0.9), luminance);\n"
            + "    gl_FragColor = vec4(vec3(white), 1.0);\n"
            + "}";

    private final ThresholdFilter thresholdFilter = new ThresholdFilter();

    public BlackWhiteFilter() {
        addFilter(thresholdFilter);
    }

    /**
     * Measures the global threshold on the given source image.
     */
    public void setBitmap(Bitmap bitmap) {
        // The bitmap is read only here, so later changes to it have no effect until setBitmap is
        // called again.
        thresholdFilter.setThreshold(otsuThreshold(bitmap));
    }

    /**
     * Otsu's method: the grey level that best splits the luminance histogram into two classes
     * (largest between-class variance). Large images are sampled on a grid of about 512 per side.
     */
    private static float otsuThreshold(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Example: a 4000 by 3000 image gives step 7, which is about 572 by 429 samples. Images up
        // to 1023 pixels on the long side use every pixel.
        int step = Math.max(1, Math.max(width, height) / 512);
        int[] histogram = new int[256];
        int[] row = new int[width];
        for (int y = 0; y < height; y += step) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x += step) {
                int c = row[x];
                // Integer weights summing to 10000 keep the result within 0 to 255, so it always
                // indexes the histogram.
                int luminance = (2125 * Color.red(c) + 7154 * Color.green(c) + 721 * Color.blue(c)) / 10000;
                histogram[luminance]++;
            }
        }
        long total = 0;
        double sum = 0;
        for (int i = 0; i < 256; i++) {
            total += histogram[i];
            sum += (double) i * histogram[i];
        }
        long weightBack = 0;
        double sumBack = 0;
        double best = -1;
        // 127 stays the answer when no split is scored, as for an image with a single grey level.
        int level = 127;
        for (int t = 0; t < 256; t++) {
            weightBack += histogram[t];
            // Empty leading bins are skipped, and sumBack needs no update then because their count
            // is 0.
            if (weightBack == 0) continue;
            long weightFore = total - weightBack;
            // Once every sample is in the back class no later split exists, so the search stops.
            if (weightFore == 0) break;
            sumBack += (double) t * histogram[t];
            double meanBack = sumBack / weightBack;
            double meanFore = (sum - sumBack) / weightFore;
            double between = (double) weightBack * weightFore * (meanBack - meanFore) * (meanBack - meanFore);
            if (between > best) {
                best = between;
                level = t;
            }
        }
        // Levels up to and including the found one are dark: black below (level + 1) / 255.
        return (level + 1) / 255f;
    }

    /**
     * The shader above, with its threshold and the spacing of its 7x7 neighbourhood samples (the
     * samples span 1/16 of the shorter image side).
     */
    private static class ThresholdFilter extends GPUImageFilter {
        private float threshold = 0.5f;
        /**
         * Used until the output size is known; onOutputSizeChanged replaces it.
         */
        private float[] sampleStep = {0.004f, 0.004f};
        private int thresholdLocation;
        private int sampleStepLocation;

        ThresholdFilter() {
            super(NO_FILTER_VERTEX_SHADER, THRESHOLD_FRAGMENT_SHADER);
        }

        @Override
        public void onInit() {
            super.onInit();
            // The uniform locations exist only after the program is built, so they are fetched
            // here rather than in the constructor.
            thresholdLocation = GLES20.glGetUniformLocation(getProgram(), "threshold");
            sampleStepLocation = GLES20.glGetUniformLocation(getProgram(), "sampleStep");
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            // Pushes values stored before the program existed, such as a threshold set by an early
            // setBitmap.
            setFloat(thresholdLocation, threshold);
            setFloatVec2(sampleStepLocation, sampleStep);
        }

        @Override
        public void onOutputSizeChanged(int width, int height) {
            super.onOutputSizeChanged(width, height);
            // The spacing in pixels is a 96th of the shorter side, at least 1, so the six gaps
            // span a 16th. Example: 1080 by 1920 gives 11.25 px, a step of 11.25/1080 across and
            // 11.25/1920 down.
            float spacing = Math.max(1f, Math.min(width, height) / 96f);
            sampleStep = new float[]{spacing / width, spacing / height};
            if (isInitialized()) {
                setFloatVec2(sampleStepLocation, sampleStep);
            }
        }

        void setThreshold(float threshold) {
            this.threshold = threshold;
            if (isInitialized()) {
                setFloat(thresholdLocation, threshold);
            }
        }
    }
}
