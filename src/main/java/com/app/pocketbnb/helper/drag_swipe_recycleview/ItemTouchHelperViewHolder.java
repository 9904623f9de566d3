package com.app.pocketbnb.helper.drag_swipe_recycleview;

/**
 * Lets a view holder react to drag start and end, which the callback reports only for holders that
 * implement this.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Called when the item starts being dragged.
     */
	void onItemSelected();

    /**
     * Called when the interaction with the item is over.
     *
     * @param changed true if the order of the items was changed
     */
	void onItemClear(Boolean changed);
}
