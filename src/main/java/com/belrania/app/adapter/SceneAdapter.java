/*
 * Lists the scenes by name, one map each with the keys "id" and "name"; the caller refills the
 * list in place. changeSelected highlights the scene on show, and changeLong reveals the delete
 * button on one row. Delete sends scene_delete and then asks for the scene list again, both
 * through the caller's handler, which redraws the list on that reply.
 */
package com.belrania.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrania.app.R;
import com.belrania.app.activity.LoginActivity;
import com.belrania.app.domain.Scene;

import java.util.List;
import java.util.Map;

public class SceneAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<Map<String, String>> scenes;
	private Handler handler;
	/** Highlighted row; -1 means none. */
	private int mSelect = -1;
	/** Row whose delete button is visible; -1 means none. */
	private int tSelect = -1;

	public SceneAdapter(Context context, List<Map<String, String>> scenes, Handler handler) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.scenes = scenes;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return scenes.size();
	}

	@Override
	public Object getItem(int position) {
		return scenes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.scene_item, null);
			viewHolder.tv_item3 = (TextView) convertView.findViewById(R.id.tv_item3);
			viewHolder.ib_delete = (ImageButton) convertView.findViewById(R.id.ib_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Map<String, String> scene = scenes.get(position);
		viewHolder.tv_item3.setText(scene.get("name"));
		if (mSelect == position) {
			convertView.setBackgroundResource(R.color.common_font_color_1);
			viewHolder.tv_item3.setTextColor(context.getResources().getColor(R.color.common_font_color_3));
		} else {
			convertView.setBackgroundResource(R.color.common_font_color_3);
			viewHolder.tv_item3.setTextColor(context.getResources().getColor(R.color.common_font_color_6));
		}
		viewHolder.ib_delete.setVisibility(tSelect == position ? View.VISIBLE : View.GONE);
		viewHolder.ib_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tSelect = -1;
				LoginActivity.client.sendMessage(handler,
						new Scene(scene.get("id"), scene.get("name")).getSceneDelete());
				LoginActivity.client.sendMessage(handler, new Scene().getFindSceneAll());
			}
		});
		return convertView;
	}

	public void changeSelected(int positon) {
		if (positon != mSelect) {
			mSelect = positon;
			notifyDataSetChanged();
		}
	}

	public void changeLong(int positon) {
		if (positon != tSelect) {
			tSelect = positon;
			notifyDataSetChanged();
		}
	}

	private static class ViewHolder {
		TextView tv_item3;
		ImageButton ib_delete;
	}
}
