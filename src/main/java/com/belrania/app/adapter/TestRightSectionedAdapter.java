/*
 * Supplies a pinned-header sectioned list of devices. Each section header takes its title from the
 * "name" value of one location map, and the rows under it come from the matching inner device list.
 * RX rows are styled by three pieces of state held here: the highlighted section (tSelect, moved
 * by changeSelected), the per-section selection maps in selects, and the destid id list, whose
 * matches win over selection. getSelectDevices reads the same selects maps back into Device
 * objects. Callers replace selects or destid through the setters, which do not redraw by
 * themselves.
 */
package com.belrania.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrania.app.R;
import com.belrania.app.domain.Device;
import com.belrania.app.utils.AsyncBitmapLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class TestRightSectionedAdapter extends SectionedBaseAdapter {
	private LayoutInflater inflater;
	/** 场景名称信息 */
	private List<Map<String, String>> list;
	/**
	 * One inner list per section, in the same order as list; getItem, getCountForSection and
	 * getItemView index it by section, then by position.
	 */
	private List<List<Device>> listdev;
	private String userType;
	/**
	 * Selection state per section: index i holds a position-to-flag map for section i, or null
	 * when nothing in that section is chosen. Once this list is non-empty, getItemView looks up an
	 * entry for every section it draws.
	 */
	private List<Map<Integer, Boolean>> selects = new ArrayList<Map<Integer, Boolean>>();
	/**
	 * Device ids drawn in the green style; in getItemView a match overrides the blue selected
	 * style.
	 */
	private List<String> destid = new ArrayList<String>();
	private Handler handler;

	/** 上下文 */
	private Context context;
	private int mSelect = -1;
	private String[][] rightStr;
	AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();

	/**
	 * 构造器
	 * 
	 * @param context
	 *            上下文对象
	 */
	public TestRightSectionedAdapter(Context context,
			List<Map<String, String>> roomList, List<List<Device>> listdev,
			String userType, Handler handler) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = roomList;
		this.listdev = listdev;
		this.userType = userType;
		this.handler = handler;
	}

	public List<String> getDestid() {
		return destid;
	}

	public void setDestid(List<String> destid) {
		this.destid = destid;
	}

	public void setSelects(List<Map<Integer, Boolean>> selects) {
		this.selects = selects;
	}

	public List<Map<Integer, Boolean>> getSelects() {
		return selects;
	}

	@Override
	public Device getItem(int section, int position) {
		return listdev.get(section).get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		return position;
	}

	@Override
	public int getSectionCount() {
		return list.size();
	}

	/**
	 * Collects the devices flagged true by looking up listdev.get(i).get(key) for every key in
	 * section i's map. With selects = [{0:true, 2:false}, null, {1:true}], the result is device 0
	 * of section 0 followed by device 1 of section 2. Returns an empty list when selects is null.
	 */
	public List<Device> getSelectDevices() {
		List<Device> selDevices = new ArrayList<Device>();
		if (this.selects != null) {
			for (int i = 0; i < selects.size(); i++) {
				Map<Integer, Boolean> sectionSelects = selects.get(i);
				if (sectionSelects != null) {					
					for (Integer index : sectionSelects.keySet()) {
						Boolean chosen = sectionSelects.get(index);
						if (chosen) {
							selDevices.add(listdev.get(i).get(index));
						}
					}
				}
			}
		}

		return selDevices;
	}

	@Override
	public int getCountForSection(int section) {
		// An empty listdev means zero rows for every section, even though getSectionCount counts
		// list and may report sections. Otherwise listdev needs an entry for each section asked
		// about.
		return (listdev.size() == 0) ? 0 : listdev.get(section).size();
	}

	/**
	 * Builds one device row, reusing the ViewHolder tagged on a recycled convertView. The left
	 * marker is hidden and the name is set on every row. Icon, colours, source-device text and
	 * background change only for RX rows.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_sceneleftlitview, null);
			viewHolder.iv_devname = (ImageView) convertView
					.findViewById(R.id.iv_devname);
			viewHolder.tv_tname = (TextView) convertView
					.findViewById(R.id.tv_tname);
			viewHolder.tv_srcname = (TextView) convertView
					.findViewById(R.id.tv_srcname);
			viewHolder.rl_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_item);
			viewHolder.left = convertView.findViewById(R.id.left);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.left.setVisibility(View.INVISIBLE);

		List<Device> device = listdev.get(section);		
		String type = device.get(position).getType();
		String name = device.get(position).getName();
		// Round-trips the name through UTF-8 bytes. Every Java platform supports UTF-8, so the
		// catch is not expected to run.
		try {
			name = new String(name.getBytes("utf-8"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		viewHolder.tv_tname.setText(name);

		boolean selected = false;
		// Without any selection data, or without an entry for the row, a row counts as unselected.
		if (selects != null && selects.size() > 0) {
			Map<Integer, Boolean> map = selects.get(section);
			if (map != null) {
				selected = Boolean.TRUE.equals(map.get(position));
			}
		}

		if ("RX".equals(type)) {
			viewHolder.iv_devname.setImageResource(R.drawable.iconfont_big_gray6_11);
			viewHolder.iv_devname
					.setBackgroundResource(R.drawable.scene_imageview);
			viewHolder.tv_tname.setTextColor(context.getResources().getColor(
					R.color.common_font_color_6));
			Device srcDevice = device.get(position).getSrcDevice();
			if (srcDevice != null) {
				viewHolder.tv_srcname.setVisibility(View.VISIBLE);
				viewHolder.tv_srcname.setText(srcDevice.getName());
			}else{
				viewHolder.tv_srcname.setVisibility(View.INVISIBLE);
			}
			// The section picked through changeSelected gets common_font_color_9 as its background
			// and every other section gets common_font_color_3. tSelect starts at 0, so the first
			// section is highlighted before any call.
			if (tSelect == section) {
				viewHolder.rl_item.setBackgroundColor(context.getResources()
						.getColor(R.color.common_font_color_9));
			} else {
				viewHolder.rl_item.setBackgroundColor(context.getResources()
						.getColor(R.color.common_font_color_3));
			}
			// Selected rows switch to the blue icon and frame; unselected ones are reset to gray,
			// so a recycled view does not keep the previous row's style.
			if (selected) {
				viewHolder.iv_devname.setImageResource(R.drawable.iconfont_big_blue_11);
				viewHolder.iv_devname
						.setBackgroundResource(R.drawable.scene_imageview2);
				viewHolder.tv_tname.setTextColor(context.getResources()
						.getColor(R.color.common_font_color_1));
			} else {
				viewHolder.iv_devname.setImageResource(R.drawable.iconfont_big_gray6_11);
				viewHolder.iv_devname
						.setBackgroundResource(R.drawable.scene_imageview);
				viewHolder.tv_tname.setTextColor(context.getResources()
						.getColor(R.color.common_font_color_6));
			}

			// When destid is set, any id equal to this device's id repaints the row green after
			// the selection styling above, so a device that is both selected and in destid ends up
			// green. Without a destid list, the selection styling is applied again.
			if (destid != null) {
				for (int i = 0; i < destid.size(); i++) {
					String id = destid.get(i);
					if (device.get(position).getId().equals(id)) {
						viewHolder.iv_devname.setImageResource(R.drawable.iconfont_big_green_11);
						viewHolder.iv_devname
								.setBackgroundResource(R.drawable.scene_imageview3);
						viewHolder.tv_tname.setTextColor(context.getResources()
								.getColor(R.color.common_font_color_2));
					}
				}
			} else {
				if (selected) {
					viewHolder.iv_devname.setImageResource(R.drawable.iconfont_big_blue_11);
					viewHolder.iv_devname
							.setBackgroundResource(R.drawable.scene_imageview2);
					viewHolder.tv_tname.setTextColor(context.getResources()
							.getColor(R.color.common_font_color_1));
				} else {
					viewHolder.iv_devname.setImageResource(R.drawable.iconfont_big_gray6_11);
					viewHolder.iv_devname
							.setBackgroundResource(R.drawable.scene_imageview);
					viewHolder.tv_tname.setTextColor(context.getResources()
							.getColor(R.color.common_font_color_6));
				}
			}

		}

		// A bitmap keyed by the device id replaces the icon for every row type, after the RX
		// styling. A non-null return is set at once, and the callback sets whatever bitmap it is
		// handed on the view it is given.
		final Bitmap bitmap = asyncLoader.loadBitmap(viewHolder.iv_devname,
				device.get(position).getId(), new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				});
		if (bitmap != null) {
			viewHolder.iv_devname.setImageBitmap(bitmap);
		}

		return convertView;
	}

	/**
	 * 列表适配器内容类
	 */
	private static class ViewHolder {
		ImageView iv_devname;
		TextView tv_tname;
		TextView tv_srcname;
		RelativeLayout rl_item;
		View left;
	}

	/**
	 * Reuses the recycled header when one is given, else inflates item_header. The title is the
	 * section map's "name" value, except that the literal 默认 shows the R.string.Default resource
	 * instead.
	 */
	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		RelativeLayout header;
		if (convertView == null) {
			LayoutInflater layoutinflater = (LayoutInflater) parent
					.getContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			header = (RelativeLayout) layoutinflater.inflate(
					R.layout.item_header, null);
		} else {
			header = (RelativeLayout) convertView;
		}
		header.setClickable(false);
		String string = list.get(section).get("name");
		if ("默认".equals(string)) {
			((TextView) header.findViewById(R.id.textItem)).setText(context
					.getResources().getString(R.string.Default));
		} else {
			((TextView) header.findViewById(R.id.textItem)).setText(string);
		}
		return header;
	}

	private int tSelect = 0;

	public void clearBak() {
	}

	/**
	 * Moves the highlighted section and redraws only when the section actually changes, so
	 * repeating the current one triggers no refresh.
	 */
	public void changeSelected(int section) {
		if (section != tSelect) {
			tSelect = section;
			notifyDataSetChanged();
		}
	}

}
