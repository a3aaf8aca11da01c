/*
 * Animates a view's rotation property between two angles over 300 ms.
 */
package com.dorrotra.camerascanner.util;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Turns a view from one angle to another with an animation.
 */
public class RotationAnimator {
    private static final long DURATION = 300;

    public static void animateRotation(View view, float fromDegrees, float toDegrees) {
        // The animation starts at fromDegrees, not at the view's current angle; e.g. 0 to 90 turns
        // a quarter clockwise.
        ObjectAnimator.ofFloat(view, View.ROTATION, fromDegrees, toDegrees).setDuration(DURATION).start();
    }
}
