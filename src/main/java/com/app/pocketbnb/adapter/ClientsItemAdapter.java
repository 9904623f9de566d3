/*
 * Shows each Client's surname, name and email in rows that can be dragged and swiped. removeItem,
 * restoreItem and moveItem change the backing list and then send the matching notify call, so
 * RecyclerView animates exactly that change. The Context is kept in a static field so the static
 * ViewHolder can resolve the drag highlight colour; each new adapter replaces it.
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
import com.app.pocketbnb.data_model.Client;
import com.app.pocketbnb.helper.drag_swipe_recycleview.ItemTouchHelperViewHolder;

import java.util.Collections;
import java.util.List;

public class ClientsItemAdapter extends RecyclerView.Adapter<ClientsItemAdapter.ItemViewHolder> {

	private List<Client> listClients;
	private OnRecyclerViewItemClickListener listener;

	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Static so ItemViewHolder can read it; the newest adapter's context wins.
	 */
	private static Context mContext;

	public ClientsItemAdapter(Context context, List<Client> list) {
		mContext = context;
		listClients = list;
	}

	@Override
	public ItemViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View layout = mInflater.inflate(R.layout.row_client, null);
		return new ItemViewHolder(layout);
	}

	@Override
	public void onBindViewHolder(final ItemViewHolder holder, final int position) {

		Client client = listClients.get(position);

		holder.name.setText(client.getSurname() + " " + client.getName());
		holder.email.setText(client.getEmail());
		// Clears any horizontal offset left on a recycled row, so it starts in place.
		holder.surfaceView.setTranslationX(0);

		holder.surfaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time, so it stays correct after removes and moves;
				// it is -1 if the item is gone.
				if (listener != null)
					listener.onRecyclerViewItemClicked(holder.getAdapterPosition(), -1);
			}
		});
	}

	@Override
	public int getItemCount() {
		return listClients.size();
	}

	/**
	 * A later restoreItem with the same item and position undoes this.
	 */
	public void removeItem(int position) {
		listClients.remove(position);
		notifyItemRemoved(position);
	}

	public void restoreItem(Client item, int position) {
		listClients.add(position, item);
		notifyItemInserted(position);
	}

	/**
	 * The swap matches the move animation only for neighbouring positions: swapping 0 and 2 of
	 * A,B,C gives C,B,A, whereas a move gives B,C,A.
	 */
	public void moveItem(int fromPosition, int toPosition) {
		Collections.swap(listClients, fromPosition, toPosition);
		notifyItemMoved(fromPosition, toPosition);
	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

		public final TextView name;
		public final TextView email;
		RelativeLayout surfaceView;

		public ItemViewHolder(View itemView) {
			super(itemView);
			surfaceView = itemView.findViewById(R.id.surfaceView);
			name = itemView.findViewById(R.id.name);
			email = itemView.findViewById(R.id.email);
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
