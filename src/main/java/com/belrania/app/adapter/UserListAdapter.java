/*
 * Lists users with an avatar, a name and a localized group label, and lets one row at a time
 * reveal a delete button. changeLong stores the row position in tSelect and redraws, and getView
 * shows the button only on that row. Tapping the button sends the user's delete message through
 * LoginActivity.client with this adapter's handler.
 */
package com.belrania.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrania.app.R;
import com.belrania.app.activity.LoginActivity;
import com.belrania.app.domain.Result;
import com.belrania.app.domain.User;
import com.belrania.app.utils.AsyncBitmapLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserListAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	/** 用户列表 */
	private List<User> users;
	private Handler handler;
	private Result result;
	/** 上下文 */
	private Context context;
	private AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
	/**
	 * Position whose delete button is visible; -1 means none.
	 */
	private int tSelect = -1;
	private Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

	/**
	 * 构造器
	 * 
	 * @param context
	 *            上下文对象
	 */
	public UserListAdapter(Context context, List<User> users, Handler handler) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.users = users;
		this.handler = handler;
	}

	public Map<Integer, Boolean> getMap() {
		return map;
	}

	public void setMap(Map<Integer, Boolean> map) {
		this.map = map;
	}

	@Override
	public int getCount() {
		// A null user list yields zero rows rather than an error.
		return (users == null) ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_user, null);
			holder = new ViewHolder();
			holder.ig_user = (ImageView) convertView.findViewById(R.id.ig_user);
			holder.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.tv_usergroup = (TextView) convertView
					.findViewById(R.id.tv_usergroup);
			holder.item_right_txt = (ImageButton) convertView
					.findViewById(R.id.item_right_txt);
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		User user = users.get(position);

		// The callback sets the arriving bitmap on the holder's image view. When the immediate
		// result is null, the default iconfont_big04 avatar is shown in the meantime.
		final Bitmap bitmap = asyncLoader.loadBitmap(holder.ig_user,
				user.getId(), new AsyncBitmapLoader.ImageCallBack() {

					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						holder.ig_user.setImageBitmap(bitmap);

					}
				});

		if (bitmap == null) {
			holder.ig_user.setImageResource(R.drawable.iconfont_big04);
		}else{
			holder.ig_user.setImageBitmap(bitmap);
		}

		if (user != null) {
			String group = user.getGroup();
			// Maps the group codes admins, operators and views to string resources; any other
			// value blanks the label.
			if ("admins".equals(group)) {
				holder.tv_usergroup.setText(context.getResources().getString(
						R.string.admin));
			} else if ("operators".equals(group)) {
				holder.tv_usergroup.setText(context.getResources().getString(
						R.string.operators));
			} else if ("views".equals(group)) {
				holder.tv_usergroup.setText(context.getResources().getString(
						R.string.viewers));
			} else {
				holder.tv_usergroup.setText("");
			}

			holder.tv_username.setText(user.getName());

		}

		// Only the row chosen by changeLong shows the button; GONE also removes it from the layout
		// on all other rows.
		if (tSelect == position) {
			holder.item_right_txt.setVisibility(View.VISIBLE);
		} else {
			holder.item_right_txt.setVisibility(View.GONE);
		}

		// The user is captured on each bind, so a recycled button's listener always refers to the
		// row it was last bound to.
		final User deleteUser = (User) getItem(position);
		holder.item_right_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String userDelete = deleteUser.getUserDelete();
				LoginActivity.client.sendMessage(handler, userDelete);
			}
		});
		return convertView;
	}

	/**
	 * Moves the delete button to a new row and redraws only on a change; passing -1 hides it on
	 * every row.
	 */
	public void changeLong(int positon) {
		if (positon != tSelect) {
			tSelect = positon;
			notifyDataSetChanged();
		}
	}

	/**
	 * 列表适配器内容类
	 */
	public class ViewHolder {
		ImageView ig_user;
		TextView tv_username;
		TextView tv_usergroup;
		ImageButton item_right_txt;
		RelativeLayout rl;
	}

}
