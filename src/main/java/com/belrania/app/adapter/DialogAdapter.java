/*
 * Lists locations in the location dialogs, one map each with the keys "id" and "name"; the name
 * "默认" shows as R.string.Default. getItem returns the map itself. In a multiple-choice list the
 * ListView marks the chosen rows activated, and the row's background shows it.
 */
package com.belrania.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrania.app.R;

import java.util.List;
import java.util.Map;

public class DialogAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<Map<String, String>> list;

	public DialogAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_dialog, null);
		}
		TextView tv_item = (TextView) convertView.findViewById(R.id.tv_item);
		String name = list.get(position).get("name");
		if ("默认".equals(name)) {
			tv_item.setText(context.getResources().getString(R.string.Default));
		} else {
			tv_item.setText(name);
		}
		return convertView;
	}
}
