package com.dorrotra.camerascanner.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.dorrotra.camerascanner.R;

/**
 * A spinner shown while work runs. Not cancelable unless constructed so; then back cancels it and
 * the listener given to show(int, OnCancelListener) is told.
 */
public class ProgressDialog extends Dialog {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            ProgressDialog.super.show();
        }
    };

    public ProgressDialog(Context context) {
        this(context, false);
    }

    public ProgressDialog(Context context, boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the dialog after delayMillis; zero or less shows it at once. A dismiss before then
     * drops the pending show, so a short job never flashes the dialog.
     */
    public void show(int delayMillis) {
        handler.removeCallbacks(showRunnable);
        if (delayMillis <= 0) {
            super.show();
        } else {
            handler.postDelayed(showRunnable, delayMillis);
        }
    }

    public void show(int delayMillis, DialogInterface.OnCancelListener listener) {
        setOnCancelListener(listener);
        show(delayMillis);
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(showRunnable);
        super.dismiss();
    }
}
