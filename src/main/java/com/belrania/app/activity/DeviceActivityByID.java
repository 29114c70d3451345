/*
 * Shows the devices of one location, split by type into two lists: "TX" devices on the left and
 * "RX" devices on the right. onResume reads the Location from the launching intent, sends a
 * device-by-location request through LoginActivity.client with this activity's handler, then binds
 * the title bar and both lists. Replies reach handleMessage with a Result in msg.obj; a successful
 * 102 reply rebuilds both adapters from the shared ParseUtil.result. Other reply codes (add, edit,
 * delete, scan) only toast their outcome, except code 16, which sends the list request again.
 * Tapping "all" or "status" re-sorts the same data without a new request.
 */
package com.belrania.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belrania.app.BaseHandler;
import com.belrania.app.Constant.MethodInt;
import com.belrania.app.MainActivity;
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
 * 设备管理(按照位置id查询)
 */
@SuppressLint("ResourceAsColor")
public class DeviceActivityByID extends BaseActivity implements
		OnClickListener {
	/**
	 * Registers the activity with the application object and caches the user's group, which the
	 * popup menu later compares against "admins"; ParseUtil.result must already hold a login reply
	 * with a user, or this throws.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicebylocation);
		MyAppLication.getInstance().addActivity(this);
		User user = ParseUtil.result.getMessage().getUser();
		userType = user.getGroup();
	}

	@Override
	protected void onDestroy() {
		// Clearing alive makes the handler skip every reply that arrives after destruction, so no
		// toast or view update runs against a dead activity.
		alive = false;
		System.gc();
		super.onDestroy();
	}
	/**
	 * Dispatches server replies by msg.what, and only while alive is true; each branch compares the
	 * reply status text exactly, so a status string not listed for that code produces no toast at
	 * all.
	 */
	private Handler handler = new BaseHandler(this) {
        public void handleMessage(android.os.Message msg) {
            final Result result = (Result) msg.obj;
            // empty messages (e.g. the one sent below) carry no result
            if (result == null) {
                super.handleMessage(msg);
                return;
            }
            String status = result.getMessage().getStatus();
            if (alive) {
                if (status == null) {
                    // A reply whose message has no status is turned into an empty message 2 to
                    // this same handler, which then arrives with a null obj.
                    handler.sendEmptyMessage(2);
                } else {
                    // Code 16 is a delete reply; on success the list is requested again for
                    // location1, and the later 102 reply redraws both lists without the removed
                    // device.
                    if (msg.what == MethodInt.device_delete) {
                        if ("Success".equals(status)) {
                            UIUtils.toast(DeviceActivityByID.this, getResources()
                                    .getString(R.string.Deletesuccess));
                            final String id = location1.getId();

                            Location location = new Location(id);
                            String devicebyLocation = location.getDeviceByLocation();
                            LoginActivity.client.sendMessage(handler,
                                    devicebyLocation);
                        } else if ("Failed".equals(status)) {
                            UIUtils.toast(DeviceActivityByID.this, getResources()
                                    .getString(R.string.Deletefailed));
                        }
                    } else if (msg.what == MethodInt.device_add) {
                        // Code 15 is an add reply; "Device already exist" gets its own toast,
                        // separate from a generic failure.
                        if ("Success".equals(status)) 
                        {
                            UIUtils.toast(DeviceActivityByID.this, getResources()
                                    .getString(R.string.Equipmentaddedsuccessfully));
                        } else if ("Failed".equals(status)) {
                            UIUtils.toast(DeviceActivityByID.this, getResources()
                                    .getString(R.string.Equipmenttoaddfailure));
                        }else if ("Device already exist".equals(status)) {
                            UIUtils.toast(DeviceActivityByID.this, getResources()
                                    .getString(R.string.devicenamealreadyexists));
                        }
                    } 
                    else if (msg.what == MethodInt.device_modify) {
                        // Code 17 is an edit reply, with the same three outcomes as an add.
                        if ("Success".equals(status)) {
                            UIUtils.toast(DeviceActivityByID.this, getResources()
                                    .getString(R.string.Equipmentischanged));
                        } else if ("Failed".equals(status)) {
                            UIUtils.toast(DeviceActivityByID.this, getResources()
                                    .getString(R.string.Equipmentmodificationfailure));
                        }else if ("Device already exist".equals(status)) {
                            UIUtils.toast(DeviceActivityByID.this, getResources()
                                    .getString(R.string.devicenamealreadyexists));
                        }
                    }
                    else if (msg.what == 26) {
                        // Code 26 also reports a delete but, unlike code 16, does not request the
                        // list again.
                        if ("Success".equals(status)) {
                            UIUtils.toast(DeviceActivityByID.this, getResources()
                                    .getString(R.string.Deletesuccess));
                        } else if ("Failed".equals(status)) {
                            UIUtils.toast(DeviceActivityByID.this, getResources()
                                    .getString(R.string.Deletefailed));
                        }
                    }
                    else if (msg.what == MethodInt.device_scan) {
                    	// Code 100 answers the scan request sent from ib_scan; both success
                    	// variants show the same toast.
                    	if("Success".equals(status)){
                    		UIUtils.toast(DeviceActivityByID.this, getResources().getString(R.string.Scansuccess));
                    		
                    	}else if("Success and device list changed".equals(status)){
                    		UIUtils.toast(DeviceActivityByID.this, getResources().getString(R.string.Scansuccess));
                    	}else if("Failed".equals(status)){
                    		UIUtils.toast(DeviceActivityByID.this, getResources().getString(R.string.Scanfail));
                    	}
                    }else if(msg.what == MethodInt.device_get_by_location){
                    	// Code 102 is the device-list reply; success alone does not redraw, the
                    	// device list in the reply must also be non-null.
                    	if ("Success".equals(status)) {
							if(result.getMessage().getDevices()!=null)
							{
								// Resets the tab highlight to "all", matching initDateByNothing,
								// which sorts by name only.
								tv_all.setTextColor(getResources().getColor(R.color.common_font_color_2));
								tv_statue.setTextColor(getResources().getColor(R.color.common_font_color_4));
							// initDateByNothing reads ParseUtil.result, not the result carried by
							// this message.
							initDateByNothing();
							}
							else
							{
								UIUtils.toast(DeviceActivityByID.this, getResources().getString(R.string.Temporarilynodata));
							}
						} else if ("Failed".equals(status)) {
							UIUtils.toast(DeviceActivityByID.this, getResources()
									.getString(R.string.queryfails));
						}
                    }
                }
                
            }
            // Every message, handled or skipped, is passed on to BaseHandler afterwards.
            super.handleMessage(msg);
        };
    };
	private TextView tv_all;
	private TextView tv_statue;
	private DeviceAdapter deviceAdapter;
	private ImageView iv_small;
	private ImageView iv_big;
	private DeviceAdapter deviceAdapter1;
	private String[] orderbyTypes = { "全部", "按类型", "按位置", "按在线状态" };
	private List<String> types;
	private List<String> statues;
	private List<String> locationNames;
	private List<String> locationIds;
	/**
	 * Starts as the first entry of orderbyTypes; nothing in this class changes it later.
	 */
	private String orderByType = orderbyTypes[0];
	/**
	 * Filled from the user's group in onCreate; only the value "admins" unlocks the location
	 * screen in the popup menu.
	 */
	private String userType = "";
	private TextView tv_name;
	private ImageButton tool_menu;
	/**
	 * True from the first onResume until onDestroy; it gates all reply handling in the handler.
	 */
	private boolean alive = false;
	/**
	 * The location whose devices are shown; it is set in onResume and used by the add button and
	 * by the refresh after a delete.
	 */
	private Location location1;
	private ListView left_lv;
	private ListView right_lv;
	private ImageButton ib_scan;
	private TextView title_name6;
	private TextView title_name;
	private ImageButton ib_add;
	private ImageButton ib_tools;
	private TextView tv_location;
	private ImageButton iv_back;
	/**
	 * Builds the "by status" view from the location devices in ParseUtil.result; a null list
	 * yields two empty adapters, and devices whose type is neither "TX" nor "RX", including a null
	 * type, appear in neither list.
	 */
	protected void initDateByStatus() 
	{
		List<Device> onLinedevices = ParseUtil.result.getMessage().getLocationDevices();
		List<Device> devices = new ArrayList<Device>();
		if (onLinedevices != null) {
			devices.addAll(onLinedevices);
		}
		final List<Device> list = new ArrayList<Device>(); // list为发送
		final List<Device> list1 = new ArrayList<Device>();
		String type = "TX";
		for (Device device : devices) {
			String devicetype = device.getType();

			if (type.equals(devicetype)) {
				list.add(device);
			}

		}
		String type1 = "RX";
		for (Device device : devices) {
			String devicetype = device.getType();

			if (type1.equals(devicetype)) {
				list1.add(device);
			}

		}
		// Descending by status, because right is compared to left: if A's status compares greater
		// than B's, then right.compareTo(left) is negative and A comes first. Equal statuses fall
		// back to ascending order of the names' pinyin, and a null status or name would throw
		// during the sort.
		Collections.sort(list, new Comparator<Device>() {
			public int compare(Device left, Device right) {
				int tem = right.getStatus().compareTo(left.getStatus()); 
				if (tem == 0) {
					tem = PinyinUtil.hanziToPinyin(left.getName()).compareTo(
							PinyinUtil.hanziToPinyin(right.getName()));
				}
				return tem;
			}
		});
		Collections.sort(list1, new Comparator<Device>() {
			public int compare(Device left, Device right) {
				int tem = right.getStatus().compareTo(left.getStatus());
				if (tem == 0) {
					tem = PinyinUtil.hanziToPinyin(left.getName()).compareTo(
							PinyinUtil.hanziToPinyin(right.getName()));
				}
				return tem;
			}
		});
		// New adapters replace the old ones on every call, and both share the activity handler so
		// their requests report back here.
		deviceAdapter = new DeviceAdapter(this, list,handler);
		deviceAdapter1 = new DeviceAdapter(this, list1,handler);
        left_lv.setAdapter(deviceAdapter);
        right_lv.setAdapter(deviceAdapter1);
	}

	/**
	 * Builds the default "all" view from the same data as initDateByStatus, but each list is
	 * sorted only by the pinyin of device names.
	 */
	protected void initDateByNothing() {
		List<Device> onLinedevices = ParseUtil.result.getMessage().getLocationDevices();
		List<Device> devices = new ArrayList<Device>();
		if (onLinedevices != null) {
			devices.addAll(onLinedevices);
		}
		// Collects each distinct device type once, in first-seen order; for types TX, RX, TX the
		// list becomes [TX, RX].
		types = new ArrayList<String>();
		for (Device device : devices) {
			String type = device.getType();
			if (!types.contains(type)) {
				types.add(type);
			}
		}
		final List<Device> list = new ArrayList<Device>(); // list为发送
		final List<Device> list1 = new ArrayList<Device>();
		String type = "TX";
		for (Device device : devices) {
			String devicetype = device.getType();

			if (type.equals(devicetype)) {
				list.add(device);
			}

		}
		String type1 = "RX";
		for (Device device : devices) {
			String devicetype = device.getType();

			if (type1.equals(devicetype)) {
				list1.add(device);
			}

		}
		// Ascending pinyin order: a device whose name's pinyin compares smaller is shown higher,
		// regardless of its status.
		Collections.sort(list, new Comparator<Device>() {
			public int compare(Device left, Device right) {
				return PinyinUtil.hanziToPinyin(left.getName()).compareTo(
						PinyinUtil.hanziToPinyin(right.getName()));
			}
		});
		Collections.sort(list1, new Comparator<Device>() {
			public int compare(Device left, Device right) {
				return PinyinUtil.hanziToPinyin(left.getName()).compareTo(
						PinyinUtil.hanziToPinyin(right.getName()));
			}
		});
		deviceAdapter = new DeviceAdapter(this, list,handler);
		deviceAdapter1 = new DeviceAdapter(this, list1,handler);
        left_lv.setAdapter(deviceAdapter);
        right_lv.setAdapter(deviceAdapter1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set before the request below so the reply is not dropped by the handler's alive check.
		alive = true;
		// The launching intent must carry a Location under "location"; without it location1 is
		// null and getId throws a NullPointerException.
		location1 = (Location) getIntent().getSerializableExtra("location");
		final String id = location1.getId();

		Location location = new Location(id);
		String devicebyLocation = location.getDeviceByLocation();
		// Runs on every resume, so returning from the add or edit screens fetches a fresh list for
		// this location.
		LoginActivity.client.sendMessage(handler,
				devicebyLocation);
		// The views are looked up after the request is sent; left_lv and right_lv must be set
		// before a 102 reply calls initDateByNothing.
		initBar();
		initView();
	}

	private void initView() {
		left_lv = (ListView) findViewById(R.id.left_lv);
		right_lv = (ListView) findViewById(R.id.right_lv);
		// Each list has its own click and long-click listeners, since each acts on its own
		// adapter.
		left_lv.setOnItemClickListener(new OnGridViewItemClick());
		left_lv.setOnItemLongClickListener(new OnGridViewItemLongClick());
		right_lv.setOnItemClickListener(new OnGridViewItemClick1());
		right_lv.setOnItemLongClickListener(new OnGridViewItemLongClick1());
	}

	/**
	 * 标题栏
	 */
	 private void initBar() {
			// Finds the title bar views and routes their clicks to onClick; the scan and tools
			// buttons stay invisible, so their listeners are attached but cannot be reached from
			// the screen.
			title_name = (TextView) findViewById(R.id.title_name);
	         title_name.setOnClickListener(this);
	        ib_add = (ImageButton) findViewById(R.id.ib_add);
	        title_name6= (TextView) findViewById(R.id.title_name6);
	        title_name6.setOnClickListener(this);
	        ib_add.setOnClickListener(this);
	        ib_scan = (ImageButton) findViewById(R.id.ib_scan);
			ib_scan.setVisibility(View.INVISIBLE);
			ib_scan.setOnClickListener(this);
			tv_all = (TextView) findViewById(R.id.tv_all);
			tv_all.setOnClickListener(this);
			tv_statue = (TextView) findViewById(R.id.tv_statue);
			tv_statue.setOnClickListener(this);
			ib_tools = (ImageButton) findViewById(R.id.ib_tools);
			ib_tools.setVisibility(View.INVISIBLE);
			tool_menu = (ImageButton) findViewById(R.id.tool_menu);
			tool_menu.setOnClickListener(this);
			iv_small = (ImageView) findViewById(R.id.iv_small);
			iv_big = (ImageView) findViewById(R.id.iv_big);
			tv_name = (TextView) findViewById(R.id.tv_name2);
			String locationname = location1.getName();
			System.out.println(locationname);
			// The location named "默认" is shown through the localized Default string; every other
			// name is shown unchanged.
			if ("默认".equals(locationname)) {
				tv_name.setText(getResources().getString(R.string.Default));
			} else {
				tv_name.setText(locationname);
			}
		}
	     
	     
	     /**
	      * Dispatches title-bar clicks by view id; ids not listed here do nothing.
	      */
	     @Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.title_name:
				{
					// Tapping the title closes this screen and returns to the previous one.
					finish();
					break;
				}
				case R.id.tool_menu:{
			        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			         View view = mLayoutInflater.inflate(R.layout.tools_menu, null);
			         // A new popup is inflated on every menu tap; each menu item dismisses it
			         // before leaving.
			         final PopupWindow pop = new PopupWindow(this);
			        
			         pop.setContentView(view);
			         // The width is a fixed 400 pixels, while the height is 260 dp converted to
			         // pixels, so for example 260 dp becomes 780 px at 3x density.
			         pop.setWidth(400);
			         pop.setHeight(DensityUtil.dip2px(this, 260));
			         pop.setOutsideTouchable(true);
			         pop.setFocusable(true);
			         
			         // Drops the popup below the menu button, shifted 80 px left and 30 px down.
			         pop.showAsDropDown(tool_menu,-80,30);
			         
			         final TextView tv_user = (TextView) view.findViewById(R.id.tv_user);
			         tv_user.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						pop.dismiss();
							startActivity(new Intent(DeviceActivityByID.this,UserActivity.class));
							// Finishing here means the back key from the new screen does not
							// return to this list.
							finish();
						}
					});
			      
			         TextView tv_link = (TextView)view.findViewById(R.id.tv_link);
			         tv_link.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						pop.dismiss();
							startActivity(new Intent(DeviceActivityByID.this,LinkActivity.class));
							finish();
						}
					});
			
			         TextView tv_scene = (TextView)view.findViewById(R.id.tv_scene);
			         tv_scene.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						pop.dismiss();
							startActivity(new Intent(DeviceActivityByID.this,SceneActivity.class));
							finish();
						}
					});
			         
				      final TextView tv_device = (TextView)view.findViewById(R.id.tv_device);
				        tv_device.setText(getResources().getString(R.string.SystemManagement));
				         tv_device.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
							pop.dismiss();
								startActivity(new Intent(DeviceActivityByID.this,ConfigActivity.class));
								finish();
							}
						});
			         
			         
			         final TextView tv_location = (TextView)view.findViewById(R.id.tv_location);
			         tv_location.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						pop.dismiss();
							// Only users whose group is "admins" may open location management;
							// everyone else gets a toast and stays here.
							if("admins".equals(userType)){
								startActivity(new Intent(DeviceActivityByID.this,LocationActivity.class));
								finish();
							}else{
								UIUtils.toast(DeviceActivityByID.this, getResources().getString(R.string.operate));
							}
							
						}
					});
			         
			         break;
				}
					
				case R.id.ib_add:{
					Intent intent = new Intent(DeviceActivityByID.this,DeviceAddActivityByID.class);
					// The add screen receives the location's id and name as plain extras, not the
					// Location object.
					intent.putExtra("locationid", location1.getId());
					intent.putExtra("locationname", location1.getName());
					startActivity(intent);
					break;
				}
				// Switches to the name-sorted view from cached data; no server request is sent.
				case R.id.tv_all:
				{
					
					tv_all.setTextColor(getResources().getColor(R.color.common_font_color_2));
					tv_statue.setTextColor(getResources().getColor(R.color.common_font_color_4));
					initDateByNothing();
					break;
				}
				case R.id.tv_statue:
				{
					// Highlights the status tab and re-sorts the cached data by online status,
					// then by name.
					tv_all.setTextColor(getResources().getColor(R.color.common_font_color_4));
					tv_statue.setTextColor(getResources().getColor(R.color.common_font_color_2));
					initDateByStatus();
					break;
				}
				case R.id.ib_scan:
				{
					// The scan reply comes back to this handler as code 100.
					LoginActivity.client.sendMessage(handler, new Device().getDeviceScan());
					Toast.makeText(DeviceActivityByID.this, "正在扫描...", Toast.LENGTH_LONG).show();
					break;
				}
				case R.id.title_name6:
				{
					// Opens the main screen without finishing this one, so back returns here.
					final Intent intent = new Intent(DeviceActivityByID.this,MainActivity.class);
					startActivity(intent);
					break;
				}
				}
			}


		/**
		 * Tapping a TX row passes -1 to changeLong, which matches no row position, then opens the
		 * editor with the tapped device under "bean".
		 */
		class OnGridViewItemClick implements AdapterView.OnItemClickListener {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				deviceAdapter.changeLong(-1);
				Device d = (Device) deviceAdapter.getItem(position);

				Intent intent = new Intent(DeviceActivityByID.this,
						DeviceEditActivityByID.class);
				intent.putExtra("bean", d);
				startActivity(intent);
			}

		}

		class OnGridViewItemLongClick implements
				AdapterView.OnItemLongClickListener {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the pressed row's position to changeLong on the left adapter.
				deviceAdapter.changeLong(position);
				// Returning true consumes the long press, so no item click fires after it.
				return true;
			}

		}
		/**
		 * Same as the left list's tap handler, but for RX devices in the right list's adapter.
		 */
		class OnGridViewItemClick1 implements AdapterView.OnItemClickListener {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				deviceAdapter1.changeLong(-1);
				Device d = (Device) deviceAdapter1.getItem(position);

				Intent intent = new Intent(DeviceActivityByID.this,
						DeviceEditActivityByID.class);
				intent.putExtra("bean", d);
				startActivity(intent);
			}

		}

		/**
		 * Same as the left list's long-press handler, but acts on the right list's adapter.
		 */
		class OnGridViewItemLongClick1 implements
				AdapterView.OnItemLongClickListener {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				deviceAdapter1.changeLong(position);
				return true;
			}

		}
}
