/*
 * Base screen that sets up an optional title bar found in each content layout, tints the status
 * bar from it through ImmersionBar, and listens for a close-all broadcast. Every setContentView
 * overload calls initTitleBar after inflating, so the title helpers work only once a layout
 * containing R.id.titlebar is set; before that, or without that view, they do nothing and the add
 * methods return -1. Each instance registers its receiver in onCreate and unregisters it in
 * onDestroy. On receipt, every screen except MainActivity finishes, while MainActivity hands the
 * intent extras to IntentDispatcher.
 */
package com.dorrotra.camerascanner.base;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.dispatch.IntentDispatcher;
import com.dorrotra.camerascanner.ui.MainActivity;
import com.dorrotra.camerascanner.util.Logger;
import com.dorrotra.camerascanner.view.TopBar;
import com.gyf.barlibrary.ImmersionBar;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Simple class name of the concrete subclass, used as the log tag by this class and
     * subclasses.
     */
    protected final String tag = getClass().getSimpleName();

    /**
     * Set at the start of onDestroy; isDestroyed reads it only below API 17, where the platform
     * method is absent.
     */
    private boolean destroyed = false;

    private TopBar titleBar;

    protected ImmersionBar tintManager;

    protected TopBar getTitleBar() {
        return titleBar;
    }

    /**
     * Despite its name, this puts the drawable and listener on the title bar's back button.
     */
    public void addTitleButton(int drawableResId, View.OnClickListener listener) {
        if(titleBar != null) {
            titleBar.setBackButton(drawableResId, listener);
        }
    }
    @Override
    public void setTitle(int resId) {
        if(titleBar != null) {
            titleBar.setTitle(resId);
        }
    }
    @Override
    public void setTitle(CharSequence title) {
        if(titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    public void setTitleFontSize(int fontSize) {
        if(titleBar != null) {
            titleBar.setTitleFontSize(fontSize);
        }
    }

    public void setTitleColor(int colorResId) {
        if(titleBar != null) {
            titleBar.setTitleTextColor(colorResId);
        }
    }

    /**
     * Returns whatever TopBar.addAction returns, or -1 when the current layout has no title bar.
     */
    public int addTitleAction(int drawableResId, View.OnClickListener listener) {
        if(titleBar != null) {
            return titleBar.addAction(drawableResId, listener);
        }
        return -1;
    }

    public int addTitleView(View titleActionView, View.OnClickListener listener) {
        if(titleBar != null) {
            return titleBar.addActionView(titleActionView, listener);
        }
        return -1;
    }

    public void clearTitleActions() {
        if(titleBar != null) {
            titleBar.clearActions();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps this instance to one registered receiver.
        if(closeReceiver == null) {
            closeReceiver = new CloseReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_close_all_activitys_except_main");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13+: only this app's own broadcasts are delivered
                registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Before Android 13: only senders holding this app's signature permission are heard.
                registerReceiver(closeReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }
    }
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initTitleBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initTitleBar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initTitleBar();
    }

    /**
     * Looks up the title bar in the layout just set, so it must run after super.setContentView; a
     * later setContentView replaces titleBar and applies the tint again.
     */
    private void initTitleBar() {
        // On API 21+ this clears the translucent bar flags and lets the window draw bar
        // backgrounds, so the status bar can show a solid color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        titleBar = findViewById(R.id.titlebar);
        if(titleBar != null) {
            tintManager = ImmersionBar.with(this);
            // For this one brand and model the primary color is used, whatever the title bar
            // background is.
            if(isLgG600K()) {
                tintManager.statusBarColor(R.color.colorPrimary);
            } else {
                Drawable background = titleBar.getBackground();
                // Only a plain color background can be matched: a solid ColorDrawable gives the
                // status bar that same ARGB value with dark icons, while a gradient or image falls
                // back to colorPrimary.
                if(background instanceof ColorDrawable) {
                    tintManager.statusBarColorInt(((ColorDrawable) background).getColor()).statusBarDarkFont(true, 0.5f);
                } else {
                    tintManager.statusBarColor(R.color.colorPrimary);
                }
            }
            // init applies the chained settings; without it none of them take effect.
            tintManager.init();
        }
    }

    private boolean isLgG600K() {

        return "lge".equalsIgnoreCase(Build.BRAND) && "LGM-G600K".equalsIgnoreCase(Build.MODEL);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // Set before super so isDestroyed already reports true during teardown on old APIs.
        destroyed = true;
        super.onDestroy();
        if(closeReceiver != null) {
            // unregisterReceiver throws if the receiver is not registered; the exception is caught
            // and logged so teardown continues.
            try {
                unregisterReceiver(closeReceiver);
            } catch (Exception e) {
                Logger.error(tag, "onDestroy", e);
            }
        }
    }

    private BroadcastReceiver closeReceiver;

    /**
     * Inner class so it can finish the enclosing activity; class names are compared ignoring case.
     */
    class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //关闭除主Activity之外的Activity
            if (!BaseActivity.this.getClass().getName().equalsIgnoreCase(MainActivity.class.getName())) {
                Logger.debug(tag, "接收全局广播的activity：" + BaseActivity.this.getClass().getName());
                finish();
            } else {
                // MainActivity stays open and forwards the broadcast's extras, which may be null,
                // to IntentDispatcher.
                IntentDispatcher.getInstance().dispatch(BaseActivity.this, intent.getExtras());
            }
        }
    }

    /**
     * Has effect only when a support action bar exists; pairs with onOptionsItemSelected, which
     * finishes on the home item.
     */
    protected void setHomeButtonEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public boolean isDestroyed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        } else {
            return destroyed;
        }
    }

    /**
     * True as soon as finish has been called, not only after destruction, so callers can skip UI
     * work on a closing screen.
     */
    public boolean isFinishingOrDestroyed() {
        return isFinishing() || isDestroyed();
    }

    /**
     * Uses the focused view's window token; does nothing if no view has focus.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            View view = getCurrentFocus();
            if(view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


}
