/*
 * Wraps an Android Dialog that lists OCR lines and offers cancel and copy buttons. The constructor
 * inflates the layout, wires both buttons to onClick and attaches an OCRAdapter with a vertical
 * LinearLayoutManager to the RecyclerView. showResults stores the lines, hands them to the adapter
 * and shows the dialog. Copy puts the stored lines on the clipboard through TencentOcrUtil, shows
 * a toast and dismisses. Both buttons log a camera or editor event chosen by OcrHelper's static
 * source, and showing or dismissing is skipped when the context is an Activity that is finishing
 * or destroyed.
 */
package com.dorrotra.camerascanner.OCR;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.analytics.Analytics;
import com.dorrotra.camerascanner.util.ToastOptions;
import com.dorrotra.camerascanner.util.ToastUtils;

import java.util.List;

public  class OCRDialog implements View.OnClickListener {

    private Context context;
    private OCRAdapter adapter;
    private View contentView;
    private Dialog dialog;
    private List<String> results;

    public OCRDialog(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.view_ocr, null, false);
        dialog = new Dialog(context, R.style.SettingDialogTheme);
        dialog.setContentView(contentView);
        contentView.findViewById(R.id.ocr_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.ocr_copy).setOnClickListener(this);
        RecyclerView recyclerView = contentView.findViewById(R.id.ocr_recycler_view);
        adapter = new OCRAdapter();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(mLayoutManager);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ocr_cancel) {
            this.dismiss();
            if (OcrHelper.getSource() == OcrHelper.SOURCE_CAMERA) {
                Analytics.getInstance().logEvent("cemera_ocr_cancel");
            }else {
                Analytics.getInstance().logEvent("editor_ocr_cancel");
            }
        } else {
            TencentOcrUtil.copyToClipboard(results);
            ToastUtils.show(context, R.string.ocr_copy_success,
                    new ToastOptions.Builder().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER).build());
            this.dismiss();
            if (OcrHelper.getSource() == OcrHelper.SOURCE_CAMERA) {
                Analytics.getInstance().logEvent("cemera_ocr_copy");
            }else {
                Analytics.getInstance().logEvent("editor_ocr_copy");
            }

        }
    }

    public void showResults(List<String> strings) {
        // Stored for the copy button; the adapter is updated even when the dialog is then not
        // shown.
        results=strings;
        adapter.updateItems(strings);
        if (context == null) return;
        // Showing a dialog on a finishing or destroyed Activity fails with a window error, so that
        // case returns early; isDestroyed exists only from API 17 on.
        if (context instanceof Activity && (((Activity) context).isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && ((Activity) context).isDestroyed()))) {

            return;
        }
        dialog.show();


    }

    public void dismiss() {
        if (context == null) return;
        if (context instanceof Activity && (((Activity) context).isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && ((Activity) context).isDestroyed()))) {
            return;
        }
        // cancel closes the dialog like dismiss and also fires any cancel listener; none is set
        // here.
        dialog.cancel();
    }


}
