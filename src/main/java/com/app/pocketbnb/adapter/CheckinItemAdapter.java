/*
 * Shows CheckIn records in RecyclerView rows that can be dragged and swiped. removeItem,
 * restoreItem and moveItem each change the backing list and then send the matching notify call, so
 * RecyclerView animates exactly that change. Every bind hides the status bar and the room-type
 * icon, leaving the dates, the client name and the room name. The Context is held in a static
 * field so the static ViewHolder can resolve the drag highlight colour; each new adapter replaces
 * it.
 */
package com.app.pocketbnb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pocketbnb.OnRecyclerViewItemClickListener;
import com.app.pocketbnb.R;
import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.data_model.CheckIn;
import com.app.pocketbnb.helper.drag_swipe_recycleview.ItemTouchHelperViewHolder;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CheckinItemAdapter extends RecyclerView.Adapter<CheckinItemAdapter.ItemViewHolder> {

    /**
     * Static so ItemViewHolder can read it; it is shared by every instance and overwritten by the
     * newest constructor call.
     */
    private static Context mContext;
    private OnRecyclerViewItemClickListener listener;

    private List<CheckIn> listCheckIn;
    private Calendar calendar;
    private Date fromDate;
    private Date toDate;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public CheckinItemAdapter(Context context, List<CheckIn> list) {
        mContext = context;
        listCheckIn = list;
        calendar = Calendar.getInstance();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View layout = mInflater.inflate(R.layout.row_checkin, null);
        return new ItemViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        CheckIn item = listCheckIn.get(position);

        holder.view_side_bunner_booking_state.setVisibility(View.GONE);

        try {
            // Parsing goes through the shared formatter in AppConstant. A null or unparsable date
            // blanks the field.
            fromDate = AppConstant.myFormat.parse(item.getFromDate());
            calendar.setTime(fromDate);
            holder.tv_from.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + "\n" + String.valueOf(calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ITALY)).toUpperCase());
        } catch (Exception e) {
            e.printStackTrace();
            holder.tv_from.setText("");
        }

        try {
            toDate =AppConstant.myFormat.parse(item.getToDate());
            calendar.setTime(toDate);
            holder.tv_to.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + "\n" + String.valueOf(calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ITALY)).toUpperCase());
        } catch (Exception e) {
            e.printStackTrace();
            holder.tv_to.setText("");
        }

        // The surname comes first. A null part shows as "null" because of string concatenation.
        holder.tv_client_name.setText(item.getSurname() + " " + item.getName());
        holder.tv_room_name.setText(item.getRoomName());
        holder.iv_room_type.setVisibility(View.GONE);
        // Clears any horizontal offset left on a recycled row's surface, so the row starts in
        // place.
        holder.surfaceView.setTranslationX(0);
        holder.surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onRecyclerViewItemClicked(holder.getAdapterPosition(), -1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listCheckIn.size();
    }

    /**
     * The position must be within the list. A later restoreItem with the same item and position
     * puts the row back where it was.
     */
    public void removeItem(int position) {
        listCheckIn.remove(position);
        notifyItemRemoved(position);
    }

    public void restoreItem(CheckIn item, int position) {
        listCheckIn.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * The two entries are swapped while the animation shows a move. The list and the screen agree
     * only when the positions are neighbours: swapping 0 and 2 turns A,B,C into C,B,A, whereas a
     * move would give B,C,A.
     */
    public void moveItem(int fromPosition, int toPosition) {
        Collections.swap(listCheckIn, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        public final TextView tv_from;
        public final TextView tv_to;
        public final TextView tv_client_name;
        public final TextView tv_room_name;
        public final View view_side_bunner_booking_state;
        public final ImageView iv_room_type;
        RelativeLayout surfaceView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            surfaceView = itemView.findViewById(R.id.surfaceView);
            view_side_bunner_booking_state = itemView.findViewById(R.id.view_side_bunner_booking_state);
            tv_from = itemView.findViewById(R.id.tv_from);
            tv_to = itemView.findViewById(R.id.tv_to);
            tv_client_name = itemView.findViewById(R.id.tv_client_name);
            tv_room_name = itemView.findViewById(R.id.tv_room_name);
            iv_room_type = itemView.findViewById(R.id.iv_room_type);
        }

        /**
         * Highlights the row while it is being dragged or swiped.
         */
        @Override
        public void onItemSelected() {
            surfaceView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.drag_item_bg_color));
        }

        /**
         * Restores white whether or not the order changed.
         */
        @Override
        public void onItemClear(Boolean orderChanged) {
            surfaceView.setBackgroundColor(Color.WHITE);
        }
    }
}
