/*
 * Shows a list of templates by name in a RecyclerView and supports clicking, swipe removal and
 * drag reordering. The adapter edits the list it was given in place and sends the matching notify
 * call for each change. Each row's holder recolours itself when a drag starts or ends, then
 * reports the drop through the listener passed to the constructor. A row click reports the
 * template's current index, which is found by id.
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
import com.app.pocketbnb.data_model.Template;
import com.app.pocketbnb.helper.drag_swipe_recycleview.ItemTouchHelperViewHolder;
import com.app.pocketbnb.helper.drag_swipe_recycleview.OnRecyclerViewItemDroppedListener;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TemplatesItemAdapter
        extends RecyclerView.Adapter<TemplatesItemAdapter.ItemViewHolder> {

    /**
     * Static so the static ItemViewHolder can read it for colours; each newly constructed adapter
     * replaces it, and the drop listener below, for every instance.
     */
    private static Context mContext;
    private List<Template> listTemplates;
    private static OnRecyclerViewItemDroppedListener onRecyclerViewItemDroppedListener;
    /**
     * Optional; clicks are ignored while it is null.
     */
    private OnRecyclerViewItemClickListener listener;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener){
        this.listener = listener;
    }

    //  Constructor
    public TemplatesItemAdapter(Context context, List<Template> listTemplates, OnRecyclerViewItemDroppedListener onRecyclerViewItemDroppedListener) {
        TemplatesItemAdapter.mContext = context;
        this.listTemplates = listTemplates;
        TemplatesItemAdapter.onRecyclerViewItemDroppedListener = onRecyclerViewItemDroppedListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(mContext).inflate(R.layout.row_template, null);

        ItemViewHolder itemViewHolder = new ItemViewHolder(v);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        final Template selectedTemplate = listTemplates.get(position);

        holder.description.setText(selectedTemplate.getName());
        // Clears any horizontal offset a swipe left on a recycled row's surface, so the row shows
        // in place.
        holder.surfaceView.setTranslationX(0);

        holder.surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Looks the index up by id at click time instead of using the bound position,
                    // since removals and swaps after binding may have shifted the row.
                    listener.onRecyclerViewItemClicked(getItemPosition(selectedTemplate), -1);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listTemplates.size();
    }

    /**
     * Removes from the caller's own list; calling restoreItem with the same template and position
     * puts it back.
     */
    public void removeItem(int position) {
        listTemplates.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animation
        notifyItemRemoved(position);
    }

    public void restoreItem(Template template, int position) {
        listTemplates.add(position, template);
        // notify item added by position
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // Swaps the two entries; for adjacent positions this equals a move, e.g. [A,B,C] moved
        // from 1 to 2 gives [A,C,B].
        Collections.swap(listTemplates, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    // returns the list size when the template is not found
    private int getItemPosition(Template template){
        // Walks ids until one matches: ids [5,7,9] and template id 7 skip 5 and stop, giving 1.
        Iterator<Template> iterator = listTemplates.iterator();
        int i = 0;
        while (iterator.hasNext() && iterator.next().getId() != template.getId()) {
            i++;
        }
        return i;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        public final TextView description;
        RelativeLayout surfaceView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            //  get the reference of item view's
            description = (TextView) itemView.findViewById(R.id.item_description);
            surfaceView = itemView.findViewById(R.id.surfaceView);
        }

        @Override
        public void onItemSelected() {
            // Highlights the row while it is being dragged.
            surfaceView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.drag_item_bg_color));
        }

        @Override
        public void onItemClear(Boolean orderChanged) {
            surfaceView.setBackgroundColor(Color.WHITE);

            // After the highlight is reset, tells the listener, if one was given, whether the drag
            // changed the order.
            if(onRecyclerViewItemDroppedListener != null) {
                onRecyclerViewItemDroppedListener.onItemDropped(orderChanged);
            }
        }
    }
}
