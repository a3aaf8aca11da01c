/*
 * Shows the list it is given without copying it, so moveItem reorders the caller's own list. The
 * selection is held as doc ids in the order they were chosen, and it survives a refresh only for
 * ids still listed. Edit mode, the selection and the drag flag are shared by all holders, and
 * every change goes out through ItemListener. A drag is a run of moveItem calls closed by one
 * finishMove.
 */
package com.dorrotra.camerascanner.docs;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.comom.AdDoc;
import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.image.ImageLoader;
import com.dorrotra.camerascanner.image.ImageOptions;
import com.dorrotra.camerascanner.util.FileUtils;
import com.dorrotra.camerascanner.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid of documents (top level: name under the first page) or of one document's pages (page
 * number under each page). In edit mode a tap toggles the item's selection instead of opening it.
 * An AdDoc entry takes an ad slot cell and is never selected or moved.
 */
public class DocsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemListener {
        /** Tap outside edit mode. */
        void onDocClick(Doc doc);

        /** The selection of one doc was toggled. */
        void onDocUpdated(Doc doc);

        /** The selection of the whole list changed (select all / none). */
        void onDocsChanged(List<Doc> docs);

        /** A long press selected this doc. */
        void onDocAdded(Doc doc);

        /** The list was reloaded; selections of docs no longer in it are dropped. */
        void onDocsRefreshed();

        /** Long press outside edit mode. */
        void onItemLongPress();

