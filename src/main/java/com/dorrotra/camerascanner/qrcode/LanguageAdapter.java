/*
 * A RecyclerView adapter that shows one row per LanguageItem, with the item's name and a check
 * icon that is visible only when the item reports itself as selected. Taps on a row go to an
 * optional ItemClickListener, which receives the row's position and item. The adapter never
 * changes selection state itself.
 */
package com.dorrotra.camerascanner.qrcode;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotra.camerascanner.R;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The listener may be left null, in which case row taps are ignored.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    static class LanguageViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView checkView;

        public LanguageViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_name);
            checkView = itemView.findViewById(R.id.iv_selected);
        }
    }

    public LanguageAdapter(Context context, List<LanguageItem> items) {
        this.context = context;
        this.languages = items;
    }

    private Context context;
    private List<LanguageItem> languages;
    private ItemClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the item_select_language layout, and this is the only place holders are
        // made, so onBindViewHolder's instanceof check always passes here.
        View itemView = View.inflate(context, R.layout.item_select_language, null);
        return new LanguageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final LanguageItem item = languages.get(position);
        if (holder instanceof LanguageViewHolder) {
            LanguageViewHolder languageHolder = (LanguageViewHolder) holder;
            languageHolder.nameView.setText(item.getName());
            // INVISIBLE rather than GONE keeps the icon's space, so selected and unselected rows
            // lay out alike.
            languageHolder.checkView.setVisibility(item.isSelected()?View.VISIBLE: View.INVISIBLE);

            // The click listener is set again on every bind because a recycled holder is reused
            // for another position and must report the item it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position, item);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        if (languages == null)
            return 0;
        return languages.size();
    }

    public interface ItemClickListener {
        void onItemClick(int position, LanguageItem item);
    }
}
