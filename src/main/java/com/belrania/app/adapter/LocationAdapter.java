/*
 * Lists Location entries by name and, on the one row at index tSelect, reveals delete and rename
 * buttons. Delete sends a location-delete command through LoginActivity.client at once. Rename
 * opens an input dialog prefilled with the current name, and a location-update command is sent
 * once a non-blank name is confirmed. Replies go to the handler given to the constructor. Backing
 * out of or cancelling the rename dialog calls changeLong(-1), so no row keeps its buttons
 * showing.
 */
package com.belrania.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrania.app.R;
import com.belrania.app.activity.LoginActivity;
import com.belrania.app.domain.Location;
import com.belrania.app.domain.Result;
import com.belrania.app.utils.UIUtils;

import java.util.List;

public class LocationAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<Location> locations;
	private Handler handler;
	/**
	 * -1 means no row shows its buttons.
	 */
	private int tSelect = -1;
	private Result result;
	
	public LocationAdapter(Context context, List<Location> locations, Handler handler) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.locations = locations;
		this.handler= handler;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no row is requested. getView and getItem read the list
		// directly and are only reached when it is non-null.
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_location, null);
			viewHolder.im_location = (ImageButton) convertView.findViewById(R.id.im_location);
			viewHolder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
			viewHolder.im_update = (ImageButton) convertView.findViewById(R.id.im_update);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String name = locations.get(position).getName();
		if("默认".equals(name)){
			viewHolder.tv_location.setText(context.getResources().getString(R.string.Default));
		}else{
			viewHolder.tv_location.setText(name);
		}
		// Captured by the listeners below, which are reassigned on every bind, so a recycled row's
		// buttons act on its current location.
		final Location l = locations.get(position);
		if(tSelect==position){
			viewHolder.im_location.setVisibility(View.VISIBLE);
			viewHolder.im_update.setVisibility(View.VISIBLE);
		}else{
			viewHolder.im_location.setVisibility(View.GONE);
			viewHolder.im_update.setVisibility(View.GONE);
		}
		viewHolder.im_location.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String locationId = l.getId();
				String locationName = l.getName();
				// Only the id and name are copied into the Location that builds the delete
				// command.
				Location location = new Location(locationId, locationName);
				LoginActivity.client.sendMessage(handler, location.getLocationDelete());
			}
		});
		final ViewHolder holder1 = viewHolder;
		viewHolder.im_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String locationId = l.getId();
				String locationName = l.getName();
				// The buttons are hidden on this holder directly while tSelect stays unchanged, so
				// any redraw before changeLong(-1) shows them again.
				holder1.im_location.setVisibility(View.GONE);
				holder1.im_update.setVisibility(View.GONE);
				final AlertDialog dialog = new AlertDialog.Builder(context).create();
				dialog.show();
				// Clearing these flags lets the dialog's EditText take focus and bring up the soft
				// keyboard, which SOFT_INPUT_STATE_VISIBLE asks to show.
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				// The layout is set on the window after show(), so the view lookups below must
				// come after this line.
				dialog.getWindow().setContentView(R.layout.dialog_queren);
				final Button dialog_btn = (Button) dialog.getWindow().findViewById(R.id.dialog_btn);
				final EditText tv_mes = (EditText) dialog.getWindow().findViewById(R.id.tv_mes);
				TextView dialog_name = (TextView) dialog.getWindow().findViewById(R.id.dialog_name);
				dialog_name.setText(context.getResources().getString(R.string.Modifylocation));
				tv_mes.setText(locationName);
				tv_mes.requestFocus();
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Returning false leaves the back key unhandled, so the dialog still
						// closes as usual after the selection is cleared.
						if(keyCode==KeyEvent.KEYCODE_BACK){
							changeLong(-1);
						}
						return false;
					}
				});
				dialog.getWindow().findViewById(R.id.ib_quxiao).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						changeLong(-1);
						dialog.dismiss();
					}
				});
				dialog_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Input is trimmed before the check, so a name of only spaces is rejected
						// with a toast and the dialog stays open; "  Hall " is sent as "Hall".
						String locationName = tv_mes.getText().toString().trim();
						if(TextUtils.isEmpty(locationName)){
							UIUtils.toast(context, context.getResources().getString(R.string.Locationnamecannotempty));
						}else{
							Location location = new Location(locationId, locationName);
							LoginActivity.client.sendMessage(handler, location.getLocationUpdate());
							// Only the valid-name path closes the dialog, and it leaves tSelect as
							// it is.
							dialog.dismiss();
						}
					}
				});
			}
		});
		return convertView;
	}
	
	/**
	 * -1 hides the buttons on every row; an unchanged index skips the redraw.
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
		ImageButton im_location;
		TextView tv_location;
		ImageButton im_update;
	}
}
