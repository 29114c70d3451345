/*
 * Supplies a pinned-header sectioned list of devices, with headers taken from the "name" value of
 * each location map and rows from the matching inner device list. TX rows show their link count,
 * and RX rows show the name of their connected source device. Two separate selections drive
 * drawing: changeSelectedSection picks the section whose rows get the highlight background, and
 * changeSelected picks one row (section plus position) that is drawn blue when it is a TX device.
 * Both redraw through notifyDataSetChanged only on a real change.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;
import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class TestSectionedAdapter extends SectionedBaseAdapter {
	private LayoutInflater inflater;
	/** 场景名称信息 */
	private List<Map<String, String>> list;
	private List<List<Device>> listdev;
	private String userType;
	/**
	 * Section-keyed maps of position-to-flag, held for callers through getSelects and setSelects.
	 */
	private Map<Integer, Map<Integer, Boolean>> selects = new HashMap<Integer, Map<Integer, Boolean>>();
	private List<String> destid = new ArrayList<String>();
	private Handler handler;

	/** 上下文 */
	private Context context;
	private int mSelect = -1;
	private String[][] rightStr;
	AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
	private PinnedHeaderListView mListView;

	/**
	 * 构造器
	 * 
	 * @param context
	 *            上下文对象
	 */
	public TestSectionedAdapter(Context context,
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

	public void setSelects(Map<Integer, Map<Integer, Boolean>> selects) {
		this.selects = selects;
	}

	public Map<Integer, Map<Integer, Boolean>> getSelects() {
		return selects;
	}

	@Override
	public Object getItem(int section, int position) {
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

	@Override
	public int getCountForSection(int section) {
		// Returns zero rows for every section when listdev is empty. Otherwise listdev must have
		// an entry for the requested section.
		return (listdev.size() == 0) ? 0 : listdev.get(section).size();
	}

	/**
	 * Builds one device row, reusing the ViewHolder tagged on a recycled convertView. It then
	 * fills text by device type, sets the section background and the selected-row style, and last
	 * applies any loaded bitmap.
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
			viewHolder.right = convertView.findViewById(R.id.right);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		List<Device> device = listdev.get(section);

		String type = device.get(position).getType();

		String name = device.get(position).getName();
		try {
			name = new String(name.getBytes("utf-8"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		viewHolder.tv_tname.setText(name);
		if ("TX".equals(type)) {
			// A TX row shows its link count as text only when it is non-zero; with 0 the text view
			// is hidden but keeps its space.
			int linkNumb = device.get(position).getLinkNumb();
			if (linkNumb == 0) {
				viewHolder.tv_srcname.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.tv_srcname.setVisibility(View.VISIBLE);
				viewHolder.tv_srcname.setText(linkNumb + "");
				System.out.println(linkNumb);
			}
		} else if ("RX".equals(type)) {
			viewHolder.iv_devname.setImageResource(R.drawable.iconfont_big_gray6_11);
			Device srcDevice = device.get(position).getSrcDevice();
			// An RX row shows a fixed label followed by the source device's name, or hides the
			// text when no source device is set.
			if (srcDevice != null) {
				viewHolder.tv_srcname.setVisibility(View.VISIBLE);
				viewHolder.tv_srcname.setText("已连接的编码器:" + srcDevice.getName());
			}else{
				viewHolder.tv_srcname.setVisibility(View.INVISIBLE);
			}

			int size = destid.size();

		}
		// rSelect starts at 0, so the first section carries the highlight background until
		// changeSelectedSection picks another.
		if (rSelect == section) {

			viewHolder.rl_item.setBackgroundColor(context.getResources()
					.getColor(R.color.common_font_color_9));
		} else {
			viewHolder.rl_item.setBackgroundColor(context.getResources()
					.getColor(R.color.common_font_color_3));
		}
		// Only the row at (tSelect, mSelect) can take the blue style, and only if it is TX.
		// tSelect starts at -1, so no row matches before changeSelected is called. For example,
		// after changeSelected(2, 4) the TX row at section 2, position 4 turns blue, and every
		// other row gets the gray icon, gray frame and common_font_color_6 text.
		if ((mSelect == position) && (tSelect == section)) {
			if ("TX".equals(type)) {
				viewHolder.iv_devname.setImageResource(R.drawable.iconfont_big_blue_01);
				viewHolder.iv_devname
						.setBackgroundResource(R.drawable.scene_imageview2);
				viewHolder.tv_tname.setTextColor(context.getResources()
						.getColor(R.color.common_font_color_1));
			}
		} else {
			viewHolder.iv_devname.setImageResource(R.drawable.iconfont_big_gray6_02);
			viewHolder.tv_tname.setTextColor(context.getResources().getColor(
					R.color.common_font_color_6));
			viewHolder.iv_devname
					.setBackgroundResource(R.drawable.scene_imageview);
		}

		// The bitmap keyed by the device id is applied last, so when one is available it replaces
		// whichever icon the type and selection logic chose.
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
		View right;
	}

	/**
	 * Reuses the recycled header when one is given, else inflates item_header. The literal 默认 as a
	 * section name is shown as the R.string.Default resource.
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
		String name = list.get(section).get("name");
		if ("默认".equals(name)) {
			((TextView) header.findViewById(R.id.textItem)).setText(context
					.getResources().getString(R.string.Default));
		} else {
			((TextView) header.findViewById(R.id.textItem)).setText(name);
		}
		return header;
	}

	/**
	 * Records the chosen row and redraws when either the section or the position differs. Passing
	 * section -1 clears the choice, since no row lies in section -1.
	 */
	public void changeSelected(int section, int positon) {
		if (positon != mSelect || section != tSelect) {
			mSelect = positon;
			tSelect = section;
			notifyDataSetChanged();
		}
	}

	private int tSelect = -1;
	private int rSelect = 0;

	/**
	 * Moves the highlighted section independently of the chosen row; repeating the current section
	 * does nothing.
	 */
	public void changeSelectedSection(int section) {

		if (section != rSelect) {
			rSelect = section;
			notifyDataSetChanged();
		}
	}

}
