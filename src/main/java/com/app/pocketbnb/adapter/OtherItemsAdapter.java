/*
 * Shows a fixed menu as a list, pairing each title string with the drawable at the same index of a
 * typed array of icons. Each holder inflates one row layout, binding fills its icon and text, and
 * a tap on the row is passed to the registered listener with the row position and -1. The listener
 * must be set before the first tap.
 */
package com.app.pocketbnb.adapter;

import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pocketbnb.OnRecyclerViewItemClickListener;
import com.app.pocketbnb.R;

public class OtherItemsAdapter extends RecyclerView.Adapter<OtherItemsAdapter.ItemViewHolder> {

    /**
     * The row count comes from this array, so the icon array needs at least as many entries as
     * there are titles.
     */
    private String[] menuTitles;
    private TypedArray menuIcons;
    private OnRecyclerViewItemClickListener listener;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public OtherItemsAdapter(String[] titles, TypedArray icons) {
        menuTitles = titles;
        menuIcons = icons;
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.row_other, parent, false);

        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        // The icon and the title share the row index, so row 2 shows the third title with the
        // third icon.
        holder.icon.setImageDrawable(menuIcons.getDrawable(position));
        holder.description.setText(menuTitles[position]);
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is fixed when the row is bound, and -1 fills the listener's second
                // argument.
                listener.onRecyclerViewItemClicked(position,-1);

            }
        });
    }

    @Override
    public int getItemCount() {
        return menuTitles.length;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder
    {

        RelativeLayout parentView;
        ImageView icon;
        TextView description;

        public ItemViewHolder(View itemView) {
            super(itemView);
            parentView = (RelativeLayout) itemView.findViewById(R.id.parent_item);
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            description = (TextView) itemView.findViewById(R.id.item_description);
        }

    }
}
