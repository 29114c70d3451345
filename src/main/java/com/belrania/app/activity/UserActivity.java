/*
 * Shows the user list screen and lets the signed-in user move to other management screens. On
 * every resume, initView binds the views, reads the current user's name and group from
 * ParseUtil.result and sends a query built by getUserAll through LoginActivity.client. The reply
 * arrives on the shared handler, which sorts the users and installs a new UserListAdapter in the
 * grid. The same handler is passed to the adapter, so its replies come back here too. The group
 * read in initView decides which menu actions and buttons are offered.
 */
package com.belrania.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrania.app.BaseHandler;
import com.belrania.app.Constant.MethodInt;
import com.belrania.app.MyAppLication;
import com.belrania.app.R;
import com.belrania.app.adapter.UserListAdapter;
import com.belrania.app.domain.Result;
import com.belrania.app.domain.User;
import com.belrania.app.utils.DensityUtil;
import com.belrania.app.utils.ParseUtil;
import com.belrania.app.utils.PinyinUtil;
import com.belrania.app.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserActivity extends BaseActivity implements View.OnClickListener {
	private TextView iv_back;
	private TextView tv_name;
	private TextView title_name;
	private TextView title_name5;
	
	private GridView gv_user;
	private ImageButton ib_add;
	private ImageButton ib_tools;
	private ImageButton tool_menu;
	private UserListAdapter userListAdapter;
	/**
	 * Both default to empty and are only filled when ParseUtil.result holds a user; with no user,
	 * userType stays empty, so the add button stays visible while the admin-only menu entries
	 * still refuse.
	 */
	String username="";
	String userType="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		//添加到Activity容器中  
        MyAppLication.getInstance().addActivity(this);
	}
	@Override
	protected void onDestroy() {
		alive = false;
		System.gc();
		super.onDestroy();
	}
	/**
	 * Runs from onResume, so views and listeners are bound again and a fresh list query goes out
	 * each time the screen returns, for example after UserAddActivity or UserEditActivity closes.
	 */
	private void initView() {
		iv_back = (TextView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		gv_user = (GridView) findViewById(R.id.gv_user);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.UserManagement));
		tv_name = (TextView) findViewById(R.id.tv_name);
		title_name5 = (TextView) findViewById(R.id.title_name5);
		title_name5.setVisibility(View.INVISIBLE);
		tv_name.setText(getResources().getString(R.string.Listofusers));
		OnGridViewItemClick itemClick = new OnGridViewItemClick();
		gv_user.setOnItemClickListener(itemClick);
		gv_user.setOnItemLongClickListener(new OnGridViewItemLongClick());
		
		ib_add = (ImageButton) findViewById(R.id.ib_add);
		
		ib_tools = (ImageButton) findViewById(R.id.ib_tools);
		ib_tools.setVisibility(View.INVISIBLE);
		tool_menu = (ImageButton) findViewById(R.id.tool_menu);
		tool_menu.setOnClickListener(this);
		ib_add.setOnClickListener(this);
		
		// Only the request text is built here; the result comes back asynchronously as a message
		// with what 10.
		String queueInfo = new User().getUserAll();
		User user = ParseUtil.result.getMessage().getUser();
		if(user != null){
			username = user.getName();
			userType = user.getGroup();
		}
		// Only the operators and views groups lose the add button; any other value, including an
		// empty group, keeps it.
		if("operators".equals(userType)||"views".equals(userType)){
			ib_add.setVisibility(View.INVISIBLE);//不是管理员，不能添加用户
			List<String> list = new ArrayList<String>();
			list.add(username);
			list.add(userType);
		}
		// The handler only acts on the reply while alive is true, so alive must already be set, as
		// onResume does before calling here.
		LoginActivity.client.sendMessage(handler, queueInfo);
	}
	@Override
	protected void onResume() {
		// Set before initView so the reply to the query sent there is not dropped; it stays true
		// until onDestroy.
		alive = true;
		initView();
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tool_menu:
			LayoutInflater mLayoutInflater =  (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mLayoutInflater.inflate(R.layout.tools_menu, null);
			final PopupWindow pop = new PopupWindow(UserActivity.this);
			pop.setContentView(view);
			// Width is a fixed 400 pixels while height is 260 dip converted to pixels, and the
			// drop-down sits 80 pixels left of and 30 below the menu button.
			pop.setWidth(400);
			pop.setHeight(DensityUtil.dip2px(UserActivity.this,260));
			pop.setOutsideTouchable(true);
			pop.setFocusable(true);
			pop.showAsDropDown(tool_menu, -80, 30); 
			// 跳转系统管理界面
			TextView tv_user = (TextView) view.findViewById(R.id.tv_user);
			tv_user.setText(getResources().getString(R.string.SystemManagement));
			// Each navigation entry dismisses the popup, starts the target screen and finishes
			// this one, so the user list is not left underneath.
			tv_user.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pop.dismiss();
					startActivity(new Intent(UserActivity.this, ConfigActivity.class));
					finish();
				}
			});
			// 跳转联动界面
			TextView tv_link = (TextView) view.findViewById(R.id.tv_link);
			tv_link.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pop.dismiss();
					startActivity(new Intent(UserActivity.this, LinkActivity.class));
					finish();
				}
			});
			// 跳转场景界面
			TextView tv_scene = (TextView) view.findViewById(R.id.tv_scene);
			tv_scene.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pop.dismiss();
					startActivity(new Intent(UserActivity.this, SceneActivity.class));
					finish();
				}
			});
			TextView tv_device = (TextView) view.findViewById(R.id.tv_device);
			tv_device.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pop.dismiss();
					// Only the admins group may open devices; any other group, including an empty
					// one, gets a toast and stays here.
					if("admins".equals(userType)){
						startActivity(new Intent(UserActivity.this, DeviceActivity.class));
						finish();
					}else{
						UIUtils.toast(UserActivity.this, getResources().getString(R.string.operate));
					}
				}
			});
			TextView tv_location = (TextView) view.findViewById(R.id.tv_location);
			tv_location.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pop.dismiss();
					// Same admins-only rule as the device entry.
					if("admins".equals(userType)){
						startActivity(new Intent(UserActivity.this, LocationActivity.class));
						finish();
					}else{
						UIUtils.toast(UserActivity.this, getResources().getString(R.string.operate));
					}
				}
			});
			break;
		case R.id.ib_add:
			// Unlike the menu entries, this does not finish, so returning triggers onResume and
			// reloads the list.
			Intent intent = new Intent(this,UserAddActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Clears any long-press mark with changeLong(-1) before opening the editor with the tapped
	 * User as the user extra.
	 */
	class OnGridViewItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			userListAdapter.changeLong(-1);
			User modelUser = (User) userListAdapter.getItem(position);
			Intent intent = new Intent(UserActivity.this,UserEditActivity.class);
			intent.putExtra("user", modelUser);
			startActivity(intent);
		}

	}
	
	class OnGridViewItemLongClick implements AdapterView.OnItemLongClickListener {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Returning true consumes the long press, so the short-click listener does not also
			// fire for the same touch.
			userListAdapter.changeLong(position);
			return true;
		}
		
	}
	private boolean alive = false;
	/**
	 * Shared by the list query and the adapter built below, so one instance handles both the list
	 * reply and the results of actions started from the adapter.
	 */
	private BaseHandler handler = new BaseHandler(this) {
		public void handleMessage(Message msg) {
			Result result = (Result) msg.obj;
			com.belrania.app.domain.Message message = result.getMessage();
			String status = message.getStatus();
			// While alive is false every message is ignored, but super.handleMessage still runs at
			// the end.
			if (alive) {
				if (msg.what == MethodInt.user_get_all) {
					if("Success".equals(status)){
						List<User> locations = result.getMessage().getUsers();
						if(locations != null && locations.size() > 0){
								// 先按用户组排序，组相同时按姓名拼音排序
								Collections.sort(locations, new Comparator<User>() {
									public int compare(User u1, User u2) {
										int temp = u1.getGroup().compareTo(u2.getGroup());
										if(temp == 0){
											temp = PinyinUtil.hanziToPinyin(u1.getName()).compareTo(PinyinUtil.hanziToPinyin(u2.getName()));
										}
										return temp;
									}
								});
						}
						// A new adapter replaces the old one on every successful reply, even when
						// the list is null or empty.
						userListAdapter = new UserListAdapter(UserActivity.this,locations,handler);
						gv_user.setAdapter(userListAdapter);
						if(locations == null){
							UIUtils.toast(UserActivity.this, getResources().getString(R.string.Temporarilynodata));
						}
					}else if("Failed".equals(status)){
						UIUtils.toast(UserActivity.this, getResources().getString(R.string.queryfails));
					}
				}else if(msg.what == MethodInt.user_delete){
					if("Success".equals(status)){
						UIUtils.toast(UserActivity.this, getResources().getString(R.string.Deletesuccess));
					}else if("Failed".equals(status)){
						UIUtils.toast(UserActivity.this, getResources().getString(R.string.Deletefailed));
					}else if("No permission to operate".equals(status)){
						UIUtils.toast(UserActivity.this, getResources().getString(R.string.systemuser));
					}
				}else if(msg.what == MethodInt.user_modify){
					if("Success".equals(status)){
						UIUtils.toast(UserActivity.this, getResources().getString(R.string.Modifythesuccess));
					}else if("Failed".equals(status)){
						UIUtils.toast(UserActivity.this, getResources().getString(R.string.Modifythefailure));
					}
				}else if(msg.what == MethodInt.user_add){
					if("Success".equals(status)){
						UIUtils.toast(UserActivity.this, getResources().getString(R.string.Addsuccess));
					}else if("Failed".equals(status)){
						UIUtils.toast(UserActivity.this, getResources().getString(R.string.Addfailure));
					}else if("User already exist".equals(status)){
						UIUtils.toast(UserActivity.this, getResources().getString(R.string.Usernameexists));
					}
				}
			}
			// Always reached, whether or not the message was handled above.
			super.handleMessage(msg);
		}
	};
}