        /** A drag ended after moving items; the list holds the new order. */
        void onRefresh();
    }

    private static final int TYPE_DOC = 0;
    private static final int TYPE_AD = 1;

    private final Activity activity;
    private List<Doc> docs;
    private final boolean children;
    private final ItemListener listener;
    private boolean editMode = false;
    /**
     * Ids rather than positions, so a selection stays correct when items move. The LinkedHashSet
     * keeps the order of selection for getSelectedIds.
     */
    private final Set<Long> selectedIds = new LinkedHashSet<>();
    /**
     * Set by any successful moveItem and cleared by finishMove, so one drag reports onRefresh only
     * once.
     */
    private boolean moved = false;

    public DocsAdapter(Activity activity, List<Doc> docs, boolean children, ItemListener listener) {
        this.activity = activity;
        this.docs = docs;
        this.children = children;
        this.listener = listener;
    }

    /**
     * Only swaps the reference: nothing is redrawn, and stale selections stay until refresh is
     * called.
     */
    public void setDocs(List<Doc> docs) {
        this.docs = docs;
    }

    /**
     * Redraws the list after setDocs or a change of its content.
     */
    public void refresh() {
        Set<Long> ids = new LinkedHashSet<>();
        for (Doc doc : docs) {
            if (!(doc instanceof AdDoc)) ids.add(doc.getId());
        }
        // Drops selections whose doc is gone, so after a delete getSelectedIds returns only ids
        // that are still listed.
        selectedIds.retainAll(ids);
        notifyDataSetChanged();
        listener.onDocsRefreshed();
    }

    /**
     * Entering or leaving edit mode starts with nothing selected.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        selectedIds.clear();
        // A payload keeps the item views, so a drag started by the same long press goes on.
        notifyItemRangeChanged(0, getItemCount(), "edit");
    }

    /**
     * Select all: selects every doc, or clears the selection when all are selected already.
     */
    public void toggleSelectAll() {
        List<Long> ids = new ArrayList<>();
        for (Doc doc : docs) {
            if (!(doc instanceof AdDoc)) ids.add(doc.getId());
        }
        // With no docs, ids is empty and containsAll is true, so the call just clears an already
        // empty selection.
        if (selectedIds.containsAll(ids)) {
            selectedIds.clear();
        } else {
            selectedIds.addAll(ids);
        }
        notifyDataSetChanged();
        listener.onDocsChanged(docs);
    }

    /**
     * The ids of the selected docs, in the order they were selected.
     */
    public List<Long> getSelectedIds() {
        // Returns a copy, so the caller can keep or change it without touching the adapter's
        // state.
        return new ArrayList<>(selectedIds);
    }

    /**
     * Moves the item at from to to (a drag step). Moves onto or off an ad slot are refused.
     */
    public boolean moveItem(int from, int to) {
        // Refusing moves onto an ad slot as well as off one keeps each ad at its index.
        if (from == to || docs.get(from) instanceof AdDoc || docs.get(to) instanceof AdDoc) return false;
        if (from < to) {
            // The adjacent swaps shift every item in between by one, the same as a remove and
            // insert: moving from 1 to 3 turns [a, b, c, d] into [a, c, d, b].
            for (int i = from; i < to; i++) Collections.swap(docs, i, i + 1);
        } else {
            for (int i = from; i > to; i--) Collections.swap(docs, i, i - 1);
        }
        moved = true;
        // The notification matches what the swap loops did, so RecyclerView can animate just this
        // item.
        notifyItemMoved(from, to);
        return true;
    }

    /**
     * The drag is over: reports the new order once if anything moved.
     */
    public void finishMove() {
        if (!moved) return;
        moved = false;
        // Page numbers under the items follow the new order.
        notifyDataSetChanged();
        listener.onRefresh();
    }

    @Override
    public int getItemViewType(int position) {
        return docs.get(position) instanceof AdDoc ? TYPE_AD : TYPE_DOC;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            // The slot an ad view would be placed in; it stays empty while no ad is loaded.
            FrameLayout slot = new FrameLayout(parent.getContext());
            slot.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new AdHolder(slot);
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.item_doc, parent, false);
        return new DocHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad slots have nothing to bind, so only doc cells are filled.
        if (holder instanceof DocHolder) {
            ((DocHolder) holder).bind(docs.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any list is set.
        return docs == null ? 0 : docs.size();
    }

    class DocHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameView;
        ImageView selectView;
        /**
         * The doc last bound here. The click handlers read it because the holder may be reused for
         * another position.
         */
        Doc doc;

        DocHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_doc_image);
            nameView = itemView.findViewById(R.id.item_doc_name);
            selectView = itemView.findViewById(R.id.item_doc_select);
            itemView.setOnClickListener(v -> onClick());
            itemView.setOnLongClickListener(v -> onLongClick());
        }

        void bind(Doc doc, int position) {
            this.doc = doc;
            ImageLoader.getInstance().load(activity, imageView,
                    new ImageOptions.Builder().uri(FileUtils.toFileUri(FileUtils.getImagePath(doc))).build());
            // Inside a document the label is the 1-based list position, so after a drag the full
            // redraw in finishMove renumbers the pages.
            nameView.setText(children ? String.valueOf(position + 1) : doc.getFolderName());
            selectView.setVisibility(editMode ? View.VISIBLE : View.GONE);
            selectView.setSelected(selectedIds.contains(doc.getId()));
        }

        private void onClick() {
            if (doc == null) return;
            if (!editMode) {
                // Fast repeat taps are dropped only when they would open a doc; selection toggles
                // are never throttled.
                if (UiUtils.isFastClick()) return;
                listener.onDocClick(doc);
                return;
            }
            // remove returns false when the id was not selected, so one call either deselects or
            // falls through to select.
            if (!selectedIds.remove(doc.getId())) {
                selectedIds.add(doc.getId());
            }
            selectView.setSelected(selectedIds.contains(doc.getId()));
            listener.onDocUpdated(doc);
        }

        private boolean onLongClick() {
            // In edit mode the method returns false, leaving the long press unconsumed.
            if (doc == null || editMode) return false;
            listener.onItemLongPress();
            // editMode is read again because onItemLongPress may turn edit mode on through
            // setEditMode, which clears the selection. Only then is the pressed doc selected as
            // the first one.
            if (editMode) {
                selectedIds.add(doc.getId());
                selectView.setSelected(true);
                listener.onDocAdded(doc);
            }
            return true;
        }
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        AdHolder(View itemView) {
            super(itemView);
        }
    }
}
