/*
 * Feeds the home grid: entry p shows icon[p] above the label text[p]; the screen handles taps.
 */
package com.belrania.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrania.app.R;

/**
 * Both arrays are read by grid position, and text must be at least as long as icon, since getCount
 * uses only icon's length; text holds string resource ids, which setText resolves.
 */
public class MainAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private int[] icon;
	private int[] text;

	public MainAdapter(Context context, int[] icon, int[] text) {
		inflater = LayoutInflater.from(context);
		this.icon = icon;
		this.text = text;
	}

	@Override
	public int getCount() {
		return icon.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the label's resource id boxed as an Integer, not the label text.
		return text[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row stores its two child views in a ViewHolder tag; a recycled row reads them back
		// from the tag and skips findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_main, null);
			viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.iv_icon.setImageResource(icon[position]);
		viewHolder.tv_text.setText(text[position]);
		return convertView;
	}

	private static class ViewHolder {
		ImageView iv_icon;
		TextView tv_text;
	}
}
