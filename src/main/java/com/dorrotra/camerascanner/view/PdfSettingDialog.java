package com.dorrotra.camerascanner.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the choices of one PDF setting with the current one checked. A tap stores the choice and
 * tells the listener, which closes the dialog.
 */
abstract class PdfSettingDialog extends Dialog {
    private DialogListeners.DialogListener listener;

    PdfSettingDialog(Context context, int themeResId, String[] labels, int checked) {
        super(context, themeResId);
        ListView list = new ListView(getContext());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, labels));
        list.setItemChecked(checked, true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            store(position);
            if (listener != null) {
                listener.onSettingChanged(position);
            }
        });
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(list);
    }

    /** Stores the choice at this position. */
    abstract void store(int position);

    public void setListener(DialogListeners.DialogListener listener) {
        this.listener = listener;
    }
}
