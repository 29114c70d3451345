/*
 * Fetches locations from the server, shows them in a grid, and lets the user add a location, open
 * a location's devices, or jump to other sections through a popup menu. Every resume rebuilds the
 * title bar and sends a location query through LoginActivity.client. The replies to that query,
 * and to add, delete and modify requests, come back on one handler that dispatches on msg.what. A
 * query reply sorts the list and builds a new LocationAdapter, which is handed the same handler.
 * The user's group, read from ParseUtil.result, gates actions: grid taps are wired only for
 * "admins", and the device menu entry refuses other groups.
 */
package com.belrania.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrania.app.BaseHandler;
import com.belrania.app.Constant.MethodInt;
import com.belrania.app.MyAppLication;
import com.belrania.app.R;
import com.belrania.app.adapter.LocationAdapter;
import com.belrania.app.domain.Location;
import com.belrania.app.domain.Message;
import com.belrania.app.domain.Result;
import com.belrania.app.domain.User;
import com.belrania.app.utils.DensityUtil;
import com.belrania.app.utils.ParseUtil;
import com.belrania.app.utils.PinyinUtil;
import com.belrania.app.utils.UIUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 功能描述：地点管理
 */
public class LocationActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Read once in onCreate and used later by the popup's device entry; empty until onCreate runs.
	 */
	String userType = "";// 用户角色
	private TextView iv_back; // 返回键
	private TextView title_name;// 页面名称
	private TextView title_name5;
	private ImageButton ib_user; // 用户
	private TextView tv_name; // 用户名称
	private ImageButton ib_add;// 添加地点
	private ImageButton ib_tools; // 工具条
	private ImageButton tool_menu;
	/**
	 * Set in onResume and cleared only in onDestroy, so replies that arrive while another activity
	 * is in front are still handled; after onDestroy they are ignored.
	 */
	private boolean alive = false; // 判断当前页面是否可见
	private GridView gridView; // 地点列表
	private LocationAdapter adapter; // 自定义adapter

	/**
	 * Holds the add dialog so the inner listeners can dismiss it; each press of the add button
	 * replaces it with a new dialog.
	 */
	private AlertDialog dialog = null; // 弹出框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局文件
		setContentView(R.layout.activity_location);
		// 将当前activity置于栈内，以便退出
		MyAppLication.getInstance().addActivity(this);

		// ParseUtil.result must already hold the login reply here, or this chain of getters fails
		// before the layout is used.
		User user = ParseUtil.result.getMessage().getUser();
		userType = user.getGroup();

	}

	@Override
	protected void onDestroy() {
		alive = false;
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// alive is raised before init() sends the query, so a quick reply is not dropped.
		alive = true;
		inittitle();
		// Runs on every resume, so the list is fetched again whenever the user comes back, for
		// example from DeviceActivityByID.
		init();
		super.onResume();
	}

	private void init() {
		gridView = (GridView) findViewById(R.id.form_list);
		User user = ParseUtil.result.getMessage().getUser();
		String level = user.getGroup();
		// Non-admin users get no item listeners, so taps and long presses on the grid do nothing;
		// for admins the listeners are set again on each resume, replacing the earlier ones.
		if ("admins".equals(level)) {
			gridView.setOnItemClickListener(new OnGridViewItemClick());
			gridView.setOnItemLongClickListener(new OnGridViewItemLongClick());
		}
		
		// A Location with null id and name is built only to produce the query message string.
		Location loc = new Location(null, null);
		String msg = loc.getFindLocation();
		// 向服务端发送消息
		LoginActivity.client.sendMessage(handler, msg);
		
	}

	/**
	 * 标题设置
	 */
	private void inittitle() {

		iv_back = (TextView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(this.getResources().getString(R.string.Locationmanagement));

		ib_user = (ImageButton) findViewById(R.id.ib_user);
		ib_user.setImageResource(R.drawable.iconfont_gray_04);

		tv_name = (TextView) findViewById(R.id.tv_name);
		title_name5 = (TextView) findViewById(R.id.title_name5);
		title_name5.setVisibility(View.INVISIBLE);
		tv_name.setText(this.getResources().getString(R.string.AllLocation));

		ib_add = (ImageButton) findViewById(R.id.ib_add);
		ib_add.setOnClickListener(this);

		ib_tools = (ImageButton) findViewById(R.id.ib_tools);
		ib_tools.setVisibility(View.INVISIBLE);

		tool_menu = (ImageButton) findViewById(R.id.tool_menu);
		tool_menu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.iv_back:

			LocationActivity.this.finish();

			break;
		case R.id.tool_menu: {

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.tools_menu, null);
			// The popup and its menu are inflated fresh on each tap of the menu button, so none of
			// its views are kept between taps.
			final PopupWindow pop = new PopupWindow(LocationActivity.this);

			pop.setContentView(view);
			// The width is raw pixels while the height goes through dip2px, so only the height
			// scales with screen density, e.g. 260 dp becomes 520 px at density 2.0.
			pop.setWidth(400);
			pop.setHeight(DensityUtil.dip2px(LocationActivity.this, 260));
			pop.setOutsideTouchable(true);
			pop.setFocusable(true);
			// The offsets are pixels relative to the bottom-left corner of tool_menu: 80 to the
			// left and 30 below.
			pop.showAsDropDown(tool_menu, -80, 30);

			// 用户
			TextView tv_user = (TextView) view.findViewById(R.id.tv_user);
			tv_user.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
					Intent intent = new Intent(LocationActivity.this,
							UserActivity.class);
					startActivity(intent);
					// Each menu entry starts its target and then finishes this activity, so Back
					// from the target does not return here.
					LocationActivity.this.finish();
				}
			});

			// 联动
			TextView tv_link = (TextView) view.findViewById(R.id.tv_link);
			tv_link.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
					Intent intent = new Intent(LocationActivity.this,
							LinkActivity.class);
					startActivity(intent);
					LocationActivity.this.finish();
				}
			});

			// 情景模式
			TextView tv_scene = (TextView) view.findViewById(R.id.tv_scene);
			tv_scene.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
					Intent intent = new Intent(LocationActivity.this,
							SceneActivity.class);
					startActivity(intent);
					LocationActivity.this.finish();
				}
			});

			// 设备管理
			TextView tv_device = (TextView) view.findViewById(R.id.tv_device);
			tv_device.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
					// Uses the group cached in onCreate rather than re-reading ParseUtil.result.
					if ("admins".equals(userType)) {
						Intent intent = new Intent(LocationActivity.this,
								DeviceActivity.class);
						startActivity(intent);
						LocationActivity.this.finish();
					} else {
						UIUtils.toast(LocationActivity.this, LocationActivity.this.getResources().getString(R.string.operate));
					}
				}
			});

			// 系统管理
			TextView tv_location = (TextView) view
					.findViewById(R.id.tv_location);
			tv_location.setText(this.getResources().getString(R.string.SystemManagement));
			tv_location.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
                    Intent intent = new Intent(LocationActivity.this, ConfigActivity.class);
                    startActivity(intent);
                    LocationActivity.this.finish();
				}
			});

			break;
		}
		// 添加
		case R.id.ib_add:
			// The dialog is shown before its window content is replaced, and the views are looked
			// up only after setContentView, because they exist only in dialog_queren.
			dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			// 清除对话框的默认焦点设置，使输入框可以弹出软键盘
			dialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			// 设置对话框的软键盘模式为SOFT_INPUT_STATE_VISIBLE
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			dialog.getWindow().setContentView(R.layout.dialog_queren);
			Button dialog_btn = (Button) dialog.getWindow().findViewById(
					R.id.dialog_btn);
			final EditText tv_mes = (EditText) dialog.getWindow().findViewById(
					R.id.tv_mes);
			View ib_quxiao = dialog.getWindow()
					.findViewById(R.id.ib_quxiao);
			ib_quxiao.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			dialog_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Trimming first means input made only of spaces counts as empty and is
					// rejected with a toast.
					String locationName = tv_mes.getText().toString().trim();
					if (TextUtils.isEmpty(locationName)) {
						UIUtils.toast(LocationActivity.this.getApplicationContext(), LocationActivity.this.getResources().getString(R.string.Locationnamecannotempty));
					} else {
						// The new location gets an id from UIUtils.MakeUUID; whether the add
						// worked is reported later on the handler with msg.what 11.
						Location location = new Location(UIUtils.MakeUUID(), locationName);
						String msg = location.getLocationAdd();
						// 向服务端发送消息
						LoginActivity.client.sendMessage(handler, msg);
						// The dialog closes as soon as the request is sent, before any reply, so a
						// failure shows only as a toast.
						dialog.dismiss();
					}
				}
			});

			break;
		default:
			break;
		}

	}

	/**
	 * 地点列表item点击事件
	 */
	class OnGridViewItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter exists only after a successful query reply, and position indexes the
			// sorted list it was built from.
			Location location = (Location) adapter.getItem(position);

			Intent intent = new Intent(LocationActivity.this,
					DeviceActivityByID.class);

			intent.putExtra("location", location);
			startActivity(intent);

		}

	}

	/**
	 * 地点列表长按事件
	 */
	class OnGridViewItemLongClick implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The default-named location, which the sort places at index 0, gets -1 instead of its
			// index, along with a toast.
			if ("默认".equals(((Location) adapter.getItem(position)).getName())) {
				adapter.changeLong(-1);
				UIUtils.toast(LocationActivity.this.getApplicationContext(), LocationActivity.this.getResources().getString(R.string.defaultlocationnotoperating));
			} else {
				adapter.changeLong(position);
			}
			// Returning true consumes the long press, so the item click listener does not also
			// fire.
			return true;
		}

	}

	/**
	 * 返回消息处理
	 */
	private Handler handler = new BaseHandler(LocationActivity.this) {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Every message posted to this handler must carry a Result in obj; status is read
			// before the alive check, even for messages that are then ignored.
			Result message = (Result) msg.obj;
			Message mes = message.getMessage();
			String status = mes.getStatus();

			if (alive) {
				// 删除结果处理
				if (msg.what == MethodInt.location_delete) {
					if ("Success".equals(status)) {
						UIUtils.toast(LocationActivity.this, LocationActivity.this.getResources().getString(R.string.Deletesuccess));
					} else if ("Failed".equals(status)) {
						UIUtils.toast(LocationActivity.this, LocationActivity.this.getResources().getString(R.string.Deletefailed));
					} else if ("No permission to operate".equals(status)) {
						UIUtils.toast(LocationActivity.this, LocationActivity.this.getResources().getString(R.string.locationsystem));
					}

					// 添加结果处理
				} else if (msg.what == MethodInt.location_add) {
					if ("Success".equals(status)) {
						UIUtils.toast(LocationActivity.this, LocationActivity.this.getResources().getString(R.string.Addsuccess));
					} else if ("Failed".equals(status)) {
						UIUtils.toast(LocationActivity.this, LocationActivity.this.getResources().getString(R.string.Addfailure));
					} else if ("Location already exist".equals(status)) {
						UIUtils.toast(LocationActivity.this, LocationActivity.this.getResources().getString(R.string.Locationhasbeen));
					}
					// 修改结果处理
				} else if (msg.what == MethodInt.location_modify) {
					if ("Success".equals(status)) {
						UIUtils.toast(LocationActivity.this, LocationActivity.this.getResources().getString(R.string.Modifythesuccess));
					} else if ("Failed".equals(status)) {
						UIUtils.toast(LocationActivity.this, LocationActivity.this.getResources().getString(R.string.Modifythefailure));
					} else if ("Location already exist".equals(status)) {
						UIUtils.toast(LocationActivity.this, LocationActivity.this.getResources().getString(R.string.Locationhasbeen));
					}
					// 查询结果处理
				} else if (msg.what == MethodInt.location_get_all) {
					if ("Success".equals(status)) {

						List<Location> list = mes.getLocations();
						
						// A null or empty list skips sorting but still reaches the adapter below.
						if (list != null && list.size() > 0) {
							// 进行集合排序，"默认"地点排在最前，其余按拼音排序
							Collections.sort(list, new Comparator<Location>() {

								@Override
								public int compare(Location lhs, Location rhs) {
									// The default-named location wins against anything else; other
									// pairs compare their PinyinUtil.hanziToPinyin forms as
									// strings. For example [X, 默认, Y] always ends with 默认 first,
									// whatever its starting place.
									if (lhs.getName().equals("默认")) {
										return -1;
									} else if (rhs.getName().equals("默认")) {
										return 1;
									}
									return PinyinUtil.hanziToPinyin(
											lhs.getName()).compareTo(
											PinyinUtil.hanziToPinyin(rhs
													.getName()));
								}

							});
						}

						System.out.println(list);

						// A new adapter replaces the old one on every successful query, and it
						// receives this handler so its own requests report back here.
						adapter = new LocationAdapter(LocationActivity.this,
								list,handler);
						gridView.setAdapter(adapter);

						// Only a null list triggers the no-data toast; an empty but non-null list
						// shows an empty grid silently.
						if (mes.getLocations() == null) {
							UIUtils.toast(LocationActivity.this, LocationActivity.this.getResources().getString(R.string.Temporarilynodata));
						}

					} else if ("Failed".equals(status)) {
						UIUtils.toast(LocationActivity.this, LocationActivity.this.getResources().getString(R.string.queryfails));
					}
				}
			}

			// BaseHandler's own handling runs for every message, including those skipped because
			// alive is false.
			super.handleMessage(msg);
		};
	};

}
