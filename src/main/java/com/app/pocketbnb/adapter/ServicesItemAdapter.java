/*
 * Lists services with name, price and type in a list whose rows can be dragged and swiped. The
 * context and the drop listener are static so the static holder can use them, and each new adapter
 * replaces them for all holders. The service list itself belongs to the instance. The list-editing
 * methods change it in place and notify the view. A click reports the service's current index,
 * found by id, and the end of a drag resets the row colour and tells the drop listener whether the
 * order changed.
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
import com.app.pocketbnb.data_model.Service;
import com.app.pocketbnb.helper.drag_swipe_recycleview.ItemTouchHelperViewHolder;
import com.app.pocketbnb.helper.drag_swipe_recycleview.OnRecyclerViewItemDroppedListener;

import java.util.Collections;
import java.util.List;

public class ServicesItemAdapter extends RecyclerView.Adapter<ServicesItemAdapter.ItemViewHolder> {

    private List<Service> listServices;
    private OnRecyclerViewItemClickListener listener;
    /**
     * Shared by every instance, so only the listener of the most recently built adapter receives
     * drop events.
     */
    private static OnRecyclerViewItemDroppedListener onRecyclerViewItemDroppedListener;
    private static Context mContext;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public ServicesItemAdapter(Context ctx, List<Service> list, OnRecyclerViewItemDroppedListener dropped) {
        mContext  = ctx;
        listServices = list;
        onRecyclerViewItemDroppedListener = dropped;
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(mContext).
                inflate(R.layout.row_service, null);

        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        final Service selectedService = listServices.get(position);
        holder.name.setText(selectedService.getName());
        // The price must be a numeric string. Nothing catches the exception here, so a null or
        // non-numeric price fails the bind. "7" shows as "7.00" in a locale that uses a dot.
        holder.price.setText(String.format("%.2f",Double.parseDouble(selectedService.getPrice())));
        holder.type.setText(selectedService.getType());
        // Undoes any sideways offset left on a recycled row by an earlier swipe.
        holder.surfaceView.setTranslationX(0);

        holder.surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onRecyclerViewItemClicked(getItemPosition(selectedService), -1);
            }
        });
    }

    @Override
    public int getItemCount() {

        return listServices.size();
    }

    public void removeItem(int position) {
        listServices.remove(position);
        notifyItemRemoved(position);
    }

    public void restoreItem(Service service, int position) {
        listServices.add(position, service);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // An adjacent swap, as a drag performs one step at a time. Swapping distant positions
        // exchanges the two items rather than shifting the ones between them.
        Collections.swap(listServices, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Returns the first index whose id matches, or the list size when none does.
     */
    private int getItemPosition(Service service) {
        int i = 0;
        for (Service item : listServices) {
            if (item.getId() == service.getId())
                return i;
            i++;
        }
        return i;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        public final TextView name;
        public final TextView price;
        public final TextView type;
        RelativeLayout surfaceView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            surfaceView   = (RelativeLayout) itemView.findViewById(R.id.surfaceView);
            name = (TextView) itemView.findViewById(R.id.name);
            price = (TextView) itemView.findViewById(R.id.price);
            type = (TextView) itemView.findViewById(R.id.type);
        }

        @Override
        public void onItemSelected() {
            surfaceView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.drag_item_bg_color));
        }

        @Override
        public void onItemClear(Boolean orderChanged) {
            // Resets the drag highlight and then reports whether the drag changed the order.
            surfaceView.setBackgroundColor(Color.WHITE);
            if (onRecyclerViewItemDroppedListener != null)
                onRecyclerViewItemDroppedListener.onItemDropped(orderChanged);
        }
    }
}
