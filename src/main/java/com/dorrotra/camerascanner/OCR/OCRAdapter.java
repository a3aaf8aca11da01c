/*
 * Feeds a list of recognized text lines to a RecyclerView, one row per string, showing each line
 * with its 1-based position. Rows are inflated from a layout, and their views are bound through
 * ButterKnife when each holder is created. updateItems replaces the whole list, redraws every row
 * and logs an analytics event carrying the line count. The event is named for camera or editor
 * according to OcrHelper's static source.
 */
package com.dorrotra.camerascanner.OCR;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.analytics.Analytics;
import com.dorrotra.camerascanner.analytics.AnalyticsParam;

import java.util.ArrayList;
import java.util.List;

public class OCRAdapter extends RecyclerView.Adapter<OCRAdapter.ViewHolder> {
    public List<String> items = new ArrayList<>();

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ocr_data)
        TextView dataTextView;

        @BindView(R.id.ocr_position)
        TextView positionTextView;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        // Shows the 1-based position next to the recognized line.
        public void bind(String text) {
            positionTextView.setText((getAdapterPosition() + 1) + "");
            dataTextView.setText(text);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ocr, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        // Fills the holder's @BindView fields from the row; bind uses both of them.
        ButterKnife.bind(holder, itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String item = items.get(position);
        holder.bind(item);
    }

    public void updateItems(List<String> items) {
        // Keeps the caller's list itself; a null list would fail at items.size() below.
        this.items = items;
        notifyDataSetChanged();
        // Reads OcrHelper's static source, so the event name follows whichever OcrHelper was
        // constructed last.
        if (OcrHelper.getSource() == OcrHelper.SOURCE_CAMERA) {
            Analytics.getInstance().logEvent("cemera_ocr_show", new AnalyticsParam("cemera_ocr_show", items.size()));
        }else {
            Analytics.getInstance().logEvent("editor_ocr_show", new AnalyticsParam("editor_ocr_show", items.size()));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
