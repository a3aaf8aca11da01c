package com.dorrotra.camerascanner.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorrotra.camerascanner.pdf.PdfConfig;

import java.util.List;

/**
 * Lists the PDF page margins (points) with the current one checked. A tap stores the margin in
 * PdfConfig and tells the listener, which closes the dialog.
 */
public class MarginDialog extends Dialog {
    private DialogListeners.DialogListener listener;

    public MarginDialog(Context context, int themeResId) {
        super(context, themeResId);
        List<PdfConfig.PageMargin> margins = PdfConfig.getPageMargins();
        String[] labels = new String[margins.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(margins.get(i).value);
        }
        ListView list = new ListView(getContext());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, labels));
        list.setItemChecked(margins.indexOf(PdfConfig.getPageMargin()), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PdfConfig.setPageMargin(position);
                if (listener != null) {
                    listener.onSettingChanged(position);
                }
            }
        });
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(list);
    }

    public void setListener(DialogListeners.DialogListener listener) {
        this.listener = listener;
    }
}
