/*
 * Feeds a RecyclerView with one thumbnail row per NinePreviewWrapper. Each row loads the wrapper's
 * document image from its file path through ImageLoader, gets a highlight background when the
 * wrapper is selected, and reports taps to the PicSelectListener. The list is held by reference,
 * so the owner changes selection or contents in that list and then notifies the adapter.
 */
package com.dorrotra.camerascanner.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrotra.camerascanner.MainApplication;
import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.image.ImageLoader;
import com.dorrotra.camerascanner.image.ImageOptions;
import com.dorrotra.camerascanner.util.FileUtils;
import com.dorrotra.camerascanner.preview.NinePreviewWrapper;
import com.dorrotra.camerascanner.view.AppRecyclerView;

import java.util.ArrayList;

public class PreviewAdapter extends AppRecyclerView.AppAdapter {
    private Context context;
    private ArrayList<NinePreviewWrapper> previews;
    private PicSelectListener listener;

    public PreviewAdapter(Context context, ArrayList<NinePreviewWrapper> previews, PicSelectListener listener) {
        this.context = context;
        this.previews = previews;
        this.listener = listener;
    }

    @Override public AppRecyclerView.AppViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflates with the application context rather than the stored one. With attachToRoot
        // false, the parent supplies only the layout parameters.
        return new PreviewHolder(LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.pre_list_item, parent, false));
    }

    @Override public void bindViewHolder(AppRecyclerView.AppViewHolder holder, int position) {
        // Holders of any other type are left unbound.
        if (holder instanceof PreviewHolder) {
            PreviewHolder myHold = (PreviewHolder) holder;
            NinePreviewWrapper wrapper = previews.get(position);
            ImageLoader.getInstance().load(context, myHold.thumbnail, new ImageOptions.Builder().uri(FileUtils.toFileUri(FileUtils.getImagePath(wrapper.doc))).build());
            if (wrapper.selected) {
                myHold.itemView.setBackgroundColor(context.getResources().getColor(R.color.pre_item_bolder));
            } else {
                myHold.itemView.setBackgroundColor(context.getResources().getColor(R.color.windowBackground));
            }
            // onItemClick checks this tag before forwarding a tap, and the listener receives the
            // wrapper captured in the lambda.
            myHold.itemView.setTag(wrapper);
            myHold.itemView.setOnClickListener((View v) -> onItemClick(wrapper, v));
        }
    }

    private void onItemClick(NinePreviewWrapper wrapper, View v) {
        if (v.getTag() == null || !(v.getTag() instanceof NinePreviewWrapper)) return;
        listener.onPicSelected(wrapper);
    }

    @Override public int getItemCount() {
        return previews.size();
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Holds the row's image view, which is looked up once when the row is created so that binding
     * does not search the layout again.
     */
    class PreviewHolder extends AppRecyclerView.AppViewHolder {
        public ImageView thumbnail;

        public PreviewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.item_pre_img);
        }
    }

    /**
     * Receives the wrapper of the tapped row. The adapter itself never changes selection.
     */
    public interface PicSelectListener {
        void onPicSelected(NinePreviewWrapper wrapper);
    }
}
