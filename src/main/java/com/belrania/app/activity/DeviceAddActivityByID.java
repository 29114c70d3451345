/*
 * Collects a new device's name, type (TX or RX), location and network settings, checks them, and
 * sends an add-device XML message through LoginActivity.client; the reply comes back on handler
 * and is shown as a toast. The location list comes from ParseUtil.result, and intent extras can
 * preset the choice. An optional picture goes from the chooser popup through the camera or
 * gallery, then the crop activity, to setPicToView. setPicToView saves it under device_pic and
 * keeps a Base64 copy. The id generated in init is both the device id sent on confirm and the key
 * in the saved image's file name.
 */
package com.belrania.app.activity;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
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
import com.belrania.app.utils.DensityUtil;
import com.belrania.app.utils.ParseUtil;
import com.belrania.app.utils.UIUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceAddActivityByID extends BaseActivity implements View.OnClickListener {

	private TextView tv_name,tv_type,tv_location;
	private ImageButton iv_back;
	private Button bu_ok;
	private EditText device_name;
	/**
	 * Generated once per screen in init; removeOldImage(id) and setPicToView use it, so images are
	 * tied to this device.
	 */
	private String id;
	private String status;
	/**
	 * Id of the chosen location sent with the device; when empty, the device is built with a null
	 * Location.
	 */
	private String locationId;
	private String tLocationId;
	/**
	 * Each map holds "id" and "name" in the same order as the parsed locations, so a dialog row
	 * position indexes it directly.
	 */
	private List<Map<String, String>> locations;
	private DialogAdapter dialogAdapter;
	/**
	 * Set in onCreate and cleared in onDestroy; handler only reacts to replies while it is true.
	 */
	private boolean alive=false;
	/**
	 * Camera output path, read back when request code 2 returns so the captured file can be
	 * cropped.
	 */
	private String takePicturePath;
	private ImageButton ib_image;
	/**
	 * Base64 text of the cropped JPEG, filled by setPicToView.
	 */
	private String encodeToString;
	private String filePath;
	private PopupWindow mPopupWindowDialog;
	private Button mTextViewDialogTakePicture;
	private Button mTextViewDialogAlbum;
	private Button mTextViewDialogCancel;
	/**
	 * Same directory as IMAGE_FILE_PATH but with a trailing slash; removeOldImage lists this
	 * directory.
	 */
	private String imageFilePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/device_pic/";
	private TextView title_name3;
	private TextView title_name4;
	private TextView title_name7;
	private ImageButton ib_add;
	private ImageButton ib_user;
	private ImageButton ib_tools;
	private ImageButton tool_menu;
	/**
	 * Stays 0 unless a location id matches in init, so by default the first location is
	 * preselected.
	 */
	private int tLocationIndex =0;//选择的区域下标
	/**
	 * setPicToView never touches this; each confirmed submission puts one new Channel here in
	 * place of the last one before the list is handed to Device.
	 */
	List<Channel> channellist = new ArrayList<Channel>();
	private EditText et_gateway,et_mac,ev_ip,ev_port,et_mask;
	private String IMAGE_FILE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/device_pic";
	/**
	 * Choices offered by the type dialog; the clicked row position indexes this array.
	 */
	private String[] types = new String[] {"TX", "RX"};
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deviceeditbylocation);
		MyAppLication.getInstance().addActivity(this);
		// Set before init so replies that arrive once the screen is built are handled.
		alive=true;
		initBar();
		init();
		}
	private void init() {
		// The popup is built first so its three buttons already route clicks to onClick before
		// ib_image can open it.
		initPop();
		device_name= (EditText) findViewById(R.id.device_name);
		ib_image= (ImageButton) findViewById(R.id.ib_image);
		ib_image.setOnClickListener(this);
		// A fresh UUID per screen, so each add produces a new device id.
		id = UIUtils.MakeUUID();
		tv_type=(TextView) findViewById(R.id.tv_type);
		// Type defaults to the first entry, TX, so the type check on confirm passes without
		// opening the dialog.
		type = types[0];
		tv_type.setText(type);
		tv_type.setOnClickListener(this);
		//选择区域
		tv_location= (TextView) findViewById(R.id.tv_location1);
		tv_location.setOnClickListener(this);

		locations = new ArrayList<Map<String, String>>();
		// Reads locations from the shared parse result; a null list leaves locations empty.
		List<Location> loca = ParseUtil.result.getMessage()
				.getLocations();
		if(loca!= null){
			int len = loca.size();//有效区域个数
			for(int i=0;i<len;i++){
				String locationId = loca.get(i).getId();
				String locationNames = loca.get(i).getName();
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", locationId);
				map.put("name", locationNames);
				locations.add(map);
				// Records the row of the location whose id equals tLocationId, making it the
				// preselected one.
				if(tLocationId!=null && locationId.equals(tLocationId)){
					tLocationIndex =i;
				}
			}
		}
		
		// Extras from the caller override the default choice; a name equal to the literal "默认" is
		// shown as the localized R.string.Default while the id is still taken from "locationid".
		String locationname2 = (String) getIntent().getSerializableExtra("locationname");
		String locationid2 = (String) getIntent().getSerializableExtra("locationid");
		if(locationname2==null){
			if(tLocationIndex == -1 || locations.isEmpty()){
				tv_location.setText("");
			}else{
			// With no extras, the row at tLocationIndex supplies both the shown name and
			// locationId.
			tv_location.setText(locations.get(tLocationIndex).get("name"));
			locationId =locations.get(tLocationIndex).get("id");
			}
		}else if("默认".equals(locationname2)){
			tv_location.setText(getResources().getString(R.string.Default));
			locationId=locationid2;
		}else{
			tv_location.setText(locationname2);
			locationId=locationid2;
		}
		
		//连接信息
		ev_ip = (EditText) findViewById(R.id.ev_ip);
		ev_port = (EditText) findViewById(R.id.ev_port);
		et_mask = (EditText) findViewById(R.id.et_mask);
		et_gateway = (EditText) findViewById(R.id.et_gateway);
		et_mac = (EditText) findViewById(R.id.et_mac);
		
		bu_ok=(Button) findViewById(R.id.bu_ok);
		bu_ok.setOnClickListener(this);
	}
	/**
	 * Sets up the shared title bar: title text, back and navigation links, with the add, tools and
	 * menu buttons hidden.
	 */
	private void initBar() {
		//标头
		title_name3 = (TextView) findViewById(R.id.title_name3);
		title_name3.setOnClickListener(this);
		title_name4 = (TextView) findViewById(R.id.title_name4);
		title_name4.setOnClickListener(this);
		ib_add = (ImageButton) findViewById(R.id.ib_add);
		ib_add.setVisibility(View.INVISIBLE);
		title_name7 = (TextView) findViewById(R.id.title_name7);
		title_name7.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(getResources().getString(R.string.Equipmentinformation));
		ib_user = (ImageButton) findViewById(R.id.ib_user);
		ib_user.setImageResource(R.drawable.iconfont_gray_01);
		ib_tools = (ImageButton) findViewById(R.id.ib_tools);
		ib_tools.setVisibility(View.INVISIBLE);
		tool_menu = (ImageButton) findViewById(R.id.tool_menu);
		tool_menu.setVisibility(View.INVISIBLE);
	}
	
	/*******************************************************
	 * 销毁当前activity
	 */
	@Override
	protected void onDestroy() {
		// Clearing alive makes handler ignore server replies that arrive after the screen is
		// gone.
		alive=false;
		System.gc();
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_image:
			// Hides the soft keyboard first so it does not cover the picture popup shown at the
			// bottom.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			if (imm.isActive()) {  
			    imm.hideSoftInputFromWindow( v.getWindowToken() , 0 );  
			}  
			if (mPopupWindowDialog != null) {
				mPopupWindowDialog.showAtLocation(
						(View) findViewById(R.id.ib_image), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.tv_type:
			// The dialog is shown before its window content is replaced, since AlertDialog
			// installs its own content when first shown.
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.show();
			// Clearing these flags lets the dialog window take focus and input, as set by the
			// soft-input mode below.
			alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			alertDialog.getWindow().setContentView(R.layout.dialog_list);
			ListView listview = (ListView) alertDialog.getWindow().findViewById(R.id.dialog_listview);
			Button dialog_btn = (Button) alertDialog.getWindow().findViewById(R.id.dialog_btn);
			ImageButton ib_quxiao = (ImageButton) alertDialog.getWindow().findViewById(R.id.ib_quxiao);
			ib_quxiao.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			// The bottom button of the shared list layout is not used here; rows are picked by
			// tapping.
			dialog_btn.setVisibility(View.GONE);
			TextView dialog_title = (TextView) alertDialog.getWindow().findViewById(R.id.dialog_title);
			dialog_title.setText(getResources().getString(R.string.Devicetype1));
			
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			// Each row map uses the key "key", which the SimpleAdapter below binds to row_text.
			for (int i = 0; i < types.length; i++) {
				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("key", types[i]);
				list.add(map2);
			}
			SimpleAdapter adapter1 = new SimpleAdapter(this, list, R.layout.common_row, new String[]{"key"}, new int[]{R.id.row_text});
			listview.setAdapter(adapter1);
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Updates both the field sent on confirm and the shown label, then closes the
					// dialog.
					type = types[position];
					tv_type.setText(type);
					
					alertDialog.dismiss();
				}
			});
			break;
		case R.id.tv_location1:
			final AlertDialog alertDialog1 = new AlertDialog.Builder(this).create();
			alertDialog1.show();
			alertDialog1.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			alertDialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			alertDialog1.getWindow().setContentView(R.layout.dialog_list);
			ListView listview1 = (ListView) alertDialog1.getWindow().findViewById(R.id.dialog_listview);
			Button dialog_btn1 = (Button) alertDialog1.getWindow().findViewById(R.id.dialog_btn);
			ImageButton ib_quxiao1 = (ImageButton) alertDialog1.getWindow().findViewById(R.id.ib_quxiao);
			ib_quxiao1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog1.dismiss();
				}
			});
			dialog_btn1.setVisibility(View.GONE);
			TextView dialog_title1 = (TextView) alertDialog1.getWindow().findViewById(R.id.dialog_title);
			dialog_title1.setText(getResources().getString(R.string.Equipmentlocation));
			
			// The adapter shares the locations list, so the clicked position maps to the same id
			// and name pair.
			dialogAdapter = new DialogAdapter(this, locations);
			listview1.setAdapter(dialogAdapter);
			listview1.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
						// Picking a row replaces locationId; a row named "默认" is shown with the
						// localized default label.
						locationId =locations.get(position).get("id");
						String names =locations.get(position).get("name");
						if("默认".equals(names)){
							tv_location.setText(getResources().getString(R.string.Default));
						}else{
						tv_location.setText(names);
						}
						alertDialog1.dismiss();
				}
			});
			break;
		case R.id.bu_ok:// 添加新设备
			// Checks run in a fixed order and stop at the first failure: "&" in the name, empty
			// name, missing or invalid IP, invalid gateway or mask, missing or invalid MAC, then
			// empty type. The trim means a name of only spaces counts as empty.
			String name = device_name.getText().toString().trim();
			if(name.contains("&")){
				UIUtils.toast(DeviceAddActivityByID.this, getResources().getString(R.string.Containsillegalcharacters));
			}else{
				if (TextUtils.isEmpty(name)) {
					UIUtils.toast(DeviceAddActivityByID.this, getResources().getString(R.string.devname));
				} else {
					String ip_add = ev_ip.getText().toString().trim();
					String port = ev_port.getText().toString().trim();
					String gateway = et_gateway.getText().toString().trim();
					String netmask = et_mask.getText().toString().trim();
					String mac_ad = et_mac.getText().toString().trim();
					if (TextUtils.isEmpty(ip_add)) {
						UIUtils.toast(DeviceAddActivityByID.this, getResources().getString(R.string.entertheIPaddress));
					}else if (!UIUtils.checkIP(ip_add)) {
							UIUtils.toast(DeviceAddActivityByID.this, getResources().getString(R.string.enterIPaddressofright));
					} else if(!"".equals(gateway)&&!UIUtils.checkIP(gateway)) {
						UIUtils.toast(DeviceAddActivityByID.this, getResources().getString(R.string.entercorrectgateway));
					} else if(!"".equals(netmask)&&!UIUtils.checkIP(netmask)) {
						UIUtils.toast(DeviceAddActivityByID.this, getResources().getString(R.string.enterthecorrectsubnetmask));
					} else if (TextUtils.isEmpty(mac_ad)) {
						UIUtils.toast(DeviceAddActivityByID.this, getResources().getString(R.string.entertheMACaddress));
					} else if (!UIUtils.checkMAC(mac_ad)) {
						UIUtils.toast(DeviceAddActivityByID.this, getResources().getString(R.string.entercorrectMACaddress));
					}else if (TextUtils.isEmpty(type)) {
						UIUtils.toast(DeviceAddActivityByID.this, "请选择设备类型");
					} else {
						// The port is passed as typed, without validation, and may be empty.
						Net net = new Net(ip_add, port, netmask, gateway);
						Location location = null;
						// Without a chosen location the device carries a null Location; otherwise
						// only the id is set.
						if(!TextUtils.isEmpty(locationId))
							location = new Location(locationId, null);
						String channelName = "MyChannel";
						// Each submission sends one channel named "MyChannel" with a new UUID.
						String channelId= UIUtils.MakeUUID();
						System.out.println(channelId);
						Channel channel = new Channel(channelId, channelName);
						channellist.clear();
						channellist.add(channel);
						Device device = new Device(id, name, type, mac_ad,
								location , net , channellist, null, status);
						// The device is serialized by getDeviceAdd and sent; the reply is
						// delivered to handler.
						LoginActivity.client.sendMessage(handler, device.getDeviceAdd());
					}
				}
			}break;
		case R.id.textview_dialog_take_picture:
			String sdStatus = Environment.getExternalStorageState();
			// Without mounted external storage, a toast is shown and the method returns, leaving
			// the popup open.
			if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用  
			    Toast.makeText(this, "未检测到内存卡", Toast.LENGTH_SHORT).show();  
			    return;  
			}
			Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//调用相机
			// Capture goes to device_pic/IMG/ under a name made from the current time in
			// milliseconds, kept so request code 2 can find the file.
			takePicturePath = IMAGE_FILE_PATH +"/IMG/"+System.currentTimeMillis() + ".jpg";//设置图片存放路径
			File video_source = new File(takePicturePath);
			video_source.getParentFile().mkdirs();
			intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(video_source));
			// Request code 2 makes onActivityResult crop the file at takePicturePath.
			startActivityForResult(intent2, 2);
			if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
				mPopupWindowDialog.dismiss();
			}
			break;
		case R.id.textview_dialog_album: // 选择本地图片
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			// The gallery result is read from the returned intent's data, not from this path.
			takePicturePath = getIntent().getStringExtra("data");
			// Request code 1 sends the picked image's URI to startPhotoZoom.
			startActivityForResult(intent, 1);
			if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
				mPopupWindowDialog.dismiss();
			}
			break;
		case R.id.textview_dialog_cancel: // 取消选择图片
			// Deletes saved images for this id and restores a placeholder icon chosen by type.
			removeOldImage(id);
			if(type.equals(Constant.DeviceType.SCAT_HSDA_120R))
				ib_image.setImageResource(R.drawable.iconfont_big_gray6_11);
			else
				ib_image.setImageResource(R.drawable.iconfont_big_gray6_02);
			if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
				mPopupWindowDialog.dismiss();
			}
			break;
		case R.id.title_name7:
			// Title-bar links: title_name7 opens MainActivity, title_name3 opens LocationActivity,
			// title_name4 closes this screen.
			Intent intent3 = new Intent(this, MainActivity.class);
			startActivity(intent3);
			break;
		case R.id.title_name3:
			Intent intent1 = new Intent(this, LocationActivity.class);

			startActivity(intent1);
			break;
		case R.id.title_name4://返回
			finish();
			break;
		}
	}
	private Handler handler = new BaseHandler(this){
		@Override
		public void handleMessage(Message msg) {
			// Every reply carries a Result whose message status string selects the feedback.
			Result result = (Result) msg.obj;
			String istate = result.getMessage().getStatus();
			if (alive) {
				// For reply code 15 a toast matches the status; a status other than the three
				// listed shows nothing.
				if (msg.what == MethodInt.device_add) {
					if ("Success".equals(istate)) {
						UIUtils.toast(DeviceAddActivityByID.this, getResources().getString(R.string.Equipmentaddedsuccessfully));
					} else if ("Failed".equals(istate)) {
						UIUtils.toast(DeviceAddActivityByID.this, getResources().getString(R.string.Equipmenttoaddfailure));
					}else if ("Device already exist".equals(istate)) {
						UIUtils.toast(DeviceAddActivityByID.this, getResources().getString(R.string.devicenamealreadyexists));
					}
				} else if (msg.what == MethodInt.device_get_all) {
					if ("Success".equals(istate)) {
						DeviceAddActivityByID.super.onBackPressed();
					} else if ("Failed".equals(istate)) {
						
					}else if ("Device already exist".equals(istate)) {
						
					}
				}
			}
			// The message is still passed to BaseHandler after the local handling.
			super.handleMessage(msg);
		}
	};
	/**
	 * 初始化popupwindow
	 */
	@SuppressLint("InflateParams")
	private void initPop() {
		// Inflates the picture chooser once; this activity handles all three of its buttons in
		// onClick.
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);// 布局管理
		View popupViewDialog = layoutInflater.inflate(
				R.layout.post_daily_picture_choose_dialog, null);
		mTextViewDialogTakePicture = (Button) popupViewDialog
				.findViewById(R.id.textview_dialog_take_picture);// 拍照
		mTextViewDialogAlbum = (Button) popupViewDialog
				.findViewById(R.id.textview_dialog_album);// 本地相册
		mTextViewDialogCancel = (Button) popupViewDialog
				.findViewById(R.id.textview_dialog_cancel);// 取消
		mPopupWindowDialog = new PopupWindow(popupViewDialog,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A focusable popup with a background drawable and outside touch enabled can be dismissed
		// by tapping outside it.
		mPopupWindowDialog.setFocusable(true);
		mPopupWindowDialog.update();
		BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),
				(Bitmap) null);
		mPopupWindowDialog.setBackgroundDrawable(bitmapDrawable);
		mPopupWindowDialog.setOutsideTouchable(true);
		mTextViewDialogTakePicture.setOnClickListener(this);
		mTextViewDialogAlbum.setOnClickListener(this);
		mTextViewDialogCancel.setOnClickListener(this);

	}

	//1.相册     2.Camera    3.裁剪
	/************************************************************
	 * 处理选图、拍照和裁剪的结果
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("resultCode" + resultCode);
		 // A cancelled camera, gallery or crop step stops the chain here.
		 if (resultCode != RESULT_OK) {
	            return;
	        }
		switch (requestCode) {
		case 1: 
			try {
				// The picked image's URI goes to the crop step.
				startPhotoZoom(data.getData()); 
			}  catch (Exception e) {
				e.printStackTrace();
			}
		break;
		case 2: 
			try {
				// Crops the file the camera wrote to takePicturePath.
				File temp = new File(takePicturePath); 
				startPhotoZoom(Uri.fromFile(temp)); 
			}  catch (Exception e) {
				e.printStackTrace();
			}
		break;
		case 3: 
			try {
				// Because of return-data, the crop result carries the bitmap in its extras.
				if (data != null) {
					setPicToView(data);
				}
			}  catch (Exception e) {
				e.printStackTrace();
			}
		break;
		}
	}
	/**************************************************************
	 * 裁剪图片
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Starts the system crop activity with request code 3 and a 3:3 (square) ratio. The output
		// size is 70 dp converted to pixels by DensityUtil.dip2px.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX,aspectY是宽高的比例  
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);
		// outputX,outputY 是剪裁图片的宽高 
		intent.putExtra("outputX", DensityUtil.dip2px(this, 70));
		intent.putExtra("outputY", DensityUtil.dip2px(this, 70));
		// Asks for the cropped bitmap in the result extras under "data", which setPicToView reads.
		intent.putExtra("return-data", true); 
		startActivityForResult(intent, 3);
	}
	/****************************************************************
	 * 保存裁剪之后的图片数据
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// The cropped bitmap is saved to disk and also encoded to Base64.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			FileOutputStream outStream = null;
			String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/device_pic";
			File file = new File(path);
			// Creates device_pic if it is missing so the file stream can be opened.
			file.mkdirs();
			// The file name is the device id plus "_0.jpg"; for example, id abc gives
			// device_pic/abc_0.jpg.
			filePath = path+ "/"
					+ id+"_0.jpg";
			try {
				// Old images of this id are removed before the new one is written.
				removeOldImage(id);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				outStream = new FileOutputStream(filePath);
				// The bitmap is compressed twice: once to the file and once to memory, which
				// supplies the bytes for Base64.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] byteArray = baos.toByteArray();
				encodeToString = Base64.encodeToString(byteArray,
						Base64.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					outStream.flush();
					outStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The preview is updated in finally, so it shows the cropped photo even if saving
				// threw.
				ib_image.setImageBitmap(photo);
			}
		}
	}
	

	/**
	 * 删除旧图片
	 * @param id
	 */
	public void removeOldImage(String id) {
		// Deletes every file in device_pic named <id>_<suffix>; if the directory is missing,
		// listFiles returns null and nothing happens.
		File f = new File(imageFilePath);
		File[] files = f.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().startsWith(id + "_")) {
					files[i].delete();
				}
			}
		}
	}
}
