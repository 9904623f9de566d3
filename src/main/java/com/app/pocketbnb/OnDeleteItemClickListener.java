/*
 * Callback for a delete tap on an item, passing its position and a status.
 */
package com.app.pocketbnb;

public interface OnDeleteItemClickListener {
	
	public void onDeleteItemClicked(int position, int status);
}
