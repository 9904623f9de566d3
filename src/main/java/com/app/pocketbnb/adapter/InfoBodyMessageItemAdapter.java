/*
 * Fills a ListView with one row per InfoBody, showing its name and a checkbox for its checked
 * flag. Recycled rows are reused through a ViewHolderItem kept as the row's tag. A row click is
 * passed on as the parent ListView's item click at that position, so selection is handled by the
 * list's own listener.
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
import com.app.pocketbnb.data_model.InfoBody;

import java.util.List;

public class InfoBodyMessageItemAdapter extends BaseAdapter {

	private List<InfoBody> infoBodyItems;
	private Activity activity;
	private LayoutInflater inflater;

	public InfoBodyMessageItemAdapter(Activity activity, List<InfoBody> infoBodyItems) {
		this.activity = activity;
		this.infoBodyItems = infoBodyItems;
	}

	@Override
	public int getCount() {
		return infoBodyItems.size();
	}

	@Override
	public Object getItem(int location) {
		return infoBodyItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolderItem viewHolder;

		if (convertView == null) {
			// The inflater is fetched on the first row that needs it and then reused.
			if (inflater == null)
				inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_info_body_message, null);

			viewHolder = new ViewHolderItem();
			viewHolder.name = convertView.findViewById(R.id.tv_name);
			viewHolder.checkBox = convertView.findViewById(R.id.cb_tariff);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		InfoBody infoBody = infoBodyItems.get(position);
		// A null item leaves the recycled row showing whatever it last held.
		if (infoBody != null) {
			try {
				// The literal text "null" is shown as an empty name. A null name throws and is
				// blanked by the catch below.
				if (!infoBody.getName().equals("null"))
					viewHolder.name.setText(infoBody.getName());
				else
					viewHolder.name.setText("");
			} catch (Exception e) {
				e.printStackTrace();
				viewHolder.name.setText("");
			}
			viewHolder.checkBox.setChecked(infoBody.isChecked());

			// The listener is set on every bind to capture this position. The cast needs the
			// parent to be a ListView.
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
	 * Holds the row's views so recycled rows skip the lookups.
	 */
	static class ViewHolderItem {
		TextView name;
		CheckBox checkBox;
	}
}
