package com.dorrotra.camerascanner;

/**
 * Styleables of the app's own views, taken from R.
 */
public final class Attrs {

    private Attrs() {
    }

    public static final class Styleables {
        /** [0] color */
        public static final int[] Line = R.styleable.Line;
        /** [0] color, [1] radius */
        public static final int[] Cover = R.styleable.Cover;
    }
}
