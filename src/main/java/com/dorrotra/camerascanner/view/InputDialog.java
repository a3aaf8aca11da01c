/*
 * Adds a text field to MainDialog's layout and opens the keyboard with the dialog. It overrides
 * onPositiveClick so that confirming hands over the text without closing.
 */
package com.dorrotra.camerascanner.view;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.dorrotra.camerascanner.R;

/**
 * A MainDialog with a text field. The positive button hands the typed text to onConfirm and leaves
 * the dialog open, so the caller can check the text and dismiss the dialog itself.
 */
public class InputDialog extends MainDialog {
    private EditText input;

    public InputDialog(Context context) {
        super(context);
        // The field lives in the layout that MainDialog's constructor set, so it can be looked up
        // only after super has run.
        input = findViewById(R.id.dialog_input);
        input.setVisibility(View.VISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public void setDismissOnOutsideTouch(boolean dismiss) {
        setCanceledOnTouchOutside(dismiss);
    }

    /**
     * The cursor goes to the end of the text.
     */
    public void setInputText(String text) {
        input.setText(text);
        // E.g. "Scan" leaves the cursor at 4.
        input.setSelection(input.length());
    }

    @Override
    protected void onPositiveClick() {
        if (callback != null) {
            callback.onConfirm(input.getText().toString());
        }
    }
}
