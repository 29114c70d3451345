/*
 * Shows an existing device, passed in the launching Intent under "bean", for editing, and sends
 * the edited record to the server. Only the name, location and picture can be changed; the network
 * fields are always disabled, and users in the "operators" or "views" groups get a fully
 * read-only, greyed screen with no confirm button. A picture is chosen through a popup: camera
 * (request 2) or gallery (request 1) leads to a crop (request 3), and setPicToView stages the crop
 * in device_pic1. On confirm the staged picture replaces the cached one in device_pic, then a
 * Device built from the fields is sent through LoginActivity.client. The server's status reply
 * comes back to the handler, which shows a toast or leaves the screen.
 */
package com.belrania.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belrania.app.BaseHandler;
import com.belrania.app.Constant;
import com.belrania.app.Constant.MethodInt;
import com.belrania.app.MainActivity;
import com.belrania.app.MyAppLication;
import com.belrania.app.R;
import com.belrania.app.adapter.DialogAdapter;
import com.belrania.app.domain.Channel;
import com.belrania.app.domain.Device;
import com.belrania.app.domain.Location;
import com.belrania.app.domain.Net;
import com.belrania.app.domain.Result;
import com.belrania.app.domain.User;
import com.belrania.app.utils.AsyncBitmapLoader;
import com.belrania.app.utils.DensityUtil;
import com.belrania.app.utils.ParseUtil;
import com.belrania.app.utils.UIUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceEditActivityByID extends BaseActivity implements
		View.OnClickListener {

	private EditText et_mac, et_mask, et_gateway;
	private TextView tv_type, tv_name, tv_location, title_name2, title_name3, title_name7, title_name4;
	private EditText device_name, ev_ip, ev_port;
	private PopupWindow mPopupWindowDialog;
	private Device device;
	private ImageButton ib_image, ib_add, iv_back, ib_user, ib_tools, tool_menu;
	private String  locationId;
	private Button mTextViewDialogTakePicture, mTextViewDialogAlbum, mTextViewDialogCancel, bu_ok;
	/**
	 * takePicturePath holds the camera output file between the capture request and its result; id
	 * and type are copied from the device in init and onCreate and reused on confirm.
	 */
	private String takePicturePath, id, type, status, filePath, tLocationId,encodeToString;
	private DialogAdapter dialogAdapter;
	private List<Map<String, String>> locations;
	/**
	 * Becomes true once setPicToView has written a cropped picture to device_pic1; the confirm
	 * button then moves that file into device_pic.
	 */
	private boolean iconCropped;
	/**
	 * True only between onCreate and onDestroy, so server replies that arrive after the screen is
	 * destroyed are ignored.
	 */
	private boolean alive = false;
	/**
	 * Receives server replies for requests sent with this handler; msg.what picks the request kind
	 * and the Result status picks the toast.
	 */
	private Handler handler = new BaseHandler(this) {
		public void handleMessage(Message msg) {
			// Every message is cast to Result and its message is read directly, so any message
			// sent here must carry a Result with a non-null message.
			Result result = (Result) msg.obj;
			String status = result.getMessage().getStatus();
			if (alive) {
				// Code 15 shows the device-added texts, code 17 the modified texts, and code 18
				// closes the screen, but only on "Success".
				if (msg.what == MethodInt.device_add) {
					if ("Success".equals(status)) {
						UIUtils.toast(DeviceEditActivityByID.this, "设备添加成功");
					} else if ("Failed".equals(status)) {
						UIUtils.toast(DeviceEditActivityByID.this, "设备添加失败");
					} else if ("Device already exist".equals(status)) {
						UIUtils.toast(DeviceEditActivityByID.this, "设备名已经存在");
					}
				}else if(msg.what == MethodInt.device_modify){
					if ("Success".equals(status)) {
						UIUtils.toast(DeviceEditActivityByID.this, getResources().getString(R.string.Equipmentischanged));
					} else if ("Failed".equals(status)) {
						UIUtils.toast(DeviceEditActivityByID.this, getResources().getString(R.string.Equipmentmodificationfailure));
					} else if ("Device already exist".equals(status)) {
						UIUtils.toast(DeviceEditActivityByID.this, getResources().getString(R.string.devicealreadexists));
					}
				}else if(msg.what == MethodInt.device_get_all){
					if ("Success".equals(status)) {
						// Calls the superclass back handling directly, so any onBackPressed
						// override in this class is bypassed.
						DeviceEditActivityByID.super.onBackPressed();
					} else if ("Failed".equals(status)) {
					} else if ("Device already exist".equals(status)) {
					}
				}
			}
			super.handleMessage(msg);
		};
	};
	private AsyncBitmapLoader asyncLoader;
	private boolean imageChanged;
	List<Channel> channellist;
	/**
	 * Position of the device's current location in locations, or -1 when the device has none or
	 * its id is not in the global list.
	 */
	private int tLocationIndex=-1;
	/**
	 * IMAGE_FILE_PATH and imageFilePath both name the device_pic directory; imageFilePath carries
	 * a trailing slash.
	 */
	private String IMAGE_FILE_PATH, imageFilePath, userType = "";
	private String[] types = new String[] { "SCAT_HSDA_120T", "SCAT_HSDA_120R" };
	/**
	 * Set by the popup's cancel button; on confirm it makes the cached picture for this device be
	 * deleted.
	 */
	private boolean iconCancelled = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deviceeditbylocation);
		MyAppLication.getInstance().addActivity(this);
		alive = true;
		// ParseUtil.result must already hold a parsed login result; the user's group decides below
		// whether the screen is read-only.
		User user = ParseUtil.result.getMessage().getUser();
		userType = user.getGroup();
		//给设备当前的位置设定默认值
		Intent intent = getIntent();
		// init() reads the device's fields, including getNet(), without checks, so the launching
		// Intent must supply a device with a network block.
		device = (Device) intent.getSerializableExtra("bean");
		if(device!=null){
			Location location = device.getLocation();
			if(location!=null){
				tLocationId=location.getId();
			}
			type = device.getType();
		}
		//拿到全局的位置列表
		locations = new ArrayList<Map<String, String>>();
		// Each location becomes a map with "id" and "name" keys, which DialogAdapter and the
		// location dialog read later.
		List<Location> locationList = ParseUtil.result.getMessage().getLocations();
		if(locationList!=null){
			int size = locationList.size();
			for (int i = 0; i < size; i++) {
				Location loca = locationList.get(i);
				String id = loca.getId();
				String name = loca.getName();
				Map<String, String> locActive = new HashMap<String, String>();
				locActive.put("id", id);
				locActive.put("name", name);
				locations.add(locActive);
				// Example: for global ids "a", "b", "c" and a device location id "b",
				// tLocationIndex becomes 1, and init shows that name and presets locationId to
				// "b".
				if(tLocationId!=null&&id.equals(tLocationId)){
					tLocationIndex = i;
				}
			}
		}
		asyncLoader = new AsyncBitmapLoader();
		IMAGE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/device_pic";
		imageFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/device_pic/";
		// 标题初始化
		initBar();
		// 主体部分
		init();
	}

	@Override
	protected void onDestroy() {
		// Cleared before teardown so the handler drops any reply that is still in flight.
		alive = false;
		System.gc();
		super.onDestroy();
	}

	private void initBar() {
		title_name2 = (TextView) findViewById(R.id.title_name2);
		title_name2.setText(getResources().getString(R.string.Modifytheequipment));
		title_name4 = (TextView) findViewById(R.id.title_name4);
		title_name4.setOnClickListener(this);
		title_name7 = (TextView) findViewById(R.id.title_name7);
		title_name7.setOnClickListener(this);
		title_name3 = (TextView) findViewById(R.id.title_name3);
		title_name3.setOnClickListener(this);
		ib_add = (ImageButton) findViewById(R.id.ib_add);
		ib_add.setVisibility(View.INVISIBLE);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(getResources().getString(R.string.Equipmentinformation));
		ib_user = (ImageButton) findViewById(R.id.ib_user);
		ib_user.setImageResource(R.drawable.iconfont_gray_01);
		ib_tools = (ImageButton) findViewById(R.id.ib_tools);
		ib_tools.setVisibility(View.INVISIBLE);
		tool_menu = (ImageButton) findViewById(R.id.tool_menu);
		tool_menu.setVisibility(View.INVISIBLE);
	}

	private void init() {
		// 图片浏览模式的弹出框
		initPop();
		device_name = (EditText) findViewById(R.id.device_name);
		device_name.setText(device.getName());
		//设备类型不可编辑
		status = device.getStatus();
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_type.setText(device.getType());
		et_mac = (EditText) findViewById(R.id.et_mac);
		et_mac.setText(device.getMac());
		tv_location = (TextView) findViewById(R.id.tv_location1);
		// With no matched location the label stays blank and locationId stays null, so a confirm
		// without choosing one sends no location.
		if(tLocationIndex==-1){
			tv_location.setText("");
		}else{
			String name = locations.get(tLocationIndex).get("name");
			// The stored name "默认" is replaced by the localized Default string; other names are
			// shown as stored.
			if("默认".equals(name)){
				tv_location.setText(getResources().getString(R.string.Default));
			}else{
				tv_location.setText(name);
			}
			locationId=locations.get(tLocationIndex).get("id");
		}
		tv_location.setOnClickListener(this);
		ev_ip = (EditText) findViewById(R.id.ev_ip);
		ev_ip.setText(device.getNet().getIp());
		ev_port = (EditText) findViewById(R.id.ev_port);
		ev_port.setText(device.getNet().getPort());
		et_mask = (EditText) findViewById(R.id.et_mask);
		et_mask.setText(device.getNet().getNetmask());
		et_gateway = (EditText) findViewById(R.id.et_gateway);
		et_gateway.setText(device.getNet().getGateway());
		ib_image = (ImageButton) findViewById(R.id.ib_image);
		ib_image.setOnClickListener(this);
		id = device.getId();
		//不可编辑
		ev_ip.setEnabled(false);
		tv_type.setEnabled(false);
		et_mac.setEnabled(false);
		et_gateway.setEnabled(false);
		et_mask.setEnabled(false);
		ev_port.setEnabled(false);
		ev_port.setHint(null);
		et_mask.setHint(null);
		et_gateway.setHint(null);
		// When loadBitmap returns null, a placeholder chosen by device type is shown; the callback
		// replaces the image with whatever bitmap it delivers.
		Bitmap bitmap = asyncLoader.loadBitmap(ib_image, id, new AsyncBitmapLoader.ImageCallBack() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmapbattary) {
				ib_image.setImageBitmap(bitmapbattary);
			}
		});
		if (bitmap == null) {
			// An RX device (Constant.DeviceType.SCAT_HSDA_120R) gets the gray6_11 icon and any other
			// type gets gray6_02; the popup's cancel button uses the same rule.
			if (type.equals(Constant.DeviceType.SCAT_HSDA_120R)) {
				ib_image.setImageResource(R.drawable.iconfont_big_gray6_11);
			} else {
				ib_image.setImageResource(R.drawable.iconfont_big_gray6_02);
			}
		} else {
			ib_image.setImageBitmap(bitmap);
		}
		// The channel list is not editable here; it is passed through unchanged into the modified
		// device.
		channellist = device.getChannels();
		bu_ok = (Button) findViewById(R.id.bu_ok);
		bu_ok.setOnClickListener(this);
		
		
		
		//运营商和用户隐藏并且不可编辑
		if("operators".equals(userType)||"views".equals(userType)){
			//隐藏按钮
			bu_ok.setVisibility(View.INVISIBLE);
			//不可编辑
			et_gateway.setEnabled(false);
			et_mask.setEnabled(false);
			ev_port.setEnabled(false);
			ev_ip.setEnabled(false);
			et_mac.setEnabled(false);
			device_name.setEnabled(false);
			tv_location.setEnabled(false);
			tv_type.setEnabled(false);
			ib_image.setEnabled(false);
			if(TextUtils.isEmpty(ev_port.getText().toString())){
				ev_port.setHint(null);
			}
			if(TextUtils.isEmpty(et_gateway.getText().toString())){
				et_gateway.setHint(null);
			}
			//颜色变成gray
			et_mask.setTextColor(getResources().getColor(R.color.common_font_color_7));
			et_gateway.setTextColor(getResources().getColor(R.color.common_font_color_7));
			ev_port.setTextColor(getResources().getColor(R.color.common_font_color_7));
			ev_ip.setTextColor(getResources().getColor(R.color.common_font_color_7));
			et_mac.setTextColor(getResources().getColor(R.color.common_font_color_7));
			device_name.setTextColor(getResources().getColor(R.color.common_font_color_7));
			tv_location.setTextColor(getResources().getColor(R.color.common_font_color_7));
			tv_type.setTextColor(getResources().getColor(R.color.common_font_color_7));
		}
	
	
		
	}

	private void initPop() {
		// 图片浏览模式的弹出框
		View dialog = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.post_daily_picture_choose_dialog, null);
		mTextViewDialogTakePicture = (Button) dialog.findViewById(R.id.textview_dialog_take_picture);
		mTextViewDialogAlbum = (Button) dialog.findViewById(R.id.textview_dialog_album);
		mTextViewDialogCancel = (Button) dialog.findViewById(R.id.textview_dialog_cancel);
		mPopupWindowDialog = new PopupWindow(dialog, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupWindowDialog.setFocusable(true);
		mPopupWindowDialog.update();
		// A background is set so that outside touches can dismiss the popup together with
		// setOutsideTouchable.
		mPopupWindowDialog.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		mPopupWindowDialog.setOutsideTouchable(true);
		mTextViewDialogTakePicture.setOnClickListener(this);
		mTextViewDialogAlbum.setOnClickListener(this);
		mTextViewDialogCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view id; the three popup buttons share this listener with the
		// title bar and form.
		switch (v.getId()) {
		case R.id.title_name4:
			finish();
			break;
		case R.id.title_name7:
			Intent intent3 = new Intent(this,MainActivity.class);
			startActivity(intent3);
			break;
		case R.id.title_name3:
			Intent intent1 = new Intent(DeviceEditActivityByID.this, LocationActivity.class);
			startActivity(intent1);
			break;
		case R.id.tv_location1:
			// The dialog is shown first so its window exists before its content is replaced with
			// the dialog_list layout.
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.show();
			alertDialog.getWindow().clearFlags(131080);
			// 设置该属性是输入法自适应,方便显示list
			alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			alertDialog.getWindow().setContentView(R.layout.dialog_list);
			ListView listview = (ListView) alertDialog.getWindow().findViewById(R.id.dialog_listview);
			Button dialog_btn = (Button) alertDialog.getWindow().findViewById(R.id.dialog_btn);
			ImageButton ib_quxiao = (ImageButton) alertDialog.getWindow().findViewById(R.id.ib_quxiao);
			ib_quxiao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					alertDialog.dismiss();
				}
			});
			dialog_btn.setVisibility(View.GONE);
			TextView dialog_title = (TextView) alertDialog.getWindow().findViewById(R.id.dialog_title);
			dialog_title.setText(getResources().getString(R.string.Equipmentlocation));
			dialogAdapter = new DialogAdapter(this, locations);
			listview.setAdapter(dialogAdapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
					// Only locationId and the label change here; the new location is sent when the
					// confirm button is pressed.
					locationId = locations.get(position).get("id");
					String name = locations.get(position).get("name");
					if("默认".equals(name)){
						tv_location.setText( getResources().getString(R.string.Default));
					}else{
						tv_location.setText(name);
					}
					alertDialog.dismiss();
				}
			});
			break;
		// Hides the soft keyboard first so the popup is not covered, then shows it anchored at the
		// bottom of the screen.
		case R.id.ib_image:
			// 关闭键盘输入
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			if (mPopupWindowDialog != null) {
				mPopupWindowDialog.showAtLocation((View) findViewById(R.id.ib_image), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.textview_dialog_take_picture:
			// Capture needs mounted external storage, because the camera writes to a file under
			// device_pic.
			String sdStatus = Environment.getExternalStorageState();
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
				Toast.makeText(this, "未检测到内存卡", Toast.LENGTH_SHORT).show();
				return;
			}
			// 调用系统相机
			Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Example: a capture at millisecond 1700000000000 writes to
			// device_pic/IMG/1700000000000.jpg, which onActivityResult case 2 then crops.
			takePicturePath = IMAGE_FILE_PATH+"/IMG/"+System.currentTimeMillis()+".jpg";
			File image = new File(takePicturePath);
			image.getParentFile().mkdirs();
			Uri imageUri = Uri.fromFile(image);
			intent2.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent2, 2); // 采用ForResult打开
			if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
				mPopupWindowDialog.dismiss();
			}
			break;
		// The gallery result arrives as request 1, whose returned data URI is cropped;
		// takePicturePath is overwritten here with the Intent's "data" extra.
		case R.id.textview_dialog_album:
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			takePicturePath = getIntent().getStringExtra("data");
			startActivityForResult(intent, 1);
			if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
				mPopupWindowDialog.dismiss();
			}
			break;
		// Resets the preview to the type's placeholder, drops a staged crop and marks the cached
		// picture for deletion; the deletion happens on confirm.
		case R.id.textview_dialog_cancel:
			iconCancelled = true;
			iconCropped = false;
			if (type.equals(Constant.DeviceType.SCAT_HSDA_120R)) {
				ib_image.setImageResource(R.drawable.iconfont_big_gray6_11);
			} else {
				ib_image.setImageResource(R.drawable.iconfont_big_gray6_02);
			}
			if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
				mPopupWindowDialog.dismiss();
			}
			break;
		case R.id.bu_ok:	
			//基本信息判断
			String name = device_name.getText().toString().trim();
			if(name.contains("&")){
				UIUtils.toast(DeviceEditActivityByID.this, getResources().getString(R.string.Containsillegalcharacters));
				return;
			}
			if (TextUtils.isEmpty(name)) {
				UIUtils.toast(DeviceEditActivityByID.this, getResources().getString(R.string.devname));
				return;
			}
			//判断ip mac 和 子网  网关
			String ip = ev_ip.getText().toString().trim();
			String port = ev_port.getText().toString().trim();
			String gateway = et_gateway.getText().toString().trim();
			String netmask = et_mask.getText().toString().trim();
			String mac = et_mac.getText().toString().trim();
			if (TextUtils.isEmpty(ip)) {
				UIUtils.toast(DeviceEditActivityByID.this, getResources().getString(R.string.entertheIPaddress));
				return;
			} else if (!UIUtils.checkIP(ip)) {
				UIUtils.toast(DeviceEditActivityByID.this, getResources().getString(R.string.enterIPaddressofright));
				return;
			}
			if (!"".equals(gateway) && !UIUtils.checkIP(gateway)) {
				UIUtils.toast(DeviceEditActivityByID.this, getResources().getString(R.string.entercorrectgateway));
				return;
			}
			if (!"".equals(netmask) && !UIUtils.checkIP(netmask)) {
				UIUtils.toast(DeviceEditActivityByID.this, getResources().getString(R.string.enterthecorrectsubnetmask));
				return;
			}
			if (TextUtils.isEmpty(mac)) {
				UIUtils.toast(DeviceEditActivityByID.this, getResources().getString(R.string.entertheMACaddress));
				return;
			} else if (!UIUtils.checkMAC(mac)) {
				UIUtils.toast(DeviceEditActivityByID.this, "请输入正确的MAC");
				return;
			} 
			if(TextUtils.isEmpty(type)){
				UIUtils.toast(DeviceEditActivityByID.this, "请选择设备类型");
				return;
			}
			//组装net
			Net net_modify = new Net(ip,port,netmask,gateway);
			//组装Location
			Location location = null;
			// An empty locationId sends a null location; otherwise only the id is set and the name
			// is left null.
			if(!TextUtils.isEmpty(locationId)){
				location = new Location(locationId, null);
			}
			// Status and channels are carried over from the loaded device; the eighth argument is
			// sent as null.
			Device device_modify = new Device(id,name,type,mac,location,net_modify, channellist, null, status);
			String deviceModify = device_modify.getDeviceModify();

			// The cancel choice from the popup removes every cached file in device_pic named after
			// this device id.
			if (iconCancelled) {
				removeOldImage(id);
				iconCancelled = false;
			}
			// A staged crop is promoted: old cached files for the id are deleted,
			// device_pic1/<id>_0.jpg is copied into device_pic, then the staged files are removed.
			if(iconCropped){
				removeOldImage(id);
				iconCropped = false;
                Copy(CROP_FILE_PATH+"/"+id + "_0.jpg",IMAGE_FILE_PATH+"/"+id + "_0.jpg");
                removeCroppedImage(id);
			}
			// The file work above is finished before the request is sent; the reply is handled by
			// handler through msg.what and its status.
			LoginActivity.client.sendMessage(handler,deviceModify);
			break;
		default:
			break;
		}

	}

	/**相册或者拍照返回事件, 调用剪裁事件*/
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results continue, so cancelling the camera, gallery or crop leaves the
		// current picture and flags unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1: // 剪裁相册
				try {
					// The gallery returns the chosen image's content URI in data, which goes
					// straight to the crop step.
					startPhotoZoom(data.getData());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2: // 剪裁拍照
				try {
					// The camera returns no data here; the image is read from the path stored when
					// the capture was requested.
					File temp = new File(takePicturePath);// 取照片路径
					startPhotoZoom(Uri.fromFile(temp));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3: // 处理剪裁逻辑
				try {
					if (data != null) {
						// A crop result without data is ignored; otherwise the returned bitmap is
						// stored and shown.
						setPicToView(data);// 让刚才选择裁剪出的图片显示在界面上
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	/** 剪裁逻辑 */
	public void startPhotoZoom(Uri uri) {
		// Requests a square crop (aspect 3 by 3, and outputX equal to outputY), with the bitmap
		// returned inline so that setPicToView can read it from the "data" extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);
		intent.putExtra("outputX", DensityUtil.dip2px(this, 70));
		intent.putExtra("outputY", DensityUtil.dip2px(this, 70));
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * CROP_FILE_PATH is the staging directory written by setPicToView.
	 */
	String CROP_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/device_pic1";
	
	/**
	 * Saves the cropped bitmap as a quality-100 JPEG named <id>_0.jpg in device_pic1, keeps a
	 * Base64 copy in encodeToString, and shows it in ib_image; for id "d7" the file is
	 * device_pic1/d7_0.jpg.
	 */
	private void setPicToView(Intent pic) {
		Bundle extras = pic.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			FileOutputStream fos = null;
            File file=new File(CROP_FILE_PATH);
            // Creates the staging directory if it is absent so that the FileOutputStream below can
            // create the file.
            file.mkdirs();

			filePath = CROP_FILE_PATH+"/" + id + "_0.jpg";
			try {
				// The flags are raised before the file is written, so the confirm button will try
				// to promote the staged file even if this write fails.
				iconCropped = true;
				imageChanged = true;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				fos = new FileOutputStream(filePath);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				encodeToString = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// 关闭输出流
				try {
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs in the finally block, so the preview shows the new bitmap even when saving
				// it threw.
				ib_image.setImageBitmap(photo);
            }
		}
	}

	/**
	 * Deletes files in device_pic named <imagekey>_<suffix>, so the key "12" matches "12_0.jpg"
	 * but not "112_0.jpg".
	 */
	public void removeOldImage(String imagekey) {
		File cacheDir = new File(imageFilePath);
		File[] cacheFiles = cacheDir.listFiles();
		// listFiles returns null when the directory does not exist, and then nothing is deleted.
		if (null != cacheFiles && cacheFiles.length > 0) {
			for (int i = 0; i < cacheFiles.length; i++) {
				if (cacheFiles[i].getName().startsWith(imagekey + "_")) {
					cacheFiles[i].delete();
				}
			}
		}
	}

    /**
     * Copies one byte at a time through buffered streams and overwrites newPath; it returns true
     * after a full copy, and false if either file cannot be opened or a read or write fails.
     */
    public static  boolean Copy(String oldPath, String newPath) {
        try {
            BufferedInputStream reader = new BufferedInputStream(new FileInputStream(new File(oldPath)));
            new File(newPath).getParentFile().mkdirs();
            BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(new File(newPath)));

            int len = -1;
            try {
                while ( (len=reader.read()) != -1) {
                    writer.write(len);
                }
                writer.flush();
                writer.close();
                reader.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same deletion as removeOldImage, but in the device_pic1 staging directory, run
     * after the staged picture has been copied out.
     */
    public void removeCroppedImage(String imagekey){

        File cacheDir = new File(CROP_FILE_PATH);
        File[] cacheFiles = cacheDir.listFiles();
        if (null != cacheFiles && cacheFiles.length > 0) {
            for (int i = 0; i < cacheFiles.length; i++) {
                if (cacheFiles[i].getName().startsWith(imagekey + "_")) {
                    cacheFiles[i].delete();
                }
            }
        }
    }
}
