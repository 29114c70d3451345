/*
 * Feeds a two-row settings menu to a list view. Each row gets a fixed icon and label chosen by its
 * position. The row whose position equals mSelect is drawn with inverted background and text
 * colors. Callers move the highlight with changeSelected, which redraws the visible rows.
 */
package com.belrania.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrania.app.R;

public class Configadapter extends BaseAdapter{
	private LayoutInflater inflater;
	/**
	 * Only its length and entries are used: the length sets the row count and the entries are
	 * returned by getItem, but the values are never drawn.
	 */
	private int[] count;
	/**
	 * Index of the highlighted row; it starts at 0, so the first row is highlighted before any
	 * selection is made.
	 */
	private int mSelect = 0; 
	private Context context;
	public Configadapter(Context context,int[] count){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.count = count;
	}
	
	@Override
	public int getCount() {
		return count.length;
	}

	@Override
	public Object getItem(int position) {
		return count[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_config, null);														
			viewHolder.iv_item1 = (ImageView) convertView.findViewById(R.id.iv_item1);
			viewHolder.rl_listview = (RelativeLayout) convertView.findViewById(R.id.rl_listview);
			viewHolder.tv_item2 = (TextView) convertView.findViewById(R.id.tv_item2);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(position == 0){
			viewHolder.iv_item1.setImageResource(R.drawable.iconfont_gray_051);
			viewHolder.tv_item2.setText(context.getResources().getString(R.string.ServerSettings));
		}else if(position == 1){
			viewHolder.iv_item1.setImageResource(R.drawable.iconfont_gray_05);
			viewHolder.tv_item2.setText(context.getResources().getString(R.string.Softwareversion));
		}
		// Both branches set the background and the text color, so a recycled row never keeps the
		// highlight of the position it last showed.
		if(mSelect == position){
			viewHolder.rl_listview.setBackgroundResource(R.color.common_font_color_1);
			viewHolder.tv_item2.setTextColor(context.getResources().getColor(R.color.common_font_color_3));
		}else{
			viewHolder.rl_listview.setBackgroundResource(R.color.common_font_color_3);
			viewHolder.tv_item2.setTextColor(context.getResources().getColor(R.color.common_font_color_6));
		}
		return convertView;
	}
	
	public void changeSelected(int positon){
		// An unchanged position skips the redraw; calling with 1 while 1 is already selected does
		// nothing.
		if(positon != mSelect){
			mSelect = positon;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 存放控件
	 */
	private static class ViewHolder {
		ImageView iv_item1;
		RelativeLayout rl_listview;
		TextView tv_item2;
	}
}
