/*
 * Lists the user groups in the group dialog, one string resource a row; the caller maps the
 * tapped position to the group.
 */
package com.belrania.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrania.app.R;

public class UserGroupAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private int[] groups;

	public UserGroupAdapter(Context context, int[] groups) {
		inflater = LayoutInflater.from(context);
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups.length;
	}

	@Override
	public Object getItem(int position) {
		return groups[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.common_row, null);
		}
		((TextView) convertView.findViewById(R.id.row_text)).setText(groups[position]);
		return convertView;
	}
}
