/*
 * Wraps a single shader pass in a filter group. The shader needs no uniforms beyond the input
 * texture, so nothing is set after construction.
 */
package com.dorrotra.camerascanner.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * Auto levels: each colour channel is stretched so that the darkest and brightest values found in
 * the image become black and white. The range is measured on a 12x12 grid of samples spread over
 * the whole image, so every output pixel uses the same levels.
 */
public class AutoFilter extends GPUImageFilterGroup {

    /**
     * Every output pixel samples the texture 144 times, at the centres of a 12 by 12 grid such as
     * (0.5/12, 0.5/12), so all pixels reach the same low and high; alpha passes through unchanged.
     * Example: with low 0.45 and high 0.5 the range is floored to 0.1, so 0.5 maps to 0.5 rather
     * than 1.0.
     */
    private static final String AUTO_LEVELS_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec3 low = vec3(1.0);\n"
            + "    mediump vec3 high = vec3(0.0);\n"
            + "    for (int i = 0; i < 12; i++) {\n"
            + "        for (int j = 0; j < 12; j++) {\n"
            + "            mediump vec2 point = vec2((float(i) + 0.5) / 12.0, (float(j) + 0.5) / 12.0);\n"
            + "            mediump vec3 texel = texture2D(inputImageTexture, point).rgb;\n"
            + "            low = min(low, texel);\n"
            + "            high = max(high, texel);\n"
            + "        }\n"
            + "    }\n"
            // A nearly flat image (range under 0.1) is not stretched to noise.
            + "    mediump vec3 range = max(high - low, vec3(0.1));\n"
            + "    gl_FragColor = vec4(clamp((color.rgb - low) / range, 0.0, 1.0), color.a);\n"
            + "}";

    public AutoFilter() {
        addFilter(new GPUImageFilter(NO_FILTER_VERTEX_SHADER, AUTO_LEVELS_FRAGMENT_SHADER));
    }
}
