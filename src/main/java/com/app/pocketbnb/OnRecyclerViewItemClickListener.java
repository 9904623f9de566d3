/*
 * Callback for an item click, passing the item's position and a type value.
 */
package com.app.pocketbnb;

public interface OnRecyclerViewItemClickListener {

	public void onRecyclerViewItemClicked(int position, int type);
}
