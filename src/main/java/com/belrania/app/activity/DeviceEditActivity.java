/*
 * Shows one device passed in the "bean" extra, lets the user rename it, choose its location from
 * the logged-in session's location list and replace its picture, then sends a modify request
 * through LoginActivity.client. Replies come back to the handler, which toasts or closes the
 * screen depending on the message kind and status. The picture path runs from the popup (camera or
 * gallery) through a crop request to setPicToView, which saves a temporary file in device_pic1 and
 * sets iconCropped. On OK that file is copied into device_pic and the old one removed. onCreate
 * must fill device, type, locations and tLocationIndex before init reads them.
 */
package com.belrania.app.activity;

import android.app.Activity;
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

/**
 * One onClick handles every clickable view by id, including the three buttons of the picture popup
 * and the OK button.
 */
public class DeviceEditActivity extends BaseActivity implements View.OnClickListener {

	

	private TextView iv_back;
	private TextView title_name;
	private TextView title_name5;
	private ImageButton ib_add;
	private TextView tv_name;
	private ImageButton ib_user;
	private ImageButton tool_menu;
	private ImageButton ib_tools;
	/**
	 * Device from the "bean" extra; init dereferences it and its Net without null checks, so the
	 * extra must be present.
	 */
	private Device device;

	private EditText et_mask;
	private EditText et_gateway;
	private EditText device_name;
	private EditText ev_ip;
	private EditText ev_port;
	private ImageButton ib_image;
	private EditText et_mac;
	private TextView tv_location;
	private TextView tv_type;
	/**
	 * Each map has the keys "id" and "name", in the same order as the session's location list, so
	 * a list position also indexes the location dialog.
	 */
	private List<Map<String,String>> locations;
	/**
	 * Taken from the passed device and never changed here; it picks the placeholder icon and is
	 * sent back unchanged.
	 */
	private String type;
	private String status;
	private PopupWindow mPopupWindowDialog;
	private Button mTextViewDialogTakePicture;
	private Button mTextViewDialogAlbum;
	private Button mTextViewDialogCancel;
	/**
	 * tLocationId is the device's current location, used only to find tLocationIndex; locationId
	 * is the value sent on OK and changes when the user picks another location.
	 */
	private String tLocationId;
	private String locationId;
	private String id;
	List<Channel> channellist;
	private DialogAdapter dialogAdapter;
	private Button bu_ok;
	/**
	 * True from onCreate until onDestroy; the handler acts on replies only while it is true.
	 */
	private boolean alive = false;
	/**
	 * Camera output file, read back when request code 2 returns.
	 */
	private String takePicturePath;
	/**
	 * Server replies arrive as a Result in msg.obj, and msg.what tells which request kind they
	 * answer.
	 */
	private Handler handler = new BaseHandler(this){
		public void handleMessage(Message msg) {

			Result result = (Result) msg.obj;
			// getMessage() is called before the alive check, so every message must carry a Result
			// with a message.
			String status = result.getMessage().getStatus();			
			if(alive){
				// Kind 15 answers an add request; its toasts use fixed text rather than string
				// resources.
				if(msg.what == MethodInt.device_add){//添加设备返回结果
					if("Success".equals(status)){
						UIUtils.toast(DeviceEditActivity.this, "设备添加成功");
					}else if("Failed".equals(status)){
						UIUtils.toast(DeviceEditActivity.this, "设备添加失败");
					}else if("Device already exist".equals(status)){
						UIUtils.toast(DeviceEditActivity.this, "设备名已经存在");
					}
				}else if(msg.what == MethodInt.device_modify){//修改设备信息返回结果
					if("Success".equals(status)){
						UIUtils.toast(DeviceEditActivity.this, getResources().getString(R.string.Equipmentischanged));
					}else if("Failed".equals(status)){
						UIUtils.toast(DeviceEditActivity.this, getResources().getString(R.string.Equipmentmodificationfailure));
					}else if("Device already exist".equals(status)){
						UIUtils.toast(DeviceEditActivity.this, getResources().getString(R.string.devicealreadexists));
					}
				}else if(msg.what == MethodInt.device_get_all){
					if("Success".equals(status)){
						DeviceEditActivity.super.onBackPressed();
					}else if("Failed".equals(status)){
						if("Device already exist".equals(status)){
							
						}
					}
				}
			}
			// The base handler's own handling runs for every message, whatever alive is.
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deviceedit);
		// Registers this activity with the application singleton.
		MyAppLication.getInstance().addActivity(this);
		// Set before anything else so replies are accepted from here on.
		alive = true;
		// ParseUtil.result must already hold the login result; the user's group later decides
		// whether init makes the screen read-only.
		User user = ParseUtil.result.getMessage().getUser();
		userType = user.getGroup();
		device = (Device) getIntent().getSerializableExtra("bean");
		if(device!=null){
			Location tlocation = device.getLocation();
			if(tlocation!=null){
				tLocationId = tlocation.getId();
			}
			type = device.getType();
		}
		locations = new ArrayList<Map<String,String>>();
		// Builds locations and records the index of the device's current location; e.g. if the
		// third entry's id equals tLocationId, tLocationIndex becomes 2, and with no match it
		// stays -1.
		List<Location> lc = ParseUtil.result.getMessage().getLocations();
		if(lc!=null){
			int size = lc.size();
			for (int i = 0; i < size; i++) {
				String id = lc.get(i).getId();
				String name = lc.get(i).getName();
				Map<String,String> m = new HashMap<String, String>();
				m.put("id", id);
				m.put("name", name);
				locations.add(m);
				if(tLocationId!=null){
					if(id.equals(tLocationId)){
						tLocationIndex = i;
					}
				}
				
			}
		}
		
		
		// initBar and init run last because init reads device, type, locations and tLocationIndex
		// set above.
		initBar();
		init();
	}

	

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy so late replies are dropped by the handler.
		alive = false;
		System.gc();
		super.onDestroy();
	}



	private void initBar() {
		iv_back = (TextView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		// The "ru" extra picks the title: "1" gives Signalswitching, "2" gives
		// EquipmentManagement, and any other value keeps the layout's text.
		String value = (String) getIntent().getSerializableExtra("ru");
		if("1".equals(value)){
			title_name.setText(getResources().getString(R.string.Signalswitching));
		}else if("2".equals(value)){
			title_name.setText(getResources().getString(R.string.EquipmentManagement));
		}
		
		title_name.setOnClickListener(this);

		title_name5 = (TextView) findViewById(R.id.title_name5);
		title_name5
				.setText(getResources().getString(R.string.Modifytheequipment));

		ib_add = (ImageButton) findViewById(R.id.ib_add);
		// The add, tools and menu buttons are hidden on this screen.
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
	
	private String[] types;
	
	/**
	 * Empty by default, so the role check in init fails until onCreate sets the group.
	 */
	private String userType ="";

	private void init() {
		initPop();
		types = new String[]{"SCAT_HSDA_120T", "SCAT_HSDA_120R"};
		
		device_name = (EditText) findViewById(R.id.device_name);
		device_name.setText(device.getName());
		status = device.getStatus();
		tv_type = (TextView) findViewById(R.id.tv_type);
		
		tv_type.setText(device.getType());
		
		et_mac = (EditText) findViewById(R.id.et_mac);
		et_mac.setText(device.getMac());
		tv_location = (TextView) findViewById(R.id.tv_location1);
		
		// -1 means the device's location was not found; locationId stays null and the request is
		// sent without a location.
		if(tLocationIndex==-1){
			tv_location.setText("");
		}else{
			String name = locations.get(tLocationIndex).get("name");
			// The raw location name "默认" is shown as the localized Default string; the location
			// dialog applies the same mapping.
			if("默认".equals(name)){
				tv_location.setText(getResources().getString(R.string.Default));
			}else{
				tv_location.setText(name);
			}
			locationId = locations.get(tLocationIndex).get("id");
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
		// A bitmap returned at once is shown directly, and the callback sets one that loads later;
		// a null return falls back to the type's placeholder.
		Bitmap bitmap = asyncLoader.loadBitmap(ib_image, id, new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						ib_image.setImageBitmap(bitmap);
					}
				});
		if(bitmap==null){
			// SCAT_HSDA_120R has its own placeholder; every other type uses the other icon.
			if(type.equals(Constant.DeviceType.SCAT_HSDA_120R)){
				ib_image.setImageResource(R.drawable.iconfont_big_gray6_11);
			}else{
				ib_image.setImageResource(R.drawable.iconfont_big_gray6_02);
			}
			
		}else{
			ib_image.setImageBitmap(bitmap);
		}
		channellist = device.getChannels();
		bu_ok = (Button) findViewById(R.id.bu_ok);
		bu_ok.setOnClickListener(this);
		// Network fields are disabled for every user, so only name, location and image can be
		// edited, though all values are still checked and sent on OK.
		ev_ip.setEnabled(false);
		et_mac.setEnabled(false);
		et_gateway.setEnabled(false);
		et_mask.setEnabled(false);
		ev_port.setEnabled(false);
		
		tv_type.setEnabled(false);
		// Hints are cleared so empty disabled fields show nothing.
		ev_port.setHint(null);
		et_mask.setHint(null);
		et_gateway.setHint(null);
		// The operators and views groups get a read-only screen: OK hidden, every field and the
		// image disabled, and text greyed.
		if("operators".equals(userType) || "views".equals(userType)){
			bu_ok.setVisibility(View.INVISIBLE);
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
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popView = mLayoutInflater.inflate(R.layout.post_daily_picture_choose_dialog, null);
		mTextViewDialogTakePicture = (Button) popView.findViewById(R.id.textview_dialog_take_picture);
		mTextViewDialogAlbum = (Button) popView.findViewById(R.id.textview_dialog_album);
		mTextViewDialogCancel = (Button) popView.findViewById(R.id.textview_dialog_cancel);		
		
		// Full-width popup; a background drawable plus outside-touchable lets a tap outside it
		// dismiss it.
		mPopupWindowDialog = new PopupWindow(popView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		mPopupWindowDialog.setFocusable(true);// 设置PopupWindow可获得焦点
		mPopupWindowDialog.update();
		mPopupWindowDialog.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		mPopupWindowDialog.setOutsideTouchable(true);// 设置PopupWindow外部区域可触摸

		
		
		// Popup buttons share this activity's onClick.
		mTextViewDialogTakePicture.setOnClickListener(this);
		mTextViewDialogAlbum.setOnClickListener(this);
		mTextViewDialogCancel.setOnClickListener(this);
	}

	/**
	 * Set by the popup's cancel button; on OK, stored images for this device id are deleted,
	 * leaving the placeholder.
	 */
	private boolean iconCancelled =false;
	private int tLocationIndex = -1;
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Back opens MainActivity without finishing this one, while a tap on the title
			// finishes it.
			startActivity(new Intent(DeviceEditActivity.this, MainActivity.class));
			break;
		case R.id.title_name:
			finish();
			break;
		case R.id.textview_dialog_take_picture://拍照
			// The camera writes to device_pic/IMG/<current millis>.jpg, which needs mounted
			// external storage; request code 2 is handled in onActivityResult.
			String sdStatus = Environment.getExternalStorageState();  
			if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) {   
			    Toast.makeText(this, "未检测到内存卡", Toast.LENGTH_SHORT).show();  
			    return;  
			}  
			Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takePicturePath = IMAGE_FILE_PATH+"/IMG/"+System.currentTimeMillis()+".jpg";
			File image = new File(takePicturePath);
			image.getParentFile().mkdirs();
			Uri imageUri = Uri.fromFile(image);
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(getImageByCamera, 2);
			if(mPopupWindowDialog != null && mPopupWindowDialog.isShowing()){
				mPopupWindowDialog.dismiss();
			}
			break;
		case R.id.textview_dialog_album://相册
			// Gallery pick uses request code 1; the chosen image's URI comes back in the result
			// intent.
			Intent i = new Intent(Intent.ACTION_PICK, null);  
	        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
			takePicturePath = getIntent().getStringExtra("data");
			startActivityForResult(i, 1);
			if(mPopupWindowDialog != null && mPopupWindowDialog.isShowing()){
				mPopupWindowDialog.dismiss();
			}
			break;
		case R.id.textview_dialog_cancel://取消
			// Marks the picture for removal: the placeholder shows now, a staged crop is dropped and
			// the stored files are deleted when OK is pressed.
			iconCancelled = true;
			iconCropped = false;
			if(type.equals(Constant.DeviceType.SCAT_HSDA_120R)){
				ib_image.setImageResource(R.drawable.iconfont_big_gray6_11);
			}else{
				ib_image.setImageResource(R.drawable.iconfont_big_gray6_02);
			}
			if(mPopupWindowDialog != null && mPopupWindowDialog.isShowing()){
				mPopupWindowDialog.dismiss();
			}
			break;
		case R.id.ib_image:
			// Hides the soft keyboard before showing the picture popup at the bottom of the
			// screen.
			InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);  
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
			}
			if (mPopupWindowDialog != null) {
				mPopupWindowDialog.showAtLocation((View) findViewById(R.id.ib_image), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.tv_location1:
			
			// The dialog is shown first, then its window content is replaced with dialog_list and
			// its views are looked up from that window.
			final AlertDialog alertDialog1= new AlertDialog.Builder(this).create();
			alertDialog1.show();
			alertDialog1.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  
		                   | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			alertDialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			alertDialog1.getWindow().setContentView(R.layout.dialog_list);	
			
			ListView listview1 = (ListView) alertDialog1.getWindow().findViewById(R.id.dialog_listview);
			Button dialog_btn1 = (Button) alertDialog1.getWindow().findViewById(R.id.dialog_btn);
			ImageButton ib_quxiao1 = (ImageButton) alertDialog1.getWindow().findViewById(R.id.ib_quxiao);
			ib_quxiao1.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					alertDialog1.dismiss();
				}
			});
			
			dialog_btn1.setVisibility(View.GONE);
			TextView title1 = (TextView) alertDialog1.getWindow().findViewById(R.id.dialog_title);
			title1.setText(getResources().getString(R.string.Equipmentlocation));
			
			dialogAdapter = new DialogAdapter(this, locations);
			listview1.setAdapter(dialogAdapter);
			listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position indexes locations directly, because the adapter was built on the
					// same list.
					locationId = locations.get(position).get("id");
					String name = locations.get(position).get("name");
					if("默认".equals(name)){
						tv_location.setText(getResources().getString(R.string.Default));
					}else{
						tv_location.setText(name);
					}
					
					alertDialog1.dismiss();
					
				}
			});
			
			break;
		case R.id.bu_ok:
			
			// Checks run in order: name without "&" and not empty, IP required and valid, gateway
			// and netmask optional but valid if given, MAC required and valid, then type; the
			// first failure toasts and returns without sending.
			String name = device_name.getText().toString().trim();
			if(name.contains("&")){
				UIUtils.toast(this, getResources().getString(R.string.Containsillegalcharacters));
				return;
			}
			if(TextUtils.isEmpty(name)){
				UIUtils.toast(this, getResources().getString(R.string.devname));
				return;
			}
			String ip = ev_ip.getText().toString().trim();
			String port = ev_port.getText().toString().trim();
			String gateway = et_gateway.getText().toString().trim();
			String netmask = et_mask.getText().toString().trim();
			String mac = et_mac.getText().toString().trim();
			if(TextUtils.isEmpty(ip)){
				UIUtils.toast(this, getResources().getString(R.string.entertheIPaddress));
				return;
			}else{
				if(!UIUtils.checkIP(ip)){
					UIUtils.toast(this, getResources().getString(R.string.enterIPaddressofright));
					return;
				}
			}
			if(!("".equals(gateway))){
				if(!UIUtils.checkIP(gateway)){
					UIUtils.toast(this,getResources().getString(R.string.entercorrectgateway) );
					return;
				}
			}
			
			if(!("".equals(netmask))){
				if(!UIUtils.checkIP(netmask)){
					UIUtils.toast(this, getResources().getString(R.string.enterthecorrectsubnetmask));
					return;
				}
			}
			
			if(TextUtils.isEmpty(mac)){
				UIUtils.toast(this, getResources().getString(R.string.entertheMACaddress));
				return;
			}else{
				if(!UIUtils.checkMAC(mac)){
					UIUtils.toast(this, "请输入正确的MAC地址");
					return;
				}
			}
			
			
			if(TextUtils.isEmpty(type)){
				UIUtils.toast(this, "请选择设备类型");
				return;
			}
			// Net takes ip, port, netmask and gateway in that order.
			Net net = new Net(ip, port, netmask, gateway);
			Location location = null;
			// An empty locationId sends no location at all rather than an empty one.
			if(!TextUtils.isEmpty(locationId)){
				location = new Location(locationId, null);
			}
			
			// This local device shadows the field; it combines the edited values with the
			// unchanged id, channels and status.
			Device device = new Device(id, name, type, mac, location,net, channellist,null, status);
			String requestStr = device.getDeviceModify();
			// Image files are changed before the request is sent, so they change whatever the
			// server replies.
			if(iconCancelled){
				removeOldImage(id);
				iconCancelled=false;
			}
			// A new cropped picture replaces the stored one; e.g. for id 42, device_pic1/42_0.jpg
			// is copied to device_pic/42_0.jpg, then the temporary folder's files for 42 are
			// deleted.
			if(iconCropped){
				removeOldImage(id);
				iconCropped=false;
				String oldFilePath = CROP_FILE_PATH+"/"+id+"_0.jpg";
				String newFilePath = IMAGE_FILE_PATH+"/"+id+"_0.jpg";
				Copy(oldFilePath, newFilePath);
				removeCroppedImage(id);
			}
			// The server's reply comes back to handler.
			LoginActivity.client.sendMessage(handler, requestStr);
			break;
		
		}
	}
	
	private String filePath;
	private String imageFilePath;
	private AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
	private boolean imageChanged;
	
	/**
	 * device_pic1 holds the cropped picture until OK; device_pic, IMAGE_FILE_PATH, is the stored
	 * picture folder that loadBitmap's id refers to.
	 */
	String CROP_FILE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/device_pic1";
	private String IMAGE_FILE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/device_pic";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled, so a cancelled camera, gallery or crop leaves the picture
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 从相册选择后返回
			case 1:
				try {
					// A gallery pick goes on to cropping with the chosen URI.
					startPhotoZoom(data.getData());// 剪切函数
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 拍照后返回
			case 2:
				try {
					// After the camera returns, the file at takePicturePath is cropped.
					File temp = new File(takePicturePath);
					Uri uri = Uri.fromFile(temp);
					startPhotoZoom(uri);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 已调用裁剪后返回
			case 3:
				try {
					// The crop result carries the bitmap in its extras, which setPicToView reads.
					if (data != null) {
						setPicToView(data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
				
			}

		}
	}

	/**
	 * 裁剪图片
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a square crop (3:3) scaled to 70dp in pixels on each side, returned as data
		// under "data", with request code 3.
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
	
	private boolean iconCropped = false;
	private String encodeToString;
	/**
	 * 保存裁剪后的图片，并将其转为base64
	 */
	private void setPicToView(Intent picdata) {
		
		// Saves the cropped bitmap as JPEG at quality 100 to device_pic1/<id>_0.jpg, also
		// Base64-encodes it into encodeToString, sets iconCropped so OK promotes it, and shows it.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			final Bitmap bitmap = extras.getParcelable("data");
			FileOutputStream out = null;
			File file = new File(CROP_FILE_PATH);
			file.mkdirs();	
			filePath = CROP_FILE_PATH+"/"+id+"_0.jpg";

			try {
				iconCropped = true;
				imageChanged = true;
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				out = new FileOutputStream(filePath);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				encodeToString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					out.flush();
					out.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				ib_image.setImageBitmap(bitmap);
					
			}
		}
	}

	/**
	 * 删除以前对应设备ID的图片
	 */
	public void removeOldImage(String id) {  
        // Deletes every file in device_pic named <id>_<suffix>, so id 4 matches 4_0.jpg but not
        // 42_0.jpg; a missing folder lists as null and nothing is deleted.
        imageFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/device_pic/";
		File cacheDir = new File(imageFilePath);
        File[] cacheFiles = cacheDir.listFiles();  
        if (cacheFiles != null) {  
            for (int i = 0; i < cacheFiles.length; i++) {
            	if(cacheFiles[i].getName().startsWith(id + "_")){
            		cacheFiles[i].delete();  
            	}
            }  
        }  
    }
	
	/**
	 * Copies one byte at a time through buffered streams; returns true once all bytes are written
	 * and closed, false if opening or copying throws.
	 */
	public static boolean Copy(String oldPath, String newPath) {  
        try {  
	        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(oldPath)));
	        new File(newPath).getParentFile().mkdirs();
	        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(newPath)));
	        int val;  
	        try {
				while((val=bis.read())!=-1){
				    bos.write(val);
				}
				bos.flush();
	            bos.close();
	            bis.close();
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
	 * 删除临时目录中对应设备ID的图片
	 */
	public void removeCroppedImage(String id) {  
        // Same match as removeOldImage, over the device_pic1 temporary folder.
        File cacheDir = new File(CROP_FILE_PATH);  
        File[] cacheFiles = cacheDir.listFiles();  
        if (cacheFiles != null) {  
            for (int i = 0; i < cacheFiles.length; i++) {
            	if(cacheFiles[i].getName().startsWith(id + "_")){
            		cacheFiles[i].delete();  
            	}
            }  
        }  
    }
	
}
