package com.app.pocketbnb.helper.drag_swipe_recycleview;

import android.support.v7.widget.RecyclerView;

/**
 * Contract between the touch callback and the adapter that owns the list data; the callback only
 * reports positions and never edits the data itself.
 */
public interface ItemTouchHelperDragSwipe {

    /**
     * Called WHILE an item is dragged from one position to another
     * Must implement in your Recycle Adapter
     *
     * @param fromPosition
     * @param toPosition
     */
	boolean onItemMove(int fromPosition, int toPosition);



    /**
     * Called when an item is swiped away
     * Must implement in your Recycle Adapter
     *
     * @param holder
     * @param position
     */
    void onItemDismiss(RecyclerView.ViewHolder holder,int position);
}
