/*
 * A dialog anchored to the bottom of the screen that lists LanguageItems through LanguageAdapter
 * and reports the tapped one. Callers must call setLanguages and setListener before the first
 * show, because onCreate reads the list once to build the adapter. A tap forwards the position and
 * item to the SelectionListener and then dismisses the dialog. show and dismiss do nothing when
 * the context is null or is an Activity that is finishing or destroyed, and they log any exception
 * thrown while showing or dismissing instead of letting it escape.
 */
package com.dorrotra.camerascanner.qrcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.util.Logger;

import java.util.List;

public class LanguageDialog extends Dialog implements LanguageAdapter.ItemClickListener {
    @Override
    public void onItemClick(int position, LanguageItem item) {
        if (listener != null) {
            listener.onItemSelected(position, item);
        }

        dismiss();
    }

    public interface SelectionListener{
        void onItemSelected(int position, LanguageItem item);
    }

    private Context context;
    private RecyclerView languageList;
    private List<LanguageItem> languages;
    private ImageView closeView;

    private SelectionListener listener;

    public LanguageDialog(Context context) {
        super(context, R.style.dialog_style);
        this.context = context;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * The adapter stores this same list reference. A null or empty list leaves the RecyclerView
     * without an adapter.
     */
    public void setLanguages(List<LanguageItem> src) {
        this.languages = src;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bottom, null);
        closeView = view.findViewById(R.id.iv_close);
        closeView.setOnClickListener(v -> LanguageDialog.this.onCloseClicked(v));

        languageList = view.findViewById(R.id.rv_language);
        // With no items, no layout manager, divider or adapter is attached, so only the dialog
        // frame and the view wired to dismiss are shown.
        if (this.languages != null && this.languages.size() > 0) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            languageList.setLayoutManager(layoutManager);
            DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
            languageList.addItemDecoration(divider);
            LanguageAdapter adapter = new LanguageAdapter(context, languages);
            adapter.setListener(this);
            languageList.setAdapter(adapter);
        }

        setContentView(view);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // The root was inflated without a parent, so it has layout params only after
        // setContentView has attached it. This resize must therefore come after that call; it sets
        // the width to the full screen width in pixels.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        params.width = context.getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(params);

        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    @Override
    public void show() {
        // On API 17 and later the Activity's isDestroyed is checked as well. Older versions lack
        // that method, so only isFinishing guards them.
        Context ctx = context;
        if (ctx != null) {
            if (!(ctx instanceof Activity)) {
                try {
                    super.show();
                }
                catch (Exception e) {
                    Logger.error("BottomDialog", e);
                }
            }
            else if (!((Activity)ctx).isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity)context).isDestroyed())) {
                try {
                    super.show();
                }
                catch (Exception e) {
                    Logger.error("BottomDialog", e);
                }
            }
        }
    }

    @Override
    public void dismiss() {
        // The same guards as in show apply, so dismissing after the owning Activity has started
        // finishing is skipped with no error.
        Context ctx = context;
        if (ctx != null) {
            if (!(ctx instanceof Activity)) {
                try {
                    super.dismiss();
                }
                catch (Exception e) {
                    Logger.error("BottomDialog", e);
                }
            }
            else if (!((Activity)ctx).isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity)context).isDestroyed())) {
                try {
                    super.dismiss();
                }
                catch (Exception e) {
                    Logger.error("BottomDialog", e);
                }
            }
        }
    }
}
