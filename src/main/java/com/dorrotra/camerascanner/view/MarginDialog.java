package com.dorrotra.camerascanner.view;

import android.content.Context;

import com.dorrotra.camerascanner.pdf.PdfConfig;

import java.util.List;

/** The PDF page margins (points); a choice is kept in PdfConfig. */
public class MarginDialog extends PdfSettingDialog {

    public MarginDialog(Context context, int themeResId) {
        super(context, themeResId, labels(), PdfConfig.getPageMargins().indexOf(PdfConfig.getPageMargin()));
    }

    private static String[] labels() {
        List<PdfConfig.PageMargin> margins = PdfConfig.getPageMargins();
        String[] labels = new String[margins.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(margins.get(i).value);
        }
        return labels;
    }

    @Override
    void store(int position) {
        PdfConfig.setPageMargin(position);
    }
}
