/*
 * Renders Device records as rows showing icon, name, type, network settings, channel names,
 * location name and on/off status, with a per-row delete button. The delete button is visible only
 * on the row at index tSelect, which changeLong sets. Tapping it opens a two-choice dialog. Either
 * choice sets the device's delete mode, sends the delete command and then a find-all-scenes
 * request through LoginActivity.client, with replies going to the constructor's handler. Location
 * names are resolved against the list held in ParseUtil.result, so that result must be loaded
 * before rows are drawn.
 */
package com.belrania.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belrania.app.R;
import com.belrania.app.activity.LoginActivity;
import com.belrania.app.domain.Channel;
import com.belrania.app.domain.Device;
import com.belrania.app.domain.Location;
import com.belrania.app.domain.Net;
import com.belrania.app.domain.Scene;
import com.belrania.app.utils.AsyncBitmapLoader;
import com.belrania.app.utils.ParseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	private Handler handler;
	/**
	 * Starts as an empty list, so a null constructor argument gives zero rows. A non-null list is
	 * kept by reference, so outside changes appear after notifyDataSetChanged.
	 */
	private List<Device> list = new ArrayList<Device>();
	AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
	/**
	 * -1 means no row shows its delete button.
	 */
	private int tSelect = -1;
	
	public DeviceAdapter(Context context,List<Device> list,Handler handler){
		this.context = context;
		inflater = LayoutInflater.from(context);
		if(list != null){
			this.list = list;
		}
		this.handler = handler;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final Device device = list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_device, null);														
			viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.iv_staus = (ImageView) convertView.findViewById(R.id.iv_staus);
			viewHolder.tv_devname = (TextView) convertView.findViewById(R.id.tv_devname);
			viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			viewHolder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
			viewHolder.tv_channel = (TextView) convertView.findViewById(R.id.tv_channel);
			viewHolder.tv_ip = (TextView) convertView.findViewById(R.id.tv_ip);
			viewHolder.tv_port = (TextView) convertView.findViewById(R.id.tv_port);
			viewHolder.tv_mask = (TextView) convertView.findViewById(R.id.tv_mask);
			viewHolder.tv_gateway = (TextView) convertView.findViewById(R.id.tv_gateway);
			viewHolder.ib_delete = (ImageButton) convertView.findViewById(R.id.ib_delete);
			viewHolder.rl_dev = (RelativeLayout) convertView.findViewById(R.id.rl_dev);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String type = device.getType();
		// The type icon is set first as a placeholder. A bitmap returned by the loader replaces
		// it.
		if("TX".equals(type)){
			viewHolder.iv_icon.setImageResource(R.drawable.iconfont_big_gray6_02);
		}else if("RX".equals(type)){
			viewHolder.iv_icon.setImageResource(R.drawable.iconfont_big_gray6_11);
		}
		// The load is keyed by device id, and a non-null return is applied at once. The callback
		// sets whatever bitmap it receives on the ImageView it receives.
		Bitmap bitmap = asyncLoader.loadBitmap(viewHolder.iv_icon, device.getId(), new AsyncBitmapLoader.ImageCallBack() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
				}
			});
		if (bitmap != null) {
			viewHolder.iv_icon.setImageBitmap(bitmap);
		} 
		viewHolder.tv_devname.setText(device.getName());
		viewHolder.tv_type.setText(new StringBuilder(context.getResources().getString(R.string.type)).append(device.getType()).toString());
		Net n = device.getNet();
		// Visibility is set on every bind, so a recycled row shows the delete button only when its
		// current position equals tSelect.
		if(tSelect==position){
			viewHolder.ib_delete.setVisibility(View.VISIBLE);
		}else{
			viewHolder.ib_delete.setVisibility(View.GONE);
		}
		// An empty port, mask or gateway blanks its field instead of showing a bare label; for
		// example, an empty port gives "" rather than "Port:".
		if(n != null){
			viewHolder.tv_ip.setText("IP:"+n.getIp());
			if(!TextUtils.isEmpty(n.getPort())){
				viewHolder.tv_port.setText("Port:"+n.getPort());
				
			}else{
				viewHolder.tv_port.setText("");
			}
			if(!TextUtils.isEmpty(n.getNetmask())){
				viewHolder.tv_mask.setText(new StringBuilder(context.getResources().getString(R.string.mask)).append(n.getNetmask()).toString());
			}else{
				viewHolder.tv_mask.setText("");
			}
			if(!TextUtils.isEmpty(n.getGateway())){
				viewHolder.tv_gateway.setText(new StringBuilder(context.getResources().getString(R.string.Gateway)).append(n.getGateway()).toString());
			}else{
				viewHolder.tv_gateway.setText("");
			}
		}else{
			viewHolder.tv_ip.setText("");
			viewHolder.tv_port.setText("");
			viewHolder.tv_mask.setText("");
			viewHolder.tv_gateway.setText("");
		}
		List<Channel> channels = device.getChannels();
		if(channels != null){
			// Each name is followed by the separator, so channels A and B build "A、B、" and the
			// last character is cut to give "A、B". An empty channel list leaves only the prefix.
			String chanStr = "";
			for (Channel c : channels) {
				chanStr = new StringBuilder(chanStr).append(c.getName()).append("、").toString();
			}
			// drop the trailing separator
			viewHolder.tv_channel.setText("通道:"+(chanStr.length() > 0 ? chanStr.substring(0,chanStr.length()-1) : ""));
		}else{
			viewHolder.tv_channel.setText("");
		}
		Location deviceLocation = device.getLocation();
		// A row whose location is missing or unknown shows no location.
		viewHolder.tv_location.setText("");
		if(deviceLocation != null){
			String id = deviceLocation.getId();
			// The device carries only a location id, so its display name comes from matching that
			// id against this shared location list.
			List<Location> locationList = ParseUtil.result.getMessage().getLocations();
			if(locationList != null){
				for (Location l : locationList) {
					String lId = l.getId();
					String name = l.getName();
					if(id.equals(lId)){
						// A location stored under this literal name is shown with the localized
						// R.string.Default text instead of its stored name.
						if("默认".equals(name)){
							viewHolder.tv_location.setText(new StringBuilder(context.getResources().getString(R.string.place)).append(context.getResources().getString(R.string.Default)).toString());
						}else{
							viewHolder.tv_location.setText(new StringBuilder(context.getResources().getString(R.string.place)).append(name).toString());
						}
					}
				}
			}
		}
		String status = device.getStatus();
		if("on".equals(status)){
			viewHolder.iv_staus.setImageResource(R.drawable.icon_zt_01);
		}else if("off".equals(status)){
			viewHolder.iv_staus.setImageResource(R.drawable.icon_zt_02);
		}else{
			viewHolder.iv_staus.setImageDrawable(null);
		}
		// This is the same element as device; this final reference is the one the delete dialog's
		// listener captures.
		final Device device1 = list.get(position);
		viewHolder.ib_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// These are the dialog's row labels, each map keyed by "key" to match the
				// SimpleAdapter mapping onto R.id.row_text.
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Map<String,String> map = new HashMap<String, String>();
				map.put("key", context.getResources().getString(R.string.Deletethescenecorresponding));
				list.add(map);
				Map<String,String> map1 = new HashMap<String, String>();
				map1.put("key", context.getResources().getString(R.string.Deletethewholescene));
				list.add(map1);
				// The dialog is shown first, and its content view is set last, once the list and
				// buttons in the inflated layout are wired.
				final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.show();
				View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
				ListView listview = (ListView) inflate.findViewById(R.id.dialog_listview);
				ImageButton ib_quxiao = (ImageButton) inflate.findViewById(R.id.ib_quxiao);
				ib_quxiao.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				Button dialog_btn = (Button) inflate.findViewById(R.id.dialog_btn);
				dialog_btn.setVisibility(View.GONE);
				TextView dialog_title = (TextView) inflate.findViewById(R.id.dialog_title);
				dialog_title.setText("选择删除方式");
				listview.setAdapter(new SimpleAdapter(context, list, R.layout.common_row, new String[]{"key"}, new int[]{R.id.row_text}));
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Row 0 deletes with Device.DELET_WITH_LINK and row 1 with
						// Device.DELET_WITH_SCENE. Both then send a new find-all-scenes request
						// through the same client and handler.
						switch (position) {
						case 0:
							device1.setDeleteMode(Device.DELET_WITH_LINK);
							LoginActivity.client.sendMessage(handler, device1.getDeviceDelete());
							LoginActivity.client.sendMessage(handler, new Scene().getFindSceneAll());
							break;
						case 1:
							device1.setDeleteMode(Device.DELET_WITH_SCENE);
							LoginActivity.client.sendMessage(handler, device1.getDeviceDelete());
							LoginActivity.client.sendMessage(handler, new Scene().getFindSceneAll());
							break;

						default:
							break;
						}
						// The dialog is dismissed on any tap, including positions outside the two
						// cases.
						alertDialog.dismiss();
					}

				});
				alertDialog.setContentView(inflate);
			}
		});
		return convertView;
	}

	/**
	 * Pass -1 to hide every delete button; an unchanged index skips the redraw.
	 */
	public void changeLong(int positon){
		if(positon != tSelect){
			tSelect = positon;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 存放控件
	 */
	private static class ViewHolder {
		ImageView iv_icon;
		ImageView iv_staus;
		TextView tv_devname;
		TextView tv_type;
		TextView tv_location;
		TextView tv_channel;
		TextView tv_ip;
		TextView tv_port;
		TextView tv_mask;
		TextView tv_gateway;
		ImageButton ib_delete;
		RelativeLayout rl_dev;
	}
}
