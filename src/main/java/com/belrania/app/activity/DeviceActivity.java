/*
 * Shows the device management screen, with devices of type TX in the left column and devices of
 * type RX in the right. Each time the screen resumes it asks LoginActivity.client for all devices
 * and for all offline devices. When those replies reach the handler, it rebuilds both columns from
 * the shared parsed reply in ParseUtil.result. The same handler turns replies to add, edit,
 * delete, batch delete and scan requests into toasts, choosing the case by msg.what. The alive
 * field limits handling to the span from onResume to onDestroy, and the toolbar and a popup menu
 * lead to the other management screens.
 */
package com.belrania.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belrania.app.BaseHandler;
import com.belrania.app.Constant.MethodInt;
import com.belrania.app.MyAppLication;
import com.belrania.app.R;
import com.belrania.app.adapter.DeviceAdapter;
import com.belrania.app.domain.Device;
import com.belrania.app.domain.Location;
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

/**
 * Lists devices in two columns and acts as its own click listener for the toolbar and sort buttons
 * wired in initBar.
 */
@SuppressLint("ResourceAsColor")
public class DeviceActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton ib_tools;
	private TextView iv_back;//返回按钮
	private TextView title_name;//标题
	private TextView title_name5;//设备标题
	private ImageButton ib_add;//添加设备
	private ImageButton tool_menu;//菜单
	private ImageButton ib_scan;//扫描设备
	private ListView left_lv;
	private ListView right_lv;
	private TextView tv_all,tv_statue;//全部和按在线状态排序
	private ImageView iv_big,iv_small;//设置设备图标大小
	/**
	 * Backs left_lv; the left click and long-click listeners read devices from it by position, so
	 * it has to be the adapter the list is showing.
	 */
	private DeviceAdapter deviceAdapter;
	/**
	 * Backs right_lv in the same way for the RX column.
	 */
	private DeviceAdapter deviceAdapter1;
	/**
	 * Receives replies to requests sent through LoginActivity.client with this handler; msg.what
	 * says which request the reply answers, and msg.obj must be a Result.
	 */
	private Handler handler=new BaseHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			Result result = (Result) msg.obj;
			// empty messages (e.g. the one sent below) carry no result
			if (result == null) {
				super.handleMessage(msg);
				return;
			}
			String status = result.getMessage().getStatus();
			// alive is true only from onResume until onDestroy, so replies arriving outside that
			// span skip every branch below and only reach the base handler.
			if (alive) {
				if (status == null) {
					handler.sendEmptyMessage(2);
				}
				if (msg.what == MethodInt.device_get_all) {/////////////////////////////////////查询所有设备
					if ("Success".equals(status)) {
						// The columns are rebuilt from ParseUtil.result rather than from this
						// message's result, so what is shown is whatever that shared reply holds
						// when the message is handled.
						if (result.getMessage().getDevices() != null) {
							// orderByType is never reassigned in this class, so this test always
							// takes the first branch, which also sets the sort buttons to the
							// colours a tap on tv_all gives.
							if(orderByType.equals(orderbyTypes[0])){
								tv_all.setTextColor(getResources().getColor(R.color.common_font_color_2));
								tv_statue.setTextColor(getResources().getColor(R.color.common_font_color_4));
								initDateByNothing();
							}else if(orderByType.equals(orderbyTypes[1])){
								//调用按设备类型排序方法
								initDateByType();
							}else if(orderByType.equals(orderbyTypes[2])){
								//调用按设备位置排序方法
								initDateByLoction();
							}
						} else {
							UIUtils.toast(DeviceActivity.this, getResources().getString(R.string.Temporarilynodata));
						}
					} else if ("Failed".equals(status)) {
						UIUtils.toast(DeviceActivity.this, getResources().getString(R.string.queryfails));
					}
				}else if(msg.what == MethodInt.device_offline_get_all){/////////////////////////////////////////查询所有离线设备
					// The offline reply triggers the same rebuild as the full reply, and each
					// rebuild merges online and offline devices, so one refresh from onResume
					// rebuilds the columns once per reply.
					if("Success".equals(status)){
						if(result.getMessage().getOffLineDevices()!=null){
							if(orderByType.equals(orderbyTypes[0])){
								initDateByNothing();
							}else if(orderByType.equals(orderbyTypes[1])){
								initDateByType();
							}else if(orderByType.equals(orderbyTypes[2])){
								initDateByLoction();
							}else if(orderByType.equals(orderbyTypes[3])){
								// Only this reply has a case for orderbyTypes[3].
								initDateByStatus();
							}
						}else{
							UIUtils.toast(DeviceActivity.this, getResources().getString(R.string.Temporarilynodata));
						}
					}else if("Failed".equals(status)){
						UIUtils.toast(DeviceActivity.this, getResources().getString(R.string.queryfails));
					}
				}else if (msg.what == MethodInt.device_delete) {/////////////////////////////////////////////////////////删除设备
					if ("Success".equals(status)) {
						UIUtils.toast(DeviceActivity.this, getResources().getString(R.string.Deletesuccess));
						//重新获取设备列表
						LoginActivity.client.sendMessage(handler, new Device().getDeviceAll());
						LoginActivity.client.sendMessage(handler, new Device().getDeviceOffLineAll());
					} else if("Failed".equals(status)){
						UIUtils.toast(DeviceActivity.this, getResources().getString(R.string.Deletefailed));
					}
				}else if (msg.what == MethodInt.device_add) {//////////////////////////////////////////////////////添加设备
					if ("Success".equals(status)) {
						UIUtils.toast(DeviceActivity.this, getResources().getString(R.string.Equipmentaddedsuccessfully));
					} else if ("Failed".equals(status)) {
						UIUtils.toast(DeviceActivity.this, getResources().getString(R.string.Equipmenttoaddfailure));
					} else if("Device already exist".equals(status)){
						UIUtils.toast(DeviceActivity.this, getResources().getString(R.string.devicenamealreadyexists));
					}
				}else if (msg.what == MethodInt.device_modify) {//////////////////////////////////////////////////修改设备
					if ("Success".equals(status)) {
						UIUtils.toast(DeviceActivity.this, getResources().getString(R.string.Equipmentischanged));
					} else if ("Failed".equals(status)) {
						UIUtils.toast(DeviceActivity.this, getResources().getString(R.string.Equipmentmodificationfailure));
					} else if("Device already exist".equals(status)){
						UIUtils.toast(DeviceActivity.this, getResources().getString(R.string.devicenamealreadyexists));
					}
				}else if(msg.what ==26){/////////////////////////////////////////////////////批量删除设备
					// Unlike a single delete, a batch delete only shows a toast and asks for no
					// new list.
					if("Success".equals(status)){
						UIUtils.toast(DeviceActivity.this, getResources().getString(R.string.Deletesuccess));
					}else if("Failed".equals(status)){
						UIUtils.toast(DeviceActivity.this, getResources().getString(R.string.Deletefailed));
					}
				}else if(msg.what == MethodInt.device_scan){//扫描设备
					if("Success".equals(status)){
						UIUtils.toast(DeviceActivity.this, getResources().getString(R.string.Scansuccess));
					}else if("Success and device list changed".equals(status)){
						UIUtils.toast(DeviceActivity.this, getResources().getString(R.string.Scansuccess));
					}else if("Failed".equals(status)){
						UIUtils.toast(DeviceActivity.this, getResources().getString(R.string.Scanfail));
					}
				}
			}
			// Runs for every message, whatever the value of alive.
			super.handleMessage(msg);
		};
	};
	/**
	 * Filled by the initDate methods: initDateByNothing collects each distinct device type, while
	 * the others set it to TX and RX.
	 */
	private List<String> types;//设备的类型
	private List<String> locationNames;//位置名称
	/**
	 * Kept parallel to locationNames, so the id at an index belongs to the name at the same index.
	 */
	private List<String> locationIds;//位置ID
	private TextView tv_type,tv_location;
	
	/**
	 * Index 0 is the default mode, and the handler compares orderByType with these entries using
	 * equals.
	 */
	private String[] orderbyTypes={"全部","按类型","按位置","按在线状态"};
	private String orderByType=orderbyTypes[0];
	/**
	 * Group of the logged-in user, read in onCreate; only the value "admins" opens location
	 * management from the menu.
	 */
	private String userType="";
	private boolean alive=false;//标识是否应该执行handler里面的方法
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device);
		
		MyAppLication.getInstance().addActivity(this);
		//获取用户类型
		User user=ParseUtil.result.getMessage().getUser();
		// Reads the user from the shared parsed reply, so ParseUtil.result must still hold a reply
		// with a user when this screen is created.
		userType=user.getGroup();
		
	}
	@Override
	protected void onDestroy() {
		alive=false;
		System.gc();
		super.onDestroy();
	}
	/**
	 * Splits online and offline devices into a TX list for the left column and an RX list for the
	 * right, keeping the merged order without sorting. For example, types TX, RX, TX and ZZ give
	 * two rows on the left and one on the right, and the ZZ device is not shown.
	 */
	protected void initDateByStatus() {
		//获取在线设备
		List<Device> onLinedevices=ParseUtil.result.getMessage().getDevices();
		//获取离线设备
		List<Device> offLineDevices=ParseUtil.result.getMessage().getOffLineDevices();
		//将在线和离线放到一个集合里面
		List<Device> devices=new ArrayList<Device>();
		// Either list may be null in the reply, and a null one just adds nothing.
		if(onLinedevices!=null) devices.addAll(onLinedevices);
		if(offLineDevices!=null) devices.addAll(offLineDevices);
		types = new ArrayList<String>();
		//先添加两种类型
		types.add("TX");
		types.add("RX");
		List<Device> list = new ArrayList<Device>();
		List<Device> list1 = new ArrayList<Device>();
		
		String type = types.get(0);
		for (Device device : devices) {
			String deviceType = device.getType();
			if(type.equals(deviceType)){
				list.add(device);
			}
		}
		String type1 = types.get(1);
		for (Device device : devices) {
			String deviceType = device.getType();
			if(type1.equals(deviceType)){
				list1.add(device);
			}
		}
		// New adapters are attached right away, so the click listeners read from the same lists
		// the columns show.
		deviceAdapter = new DeviceAdapter(this, list,handler);
		deviceAdapter1 = new DeviceAdapter(this, list1,handler);
		left_lv.setAdapter(deviceAdapter);
		right_lv.setAdapter(deviceAdapter1);
	}
	/**
	 * Orders all devices by location, grouping them in the order their locations are first met;
	 * devices with no location are grouped under an empty id, and the result replaces
	 * deviceAdapter.
	 */
	protected void initDateByLoction() {
		//获取在线设备
		List<Device> onLinedevices=ParseUtil.result.getMessage().getDevices();
		//获取离线设备
		List<Device> offLineDevices=ParseUtil.result.getMessage().getOffLineDevices();
		//将在线和离线放到一个集合里面
		List<Device> devices=new ArrayList<Device>();
		if(onLinedevices!=null) devices.addAll(onLinedevices);
		if(offLineDevices!=null) devices.addAll(offLineDevices);
		List<Device> list = new ArrayList<Device>();
		
		//获得位置集合
		List<Location> tLocations = ParseUtil.result.getMessage().getLocations();
		locationNames = new ArrayList<String>();
		locationIds = new ArrayList<String>();
		
		// Collects distinct locations. A device whose location id matches no entry of tLocations
		// adds nothing. The check is by name, so a later location sharing an earlier name gets no
		// id of its own.
		for (Device device : devices) {
			Location location = device.getLocation();
			if(location==null){
				//表示设备的位置为空
				if(!locationNames.contains("")){
					locationNames.add("");
					locationIds.add("");
				}
				continue;
			}
			String id = location.getId();
			for (Location tlocation : tLocations) {
				String tid = tlocation.getId();
				String name = tlocation.getName();
				if(tid.equals(id)){
					if(!locationNames.contains(name)){
						locationNames.add(name);
						locationIds.add(tid);
					}
				}
			}
		}
		
		// Walks the ids in collected order: devices A at loc1, B without a location, C at loc1 and
		// D at loc2 give ids loc1, empty, loc2 and the list A, C, B, D. A device is listed only if
		// its location id was collected above.
		for (int i=0;i<locationIds.size();i++) {
			String id = locationIds.get(i);
			for (Device device : devices) {
				Location location2 = device.getLocation();
				if(location2==null){
					//设备的位置为空
					if(id.equals("")) list.add(device);
					continue;
				}
				String locationId = location2.getId();
				if(id.equals(locationId)){
					list.add(device);
				}
			}
		}
		deviceAdapter = new DeviceAdapter(this, list,handler);
	}
	/**
	 * Lists every TX device first, then every RX device, each in merged online-then-offline order,
	 * and leaves out other types; for example, types RX, TX, RX become TX, RX, RX, and the result
	 * replaces deviceAdapter.
	 */
	protected void initDateByType() {
		//获取在线设备
		List<Device> onLinedevices=ParseUtil.result.getMessage().getDevices();
		//获取离线设备
		List<Device> offLineDevices=ParseUtil.result.getMessage().getOffLineDevices();
		//将在线和离线放到一个集合里面
		List<Device> devices=new ArrayList<Device>();
		if(onLinedevices!=null) devices.addAll(onLinedevices);
		if(offLineDevices!=null) devices.addAll(offLineDevices);
		types = new ArrayList<String>();
		types.add("TX");
		types.add("RX");
		List<Device> list = new ArrayList<Device>();
		for (int i = 0; i < types.size(); i++) {
			String type = types.get(i);
			for (Device device : devices) {
				String deviceType = device.getType();
				if(type.equals(deviceType)){
					list.add(device);
				}
				
			}
		}
		deviceAdapter = new DeviceAdapter(this, list,handler);
	}
	/**
	 * Default view: the same TX and RX split as initDateByStatus, but each column is sorted by
	 * device name.
	 */
	protected void initDateByNothing() {
		//获取在线设备
		List<Device> onLinedevices=ParseUtil.result.getMessage().getDevices();
		//获取离线设备
		List<Device> offLineDevices=ParseUtil.result.getMessage().getOffLineDevices();
		//将在线和离线放到一个集合里面
		List<Device> devices=new ArrayList<Device>();
		if(onLinedevices!=null) devices.addAll(onLinedevices);
		if(offLineDevices!=null) devices.addAll(offLineDevices);
		types = new ArrayList<String>();
		// Collects each device type once in order of first appearance, so TX, RX, TX gives TX, RX.
		for (Device device : devices) {
			String type = device.getType();
			if(!types.contains(type)){
				types.add(type);
			}
		}
		List<Device> list = new ArrayList<Device>();
		List<Device> list1 = new ArrayList<Device>();

		String type = "TX";
		for (Device device : devices) {
			String deviceType = device.getType();
			System.out.println("Location"+device.getLocation());
			if(type.equals(deviceType)){
				list.add(device);
			}
		}
		String type1 = "RX";
		for (Device device : devices) {
			String deviceType = device.getType();
			if(type1.equals(deviceType)){
				list1.add(device);
			}
		}
		ParseUtil.result.getMessage().getLocations();
		//对向list集合中添加值进行排序 按照设备的名字进行排序
		Collections.sort(list, new Comparator<Device>() {

			@Override
			public int compare(Device lhs, Device rhs) {
				// Names are compared with String.compareTo after PinyinUtil.hanziToPinyin, so the
				// order goes by UTF-16 code unit of the converted text, and any upper-case ASCII
				// letter sorts before any lower-case one.
				return PinyinUtil.hanziToPinyin(lhs.getName()).compareTo(
						PinyinUtil.hanziToPinyin(rhs.getName()));    
					}
		});
		//对向list集合中添加值进行排序 按照设备的名字进行排序
		Collections.sort(list1, new Comparator<Device>() {

			@Override
			public int compare(Device lhs, Device rhs) {
				return PinyinUtil.hanziToPinyin(lhs.getName()).compareTo(
						PinyinUtil.hanziToPinyin(rhs.getName()));    
					}
		});
		// Both adapters are replaced and attached, so the item listeners look up positions in the
		// sorted lists.
		deviceAdapter = new DeviceAdapter(this, list,handler);
		deviceAdapter1 = new DeviceAdapter(this, list1,handler);
		left_lv.setAdapter(deviceAdapter);
		right_lv.setAdapter(deviceAdapter1);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Set before the requests below so their replies are handled.
		alive=true;
		// Views and listeners are looked up again on every resume, before any reply can arrive and
		// use left_lv or right_lv.
		initBar();
		initView();
		// Two separate requests; each reply comes back to this handler, as code 18 or 101, and
		// rebuilds the columns.
		LoginActivity.client.sendMessage(handler, new Device().getDeviceAll());
		LoginActivity.client.sendMessage(handler, new Device().getDeviceOffLineAll());
	}
	//初始控件
	private void initView() {
		left_lv = (ListView) findViewById(R.id.left_lv);
		right_lv = (ListView) findViewById(R.id.right_lv);
		left_lv.setOnItemClickListener(new OnGridViewItemClick());
		left_lv.setOnItemLongClickListener(new OnGridViewItemLongClick());
		right_lv.setOnItemClickListener(new OnGridViewItemClick1());
		right_lv.setOnItemLongClickListener(new OnGridViewItemLongClick1());
	}
	/**
	 * Opens DeviceEditActivity for the tapped left-column device, passing it as "bean" and "ru"
	 * set to 2.
	 */
	class OnGridViewItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			// Passes -1 to changeLong before leaving the screen, whereas a long press passes its
			// position.
			deviceAdapter.changeLong(-1);
			Device device = (Device) deviceAdapter.getItem(pos);
			Intent intent = new Intent(DeviceActivity.this,DeviceEditActivity.class);
			intent.putExtra("bean", device);
			intent.putExtra("ru", "2");//表示从设备管理页面点击的
			startActivity(intent);
		}
		
	}
	/**
	 * Same as the left-column listener, but reads from deviceAdapter1.
	 */
	class OnGridViewItemClick1 implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			deviceAdapter1.changeLong(-1);
			Device device = (Device) deviceAdapter1.getItem(pos);
			Intent intent = new Intent(DeviceActivity.this,DeviceEditActivity.class);
			intent.putExtra("bean", device);
			intent.putExtra("ru", "2");//表示从设备管理页面点击的
			startActivity(intent);
		}
	}
	/**
	 * Returning true consumes the long press, so no item click follows and the edit screen does
	 * not open.
	 */
	class OnGridViewItemLongClick implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int pos, long arg3) {
			deviceAdapter.changeLong(pos);
			return true;
		}
		
	}
	class OnGridViewItemLongClick1 implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int pos, long arg3) {
			deviceAdapter1.changeLong(pos);
			return true;
		}
		
	}
	/**
	 * Looks up the toolbar and sort views and registers this activity for their clicks; ib_scan
	 * keeps its listener even though it is made invisible.
	 */
	private void initBar() {
		iv_back = (TextView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		//标题
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.EquipmentManagement));
		title_name5 = (TextView) findViewById(R.id.title_name5);
		title_name5.setVisibility(View.INVISIBLE);
		//添加设备按钮
		ib_add = (ImageButton) findViewById(R.id.ib_add);
		ib_add.setOnClickListener(this);
		//扫描设备
		ib_scan = (ImageButton) findViewById(R.id.ib_scan);
		ib_scan.setVisibility(View.INVISIBLE);
		ib_scan.setOnClickListener(this);
		//全部
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_all.setOnClickListener(this);
		//按设备状态
		tv_statue = (TextView) findViewById(R.id.tv_statue);
		tv_statue.setOnClickListener(this);
		//隐藏此按钮
		ib_tools = (ImageButton) findViewById(R.id.ib_tools);
		ib_tools.setVisibility(View.INVISIBLE);
		//菜单按钮
		tool_menu = (ImageButton) findViewById(R.id.tool_menu);
		tool_menu.setOnClickListener(this);
		
		//调整图标大小
		iv_small = (ImageView) findViewById(R.id.iv_small);
		// iv_small and iv_big are looked up but get no listener here.
		iv_big = (ImageView) findViewById(R.id.iv_big);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tool_menu:
			//把普通布局转换成一个view对象
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The menu is inflated again on every tap, and its item listeners are attached below.
			View view = inflater.inflate(R.layout.tools_menu, null);
			//高度按dp换算为px
			final PopupWindow pop = new PopupWindow(DeviceActivity.this);
			pop.setContentView(view);
			// The width is 400 raw pixels, while the height is 260 dp converted by DensityUtil, so
			// only the height scales with screen density; the popup drops 80 px left of and 30 px
			// below tool_menu.
			pop.setWidth(400);
			pop.setHeight(DensityUtil.dip2px(this, 260));
			// Outside touch together with focus lets a tap outside the popup dismiss it.
			pop.setOutsideTouchable(true);
			pop.setFocusable(true);
			pop.showAsDropDown(tool_menu, -80, 30);
			//控件点击事件
			TextView tv_user = (TextView) view.findViewById(R.id.tv_user);
			//用户管理
			tv_user.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each menu item dismisses the popup, opens its screen and finishes this one,
					// so pressing back does not return here.
					pop.dismiss();
					startActivity(new Intent(DeviceActivity.this, UserActivity.class));
					finish();
				}
			});
			//关联操作
			TextView tv_link = (TextView) view.findViewById(R.id.tv_link);
			tv_link.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
					startActivity(new Intent(DeviceActivity.this, LinkActivity.class));
					finish();
				}
			});
			//场景
			TextView tv_scene= (TextView) view.findViewById(R.id.tv_scene);
			tv_scene.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
					startActivity(new Intent(DeviceActivity.this, SceneActivity.class));
					finish();
				}
			});
			//系统管理
			TextView tv_device = (TextView) view.findViewById(R.id.tv_device);
			tv_device.setText(getResources().getString(R.string.SystemManagement));
			tv_device.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
					startActivity(new Intent(DeviceActivity.this, ConfigActivity.class));
					finish();
				}
			});
			//位置管理
			TextView tv_location= (TextView) view.findViewById(R.id.tv_location);
			tv_location.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
					// Users who are not admins get a toast and stay on this screen.
					if("admins".equals(userType)){
						startActivity(new Intent(DeviceActivity.this, LocationActivity.class));
						finish();
					}else{
						UIUtils.toast(DeviceActivity.this, getResources().getString(R.string.operate));
					}
				}
			});
			break;
			//添加设备按钮
		case R.id.ib_add:
			// Opens the add screen without finishing this one; on return, onResume requests both
			// lists again.
			Intent intent = new Intent(DeviceActivity.this, DeviceAddActivity.class);
			startActivity(intent);
			break;
			//排序按键
		case R.id.tv_all:
			// Re-sorts from the reply already held in ParseUtil.result without asking the server
			// again; the chosen button gets color_2 and the other gets color_4.
			tv_all.setTextColor(getResources().getColor(R.color.common_font_color_2));
			tv_statue.setTextColor(getResources().getColor(R.color.common_font_color_4));
			initDateByNothing();
			break;
		case R.id.tv_statue:
			tv_all.setTextColor(getResources().getColor(R.color.common_font_color_4));
			tv_statue.setTextColor(getResources().getColor(R.color.common_font_color_2));
			initDateByStatus();
			break;
			//扫描按钮
		case R.id.ib_scan:
			// The reply arrives as code 100 and only produces a toast.
			LoginActivity.client.sendMessage(handler, new Device().getDeviceScan());
			Toast.makeText(this, "正在扫描...", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}
	
}
