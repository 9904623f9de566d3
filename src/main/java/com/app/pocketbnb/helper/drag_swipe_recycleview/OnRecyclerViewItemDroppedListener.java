package com.app.pocketbnb.helper.drag_swipe_recycleview;

/**
 * Callback for when a dragged item is released.
 */
public interface OnRecyclerViewItemDroppedListener {

    /**
     * true if the order of the items was changed
     */
    void onItemDropped(Boolean orderChanged);

}
