/*
 * Builds a side list of named groups, each row showing the group's name and how many devices it
 * holds. The two constructor lists are parallel: entry i of list gives the name under key "name",
 * and entry i of devicesByRoom gives that group's devices. Both must therefore have the same
 * length and order. The row at mSelect gets a colored background, and changeSelected moves it and
 * redraws.
 */
package com.belrania.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrania.app.R;
import com.belrania.app.domain.Device;

import java.util.List;
import java.util.Map;

public class LinkListviewAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	private List<Map<String, String>> list;
	private List<List<Device>> devicesByRoom;
	/**
	 * This is the highlighted row index; it starts at 0, so the first group is highlighted
	 * initially.
	 */
	private int mSelect = 0; 
	
	public LinkListviewAdapter(Context context,List<Map<String, String>> list,List<List<Device>> devicesByRoom){
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.devicesByRoom = devicesByRoom;
	}
	
	@Override
	public int getCount() {
		return list.size();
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_left_location, null);														
			viewHolder.tv_linkname = (TextView) convertView.findViewById(R.id.tv_linkname);
			viewHolder.tv_linkcount = (TextView) convertView.findViewById(R.id.tv_linkcount);
			viewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String name = list.get(position).get("name");
		// This local shadows the field list. From here on, list is the group's devices, and its
		// size is the shown count; three devices give "3".
		List<Device> list = devicesByRoom.get(position);
		if(mSelect == position){
			viewHolder.rl.setBackgroundColor(context.getResources().getColor(R.color.common_font_color_9));
		}else{
			// The transparent background is set explicitly so a recycled row loses an earlier
			// highlight.
			viewHolder.rl.setBackgroundColor(Color.TRANSPARENT);
		}
		viewHolder.tv_linkcount.setText(list.size()+"");
		// A group stored under this literal name shows the localized R.string.Default text.
		if("默认".equals(name)){
			viewHolder.tv_linkname.setText(context.getResources().getString(R.string.Default));
		}else{
			viewHolder.tv_linkname.setText(name);
		}
		return convertView;
	}
	
	/**
	 * An unchanged position skips the redraw.
	 */
	public void changeSelected(int positon){
		if(positon != mSelect){
			mSelect = positon;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 存放控件
	 */
	private static class ViewHolder {
		TextView tv_linkname;
		TextView tv_linkcount;
		RelativeLayout rl;
	}
	
}
