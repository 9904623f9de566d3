/*
 * Lists rooms by name in a list whose rows can be dragged and swiped. The room list, the context
 * and the drop listener are static so the static holder can reach them, and building a new adapter
 * replaces them for every holder. removeItem, restoreItem and moveItem change the list in place
 * and notify the view. A click reports the room's current index found by id, so a row moved after
 * binding still reports where it now is. When a drag ends, the holder resets its background and
 * passes orderChanged on to the drop listener.
 */
package com.app.pocketbnb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pocketbnb.OnRecyclerViewItemClickListener;
import com.app.pocketbnb.R;
import com.app.pocketbnb.data_model.Room;
import com.app.pocketbnb.helper.drag_swipe_recycleview.ItemTouchHelperViewHolder;
import com.app.pocketbnb.helper.drag_swipe_recycleview.OnRecyclerViewItemDroppedListener;

import java.util.Collections;
import java.util.List;

public class RoomsItemAdapter extends RecyclerView.Adapter<RoomsItemAdapter.ItemViewHolder> {

    /**
     * Static, so all instances share one list, and the last constructor call decides which list it
     * is.
     */
    private static List<Room> listRooms;
    private OnRecyclerViewItemClickListener listener;
    private static OnRecyclerViewItemDroppedListener onRecyclerViewItemDroppedListener;
    private static Context mContext;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public RoomsItemAdapter(Context ctx, List<Room> list, OnRecyclerViewItemDroppedListener dropped) {
        mContext  = ctx;
        listRooms = list;
        onRecyclerViewItemDroppedListener = dropped;
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(mContext).
                inflate(R.layout.row_room, null);

        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        final Room selectedRoom = listRooms.get(position);
        holder.description.setText(selectedRoom.getNome());

        // A swipe slides this view sideways, so a recycled holder is moved back before it shows a
        // new room.
        holder.surfaceView.setTranslationX(0);

        holder.surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                  listener.onRecyclerViewItemClicked(getItemPosition(selectedRoom), -1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listRooms.size();
    }

    public void removeItem(int position) {
        listRooms.remove(position);
        notifyItemRemoved(position);
    }

    public void restoreItem(Room room, int position) {
        listRooms.add(position, room);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // Swaps two entries, which matches a one-step move for adjacent positions: swap(0,1) on
        // [A,B,C] gives [B,A,C].
        Collections.swap(listRooms, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Linear search by id. If no id matches it returns the list size, for example 3 for a
     * three-room list.
     */
    private int getItemPosition(Room room) {
        int i = 0;
        for (Room item : listRooms) {
            if (item.getId() == room.getId())
                return i;
            i++;
        }
        return i;
    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        public final TextView description;
        RelativeLayout surfaceView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            description = (TextView) itemView.findViewById(R.id.item_description);
            surfaceView   = (RelativeLayout) itemView.findViewById(R.id.surfaceView);
        }

        @Override
        public void onItemSelected() {
            // Highlights the row while it is being dragged, using the shared static context.
            surfaceView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.drag_item_bg_color));
        }

        @Override
        public void onItemClear(Boolean orderChanged) {
            // Back to white when the drag or swipe ends, and then the drop listener learns whether
            // the order changed.
            surfaceView.setBackgroundColor(Color.WHITE);
            if (onRecyclerViewItemDroppedListener != null)
              onRecyclerViewItemDroppedListener.onItemDropped(orderChanged);
        }

    }
}
