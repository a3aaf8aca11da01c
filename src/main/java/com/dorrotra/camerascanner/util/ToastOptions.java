/*
 * Holds how ToastUtils places a toast: only the gravity, fixed once built.
 */
package com.dorrotra.camerascanner.util;

import android.view.Gravity;

/**
 * How a toast is placed. Built with {@link Builder}.
 */
public class ToastOptions {
    /**
     * Package-private so ToastUtils can read it; bottom centre when the Builder never sets it.
     */
    final int gravity;

    private ToastOptions(Builder builder) {
        this.gravity = builder.gravity;
    }

    public static class Builder {
        private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public ToastOptions build() {
            return new ToastOptions(this);
        }
    }
}
