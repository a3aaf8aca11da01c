// Stand-in for the status-bar helper ImmersionBar (com.gyf.barlibrary.ImmersionBar, not served):
// collects a status bar colour and whether the bar's icons and text are dark, and applies them to
// the Activity's window.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {

    private final Config config;

    private ImmersionBar(Activity activity) {
        config = new Config(activity);
    }

    /** A tint for the Activity's status bar. */
    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /** The status bar colour from a colour resource. */
    public ImmersionBar statusBarColor(int colorRes) {
        return statusBarColorInt(ContextCompat.getColor(config.activity, colorRes));
    }

    /** The status bar colour. */
    public ImmersionBar statusBarColorInt(int color) {
        config.color = color;
        config.colorSet = true;
        return this;
    }

    /**
     * Dark icons and text on the status bar. Where the system cannot draw them dark (before
     * Android 6), the bar colour is darkened by the given fraction instead, so light text stays
     * readable.
     */
    public ImmersionBar statusBarDarkFont(boolean darkFont, float darkenFraction) {
        config.darkFont = darkFont;
        config.darkenFraction = darkenFraction;
        return this;
    }

    /** Applies the tint to the window. */
    public void init() {
        config.apply();
    }

    public Config getConfig() {
        return config;
    }

    /** The tint settings for one Activity. */
    public static class Config {
        private final Activity activity;
        private int color;
        private boolean colorSet;
        private boolean darkFont;
        private float darkenFraction;

        Config(Activity activity) {
            this.activity = activity;
        }

        /** Sets the window's status bar colour and icon contrast (Android 5 and later). */
        public void apply() {
            // Below Android 5 this stub leaves the window unchanged, unlike ImmersionBar, which
            // also tints the status bar on Android 4.4.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int barColor = colorSet ? color : window.getStatusBarColor();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decor = window.getDecorView();
                int flags = decor.getSystemUiVisibility();
                // Unlike ImmersionBar, this stub never sets SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, so
                // content stays below the status bar.
                decor.setSystemUiVisibility(darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else if (darkFont) {
                barColor = darken(barColor, darkenFraction);
            }
            window.setStatusBarColor(barColor);
        }

        private static int darken(int color, float fraction) {
            float keep = 1 - Math.max(0, Math.min(1, fraction));
            return Color.argb(Color.alpha(color), Math.round(Color.red(color) * keep),
                    Math.round(Color.green(color) * keep), Math.round(Color.blue(color) * keep));
        }
    }
}
