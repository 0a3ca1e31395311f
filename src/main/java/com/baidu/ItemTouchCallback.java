/*
 * Adapts ItemTouchHelper to a GestureListener. It chooses the allowed drag and swipe directions
 * from the RecyclerView's layout manager and passes moves and swipes on to the listener as adapter
 * positions. Long-press drag and swipe are controlled by two fields that this class never
 * reassigns.
 */
package com.baidu;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * May be null, in which case onMove and onSwiped only return or do nothing.
     */
    private GestureListener listener;

    public ItemTouchCallback(GestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    /**
     * Both start true and are not reassigned in this class.
     */
    private boolean longPressDragEnabled = true;
    private boolean swipeEnabled = true;

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // GridLayoutManager is a subclass of LinearLayoutManager, so it must be tested first or
        // grids would receive the linear flags.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // drag and swipe values are direction bit flags
        if (layoutManager instanceof GridLayoutManager) {
            // 15 is UP|DOWN|LEFT|RIGHT, so grid items can be dragged any way and cannot be swiped.
            final int dragFlags = 15;
            return makeMovementFlags(dragFlags, 0);
        } else if (layoutManager instanceof LinearLayoutManager) {
            final int linearLayoutOrientation = ((LinearLayoutManager) layoutManager).getOrientation();
            final int dragFlags;
            final int swipeFlags;

            if (linearLayoutOrientation == LinearLayoutManager.HORIZONTAL) {
                // For a horizontal list, 12 is LEFT|RIGHT to drag along the list and 3 is UP|DOWN
                // to swipe across it; the vertical branch swaps the two.
                dragFlags = 12;
                swipeFlags = 3;
            } else if (linearLayoutOrientation == LinearLayoutManager.VERTICAL) {
                dragFlags = 3;
                swipeFlags = 12;
            } else {
                dragFlags = 0;
                swipeFlags = 0;
            }
            return makeMovementFlags(dragFlags, swipeFlags);
        }
        // Any other layout manager, or none, gets 0, which disables both gestures.
        return 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                     RecyclerView.ViewHolder viewHolder,
                     RecyclerView.ViewHolder target) {
        if (listener != null) {
            // Returning true tells ItemTouchHelper that the move took place. A position can be
            // RecyclerView.NO_POSITION if the holder is not bound to an item.
            listener.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }
        // False when no listener was notified.
        return false;
    }

    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, int i) {
        if (listener != null) {
            // Only the swiped item's position is passed on; the swipe direction i is not
            // forwarded.
            listener.onIndexChanged(viewHolder.getAdapterPosition());
        }
    }

}
