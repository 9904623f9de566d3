/*
 * Single callback that receives the view holder whose drag should begin.
 */
package com.app.pocketbnb.helper.drag_swipe_recycleview;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {
	void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
