/*
 * Lets ItemTouchHelper drag the adapter's items in any direction while children mode is on, and
 * holds them still otherwise; swiping is off. onMove hands each hover step to adapter.moveItem,
 * and clearView calls adapter.finishMove once the dragged view settles.
 */
package com.dorrotra.camerascanner.view;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.dorrotra.camerascanner.docs.DocsAdapter;

/**
 * Long-press drag to reorder the pages of a document (children mode only; the document list does
 * not move). Each drag step moves the item in the adapter; the drop reports the new order.
 */
public class DragCallback extends ItemTouchHelper.Callback {
    private final DocsAdapter adapter;
    private boolean childrenMode = false;

    public DragCallback(DocsAdapter adapter) {
        this.adapter = adapter;
    }

    public void setChildrenMode(boolean childrenMode) {
        this.childrenMode = childrenMode;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!childrenMode) {
            // Zero flags make ItemTouchHelper start no drag or swipe, so the document list stays
            // put.
            return makeMovementFlags(0, 0);
        }
        // A grid: items move in every direction; nothing is swiped away.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // The boolean returned tells ItemTouchHelper whether the move took place.
        return adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // clearView also runs when a drag ends where it began, so finishMove is called for every
        // drag, moved or not.
        adapter.finishMove();
    }
}
