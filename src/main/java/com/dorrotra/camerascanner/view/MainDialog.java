/*
 * A title-less dialog built from R.layout.dialog_main with a message and two buttons. The negative
 * button always dismisses first and then calls onCancel. The positive one goes through
 * onPositiveClick, which subclasses such as InputDialog override to change whether the dialog
 * closes. The callback may be set, or left null, any time before a click.
 */
package com.dorrotra.camerascanner.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorrotra.camerascanner.R;

/**
 * A message with a negative and a positive button. Either button closes the dialog and then tells
 * the callback; the buttons read "Cancel" and "OK" until their text is set.
 */
public class MainDialog extends Dialog {
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * Protected so subclasses can reach it from their own onPositiveClick.
     */
    protected DialogCallback callback;

    public MainDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView; Android throws if a feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_main);
        messageView = findViewById(R.id.dialog_message);
        positiveButton = findViewById(R.id.dialog_positive);
        negativeButton = findViewById(R.id.dialog_negative);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositiveClick();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback runs, so a callback that shows another dialog does
                // so once this one is closed.
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setPositiveText(int resId) {
        positiveButton.setText(resId);
    }

    public void setNegativeText(int resId) {
        negativeButton.setText(resId);
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    /**
     * A plain message has no text to hand over, so onConfirm gets null.
     */
    protected void onPositiveClick() {
        dismiss();
        if (callback != null) {
            callback.onConfirm(null);
        }
    }

    public interface DialogCallback {
        void onConfirm(String text);

        void onCancel();
    }
}
