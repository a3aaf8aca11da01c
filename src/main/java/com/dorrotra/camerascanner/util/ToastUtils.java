/*
 * Shows short toasts; the options overload applies the gravity from ToastOptions with zero
 * offsets.
 */
package com.dorrotra.camerascanner.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts, from a string resource or a text, optionally placed by {@link ToastOptions}.
 */
public class ToastUtils {

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId, ToastOptions options) {
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        // Offsets of 0 put the toast exactly where the gravity alone places it.
        toast.setGravity(options.gravity, 0, 0);
        toast.show();
    }
}
