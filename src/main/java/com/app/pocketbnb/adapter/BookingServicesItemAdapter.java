/*
 * Fills a ListView with one row per Service, showing its name, its price with two decimals and a
 * checkbox for its checked flag. getView reuses recycled rows through a ViewHolderItem kept as the
 * row's tag. A click on a row is passed on to the parent ListView as an item click at that row's
 * position, so selection is handled by the list's own item-click listener.
 */
package com.app.pocketbnb.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.app.pocketbnb.R;
import com.app.pocketbnb.data_model.Service;

import java.util.List;

public class BookingServicesItemAdapter extends BaseAdapter {

	private List<Service> serviceItems;
	private Activity activity;
	private LayoutInflater inflater;

	public BookingServicesItemAdapter(Activity activity, List<Service> serviceItems) {
		this.activity = activity;
		this.serviceItems = serviceItems;
	}

	@Override
	public int getCount() {
		return serviceItems.size();
	}

	@Override
	public Object getItem(int location) {
		return serviceItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolderItem viewHolder;

		if (convertView == null) {
			// The inflater is looked up on the first row that needs one and kept for later rows.
			if (inflater == null)
				inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_booking_service, null);

			viewHolder = new ViewHolderItem();
			viewHolder.name = convertView.findViewById(R.id.tv_name);
			viewHolder.price = convertView.findViewById(R.id.tv_price);
			viewHolder.checkBox = convertView.findViewById(R.id.cb_tariff);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		// A null item leaves the row's views as they were set by whatever item last used this row.
		Service service = serviceItems.get(position);
		if (service != null) {
			try {
				// The literal text "null" is treated as absent and clears the field.
				if (!service.getName().equals("null"))
					viewHolder.name.setText(service.getName());
				else
					viewHolder.name.setText("");
			} catch (Exception e) {
				e.printStackTrace();
				viewHolder.name.setText("");
			}
			try {
				// For example, "12.5" shows as "12.50", using the default locale's decimal
				// separator. A null price, or one that does not parse as a number, ends in the
				// catch below and blanks the field.
				if (!service.getPrice().equals("null"))
					viewHolder.price.setText(String.format("%.2f", Double.parseDouble(service.getPrice())));
				else
					viewHolder.price.setText("");
			} catch (Exception e) {
				e.printStackTrace();
				viewHolder.price.setText("");
			}
			viewHolder.checkBox.setChecked(service.isChecked());

			// The listener is set again on every bind so the position it captures is this item's.
			// The cast needs the parent to be a ListView.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ListView) parent).performItemClick(v, position, 0);
				}
			});
		}

		return convertView;
	}

	/**
	 * Holds the row's views so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolderItem {
		TextView name;
		TextView price;
		CheckBox checkBox;
	}
}
