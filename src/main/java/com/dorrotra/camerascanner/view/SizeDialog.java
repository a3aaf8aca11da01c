package com.dorrotra.camerascanner.view;

import android.content.Context;

import com.dorrotra.camerascanner.pdf.PdfConfig;

import java.util.List;

/** The PDF page sizes; a choice is kept in PdfConfig. */
public class SizeDialog extends PdfSettingDialog {

    public SizeDialog(Context context, int themeResId) {
        super(context, themeResId, labels(), PdfConfig.getPageSizes().indexOf(PdfConfig.getPageSize()));
    }

    private static String[] labels() {
        List<PdfConfig.PageSize> sizes = PdfConfig.getPageSizes();
        String[] labels = new String[sizes.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = sizes.get(i).label;
        }
        return labels;
    }

    @Override
    void store(int position) {
        PdfConfig.setPageSize(position);
    }
}
