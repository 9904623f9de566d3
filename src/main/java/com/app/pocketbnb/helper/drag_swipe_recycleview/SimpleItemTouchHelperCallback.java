/*
 * Connects a RecyclerView's item touch helper to an adapter and its rows: moves and swipes are
 * forwarded to the adapter through ItemTouchHelperDragSwipe, and drag start and end are reported
 * to rows implementing ItemTouchHelperViewHolder. The two constructor flags switch long-press drag
 * and swipe on or off. Each accepted move sets a shared flag that clearView reads and resets, so
 * the row learns whether the order changed.
 */
package com.app.pocketbnb.helper.drag_swipe_recycleview;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;

import com.app.pocketbnb.R;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    public static final float ALPHA_FULL = 1.0f;
    private final ItemTouchHelperDragSwipe mDragSwipeListener;
    private Boolean draggable;
    private Boolean swipable;
    /**
     * Set by onMove and reported and cleared by clearView at the end of each interaction.
     */
    private Boolean mOrderChanged=false;


    public SimpleItemTouchHelperCallback(ItemTouchHelperDragSwipe dragDwipeListener,Boolean draggable,Boolean swipable)
    {
        mDragSwipeListener = dragDwipeListener;
        this.draggable=draggable;
        this.swipable=swipable;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return draggable;
    }
    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipable;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grid items drag in all four directions and cannot be swiped; other layouts drag
        // vertically and swipe toward the start edge only.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        } else {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Refusing mixed view types keeps the adapter from swapping rows of different layouts.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // Notify the adapter of the move
        mDragSwipeListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        mOrderChanged = true;
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Notify the adapter of the dismissal
        mDragSwipeListener.onItemDismiss(viewHolder,viewHolder.getAdapterPosition());
        // The swiped row's offset is reset so a reused holder does not appear shifted.
        viewHolder.itemView.findViewById(R.id.surfaceView).setTranslationX(0);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // While swiping, only the surface view is moved
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Only the surfaceView child follows the finger, so whatever lies beneath it shows
            // through; drags keep the default drawing.
            viewHolder.itemView.findViewById(R.id.surfaceView).setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // We only want the active item
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                // Swipes also reach this branch but do not count as selection.
                if(actionState==ItemTouchHelper.ACTION_STATE_DRAG){
                    itemViewHolder.onItemSelected();
                }
            }
        }
        Log.i("ActionState",String.valueOf(actionState));
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            // Reset right after reporting, so the next drag starts as unchanged.
            itemViewHolder.onItemClear(mOrderChanged);
            mOrderChanged = false;
        }
    }

}
