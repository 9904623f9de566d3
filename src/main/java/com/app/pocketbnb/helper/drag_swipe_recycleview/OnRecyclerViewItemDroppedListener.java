package com.app.pocketbnb.helper.drag_swipe_recycleview;

/**
 * Callback for when a dragged item is released.
 */
public interface OnRecyclerViewItemDroppedListener {

    /**
     * true if it was dropped over the same position
     */
    void onItemDropped(Boolean collided);

}
