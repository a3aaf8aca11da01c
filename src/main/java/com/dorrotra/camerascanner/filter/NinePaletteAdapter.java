/*
 * Shows FilterPrefab.filters as palette rows with each item's thumbnail and name, and turns a tap
 * into a filter choice. The tapped item takes the selected flag from selectedFilter, becomes
 * selectedFilter, is passed to the filter view, and every row is redrawn. The list is the shared
 * static one, so FilterPrefab and the fragment set the same flags read here. initFilters must have
 * run before construction, because the field initializer reads index 0.
 */
package com.dorrotra.camerascanner.filter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrotra.camerascanner.MainApplication;
import com.dorrotra.camerascanner.R;

import java.util.List;

public class NinePaletteAdapter extends RecyclerView.Adapter {

    /**
     * The same list object as FilterPrefab.filters, not a copy, so rebuilt thumbnails show after
     * notifyDataSetChanged.
     */
    List<FilterItem> filters = FilterPrefab.filters;
    public FilterItem selectedFilter = filters.get(0);
    public Drawable selectedBackground = MainApplication.getInstance().getResources().getDrawable(R.drawable.bg_border);

    /**
     * Resets only the reference; the caller sets the selected flags separately.
     */
    public void resetSelection() {
        selectedFilter = filters.get(0);
    }

    public NinePaletteAdapter() {
        selectedFilter = filters.get(0);
    }

    FilterContract.FilterView filterView;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int i) {
        bindHolder((ViewHolder) v, i);
    }

    public void setFilterView(FilterContract.FilterView filterView) {
        this.filterView = filterView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_palette, parent, false);
        // The adapter is set and the views are bound before the holder is returned, since bind and
        // the click handler use both.
        ViewHolder holder = new ViewHolder(v);
        holder.setAdapter(this);
        ButterKnife.bind(holder, v);
        return holder;
    }

    public void bindHolder(ViewHolder holder, int position) {
        holder.bind(filters.get(position));
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_palette_image_view)
        ImageView imageView;
        @BindView(R.id.item_palette_text_view)
        TextView filterText;
        private FilterItem filter;
        private NinePaletteAdapter adapter;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener((view) -> {
                onItemClick(view);
            });
        }

        private void onItemClick(View view) {
            // Taps do nothing until setFilterView has been called.
            if (filterView != null) {
                if (adapter.selectedFilter != null) {
                    // Clearing the old flag first keeps only one item selected.
                    adapter.selectedFilter.selected = false;
                }
                filter.selected = true;
                adapter.selectedFilter = filter;
                filterView.onFilterSelected(filter);
                adapter.notifyDataSetChanged();
            }
        }

        public void setAdapter(NinePaletteAdapter adapter) {
            this.adapter = adapter;
        }

        public void bind(FilterItem filter) {
            this.filter = filter;
            filterText.setText(filter.name);
            updateSelectionBackground();
            imageView.setImageBitmap(filter.previewBitmap);
        }

        private void updateSelectionBackground(){
            // The highlight follows the item's own selected flag, not selectedFilter.
            if (this.filter.selected) {
                imageView.setBackground(adapter.selectedBackground);
            } else {
                imageView.setBackground(null);
            }
        }

    }
}
