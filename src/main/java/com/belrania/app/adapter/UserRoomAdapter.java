/*
 * Shows the locations a user may control. The cell at tSelect, set by changeLong, shows a remove
 * button, which takes the location out of the caller's own list, the one later sent with the user.
 */
package com.belrania.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrania.app.R;
import com.belrania.app.domain.Location;

import java.util.List;

public class UserRoomAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<Location> locations;
	/**
	 * Position whose remove button is visible; -1 means none.
	 */
	private int tSelect = -1;

	public UserRoomAdapter(Context context, List<Location> locations) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.locations = locations;
	}

	@Override
	public int getCount() {
		return locations == null ? 0 : locations.size();
	}

	@Override
	public Object getItem(int position) {
		return locations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_userlocation, null);
			viewHolder.et_userloca = (TextView) convertView.findViewById(R.id.et_userloca);
			viewHolder.ib_location = (ImageButton) convertView.findViewById(R.id.ib_location);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String name = locations.get(position).getName();
		if ("默认".equals(name)) {
			viewHolder.et_userloca.setText(context.getResources().getString(R.string.Default));
		} else {
			viewHolder.et_userloca.setText(name);
		}
		viewHolder.ib_location.setVisibility(tSelect == position ? View.VISIBLE : View.GONE);
		viewHolder.ib_location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				locations.remove(position);
				tSelect = -1;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Moves the remove button to a new cell and redraws only on a change; -1 hides it.
	 */
	public void changeLong(int positon) {
		if (positon != tSelect) {
			tSelect = positon;
			notifyDataSetChanged();
		}
	}

	private static class ViewHolder {
		TextView et_userloca;
		ImageButton ib_location;
	}
}
