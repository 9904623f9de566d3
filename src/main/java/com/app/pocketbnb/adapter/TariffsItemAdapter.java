/*
 * Lists tariffs with name, price and a from/to date range in a list whose rows can be swiped and
 * dragged. Dates stored as yyyy-MM-dd are shown day-first when the device language is Italian and
 * year-first in any other language. The context is static so the static holder can colour rows
 * during a drag, and a new adapter replaces it for all holders. A click reports the holder's
 * adapter position at tap time, and the list-editing methods change the list in place and notify
 * the view.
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
import com.app.pocketbnb.data_model.Tariff;
import com.app.pocketbnb.helper.Utils;
import com.app.pocketbnb.helper.drag_swipe_recycleview.ItemTouchHelperViewHolder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TariffsItemAdapter extends RecyclerView.Adapter<TariffsItemAdapter.ItemViewHolder> {

    private List<Tariff> listTariffs;
    private OnRecyclerViewItemClickListener listener;
    /**
     * Static, so the holder reads the context of the most recently built adapter.
     */
    private static Context mContext;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public TariffsItemAdapter(Context ctx, List<Tariff> list) {
        mContext  = ctx;
        listTariffs = list;
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(mContext).
                inflate(R.layout.row_tariff, null);

        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        final Tariff selectedTariff = listTariffs.get(position);
        holder.name.setText(selectedTariff.getName());
        // A non-numeric or null price throws here, because no catch surrounds the parse.
        holder.price.setText(String.format("%.2f",Double.parseDouble(selectedTariff.getPrice())));

        // Only the language code matters: "it" gives dd/MM/yyyy, and "en" and every other language
        // give yyyy/MM/dd. Both use the localized from and to labels.
        switch (Locale.getDefault().getLanguage()) {
            case "it":

                // The stored pattern and the display pattern are passed to the helper, so a stored
                // year-month-day string is shown day/month/year.
                holder.from.setText(mContext.getResources().getString(R.string.from) + " " + Utils.parseDateFromToCustomFormat(selectedTariff.getStartDate(),"yyyy-MM-dd","dd/MM/yyyy"));
                holder.to.setText(mContext.getResources().getString(R.string.to) + " " + Utils.parseDateFromToCustomFormat(selectedTariff.getEndDate(),"yyyy-MM-dd","dd/MM/yyyy"));
                break;

            case "en":

                holder.from.setText(mContext.getResources().getString(R.string.from) + " " + Utils.parseDateFromToCustomFormat(selectedTariff.getStartDate(),"yyyy-MM-dd","yyyy/MM/dd"));
                holder.to.setText(mContext.getResources().getString(R.string.to) + " " + Utils.parseDateFromToCustomFormat(selectedTariff.getEndDate(),"yyyy-MM-dd","yyyy/MM/dd"));
        break;

        default:
            holder.from.setText(mContext.getResources().getString(R.string.from) + " " + Utils.parseDateFromToCustomFormat(selectedTariff.getStartDate(),"yyyy-MM-dd","yyyy/MM/dd"));
            holder.to.setText(mContext.getResources().getString(R.string.to) + " " + Utils.parseDateFromToCustomFormat(selectedTariff.getEndDate(),"yyyy-MM-dd","yyyy/MM/dd"));
            break;
        }
        // Resets any offset a swipe left on this recycled view.
        holder.surfaceView.setTranslationX(0);

        // listeners
        holder.surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                  listener.onRecyclerViewItemClicked(holder.getAdapterPosition(), -1);
            }
        });
    }

    @Override
    public int getItemCount() {

        return listTariffs.size();
    }

    public void removeItem(int position) {
        listTariffs.remove(position);
        notifyItemRemoved(position);
    }

    public void restoreItem(Tariff tr, int position) {
        listTariffs.add(position, tr);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // Exchanges the two entries, which matches a drag step between neighbours, then tells the
        // view which row moved.
        Collections.swap(listTariffs, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        public final TextView name;
        public final TextView price;
        public final TextView from;
        public final TextView to;
        RelativeLayout surfaceView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            surfaceView   = (RelativeLayout) itemView.findViewById(R.id.surfaceView);
            name = (TextView) itemView.findViewById(R.id.name);
            price = (TextView) itemView.findViewById(R.id.price);
            from = (TextView) itemView.findViewById(R.id.from);
            to = (TextView) itemView.findViewById(R.id.to);
        }

        @Override
        public void onItemSelected() {
            surfaceView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.drag_item_bg_color));
        }

        @Override
        public void onItemClear(Boolean orderChanged) {
            // Only the colour is reset, because this adapter keeps no drop listener to tell about
            // orderChanged.
            surfaceView.setBackgroundColor(Color.WHITE);
        }
    }
}
