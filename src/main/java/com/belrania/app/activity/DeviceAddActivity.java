/*
 * Collects a new device's name, TX/RX type, location, IP, port, mask, gateway, MAC and an optional
 * picture, and sends it as one request. init builds the location choices from the list already
 * parsed into ParseUtil.result. onClick checks the form and builds a Device whose getDeviceAdd
 * text goes to LoginActivity.client.sendMessage, and the anonymous handler turns the reply status
 * into a toast. Picture choice chains three activity results: camera (code 2) or album (code 1)
 * goes to startPhotoZoom, and its crop result (code 3) is saved by setPicToView. The id made in
 * init names both the device and its picture file.
 */
package com.belrania.app.activity;

import android.app.AlertDialog;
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
import android.view.View.OnClickListener;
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

public class DeviceAddActivity extends BaseActivity implements OnClickListener{
	private Button bu_ok;//提交按钮
	private TextView tv_location;//设备位置
	private EditText device_name;//设备名称
	private EditText ev_ip;
	private EditText ev_port;
	private EditText et_mask;
	private EditText et_gateway;
	private EditText et_mac;
	
	private TextView iv_back;//返回按钮
    private TextView title_name;
    private TextView title_name5;//标题
    private ImageButton ib_add;//隐藏的按钮
    private TextView tv_name;
    private ImageButton ib_user;
    private ImageButton ib_tools;
    private ImageButton tool_menu;
	/**
	 * One map per location with keys "id" and "name", in the order of the parsed list; positions
	 * picked in the location dialog index straight into it.
	 */
	private List<Map<String,String>> locations;
	/**
	 * When non-null, init picks the location whose id equals this value as the one shown first.
	 */
	private String tLocationId;
	/**
	 * Server id of the chosen location; if it is empty at submit time the Device gets a null
	 * Location.
	 */
	private String locationId;
	/**
	 * True from onCreate until onDestroy; the handler only shows toasts or closes the screen while
	 * it is true.
	 */
	private boolean alive = false;
	private PopupWindow mPopupWindowDialog;
	private Button mTextViewDialogTakePicture; 
	private Button mTextViewDialogAlbum; 
	private Button mTextViewDialogCancel; 
	/**
	 * File the camera is told to write to; case 2 of onActivityResult reads it back to start
	 * cropping.
	 */
	private String takePicturePath;
	/**
	 * One UUID for the life of this screen, used as the device id and as the prefix of its picture
	 * file name.
	 */
	private String id;
	private TextView tv_type;
	private String type;
	private DialogAdapter dialogAdapter;
	/**
	 * Directory with a trailing slash, scanned by removeOldImage; IMAGE_FILE_PATH below is the
	 * same directory without the slash.
	 */
	private String imageFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/device_pic/" ;
	private ImageButton ib_image;
	private String filePath;
	/**
	 * Base64 text of the last cropped JPEG, set by setPicToView.
	 */
	private String encodeToString;
	/**
	 * Index into locations shown at start; stays 0 unless tLocationId matches a later entry.
	 */
	private int tLocationIndex = 0;
	/**
	 * Each submit that passes validation puts one new Channel here in place of the last one.
	 */
	List<Channel> channellist = new ArrayList<Channel>();
	private String IMAGE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/device_pic";
	private String status;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers with the application's activity list, then builds the title bar and the form;
		// init needs ParseUtil.result to already hold a parsed message.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deviceedit);
		MyAppLication.getInstance().addActivity(this);
		// Set before init so a reply arriving on the handler at any later point is shown.
		alive = true;
		initBar();
		init();
	}

	private void init() {
		initPop();
		device_name = (EditText) findViewById(R.id.device_name);//设备名称
		ib_image = (ImageButton) findViewById(R.id.ib_image);
		ib_image.setOnClickListener(this);
		// Made here rather than at submit so the picture saved before submit and the device share
		// the same id.
		id = UIUtils.MakeUUID();
		tv_type = (TextView) findViewById(R.id.tv_type);
		// The first entry of types is the default, so type is never empty unless types changes.
		type = types[0];
		tv_type.setText(type);
		tv_type.setOnClickListener(this);
		tv_location = (TextView) findViewById(R.id.tv_location1);//位置
		tv_location.setOnClickListener(this);
		locations = new ArrayList<Map<String,String>>();
		// Locations come from the last parsed server result; a null list leaves locations empty.
		List<Location> locationList = ParseUtil.result.getMessage().getLocations();
		if(locationList != null){
			int size = locationList.size();
			for(int i=0; i<size; i++){
				String id = locationList.get(i).getId();
				String name  = locationList.get(i).getName();
				Map<String,String> map = new HashMap<String,String>();
				map.put("id",id);
				map.put("name",name);
				locations.add(map);
				if(tLocationId != null){
					if(id.equals(tLocationId))
						tLocationIndex = i;
				}
			}
		}
		if(tLocationIndex == -1 || locations.isEmpty()){
			tv_location.setText("");
		}else{
			// Example: with locations [A, B] and tLocationId equal to B's id the loop sets index
			// 1, so B's name is shown and B's id is stored; with tLocationId null, A is used.
			String name = locations.get(tLocationIndex).get("name");
			// The stored default name is swapped for the localized R.string.Default text, while
			// locationId still keeps the server id.
			if("默认".equals(name)){
				tv_location.setText(getResources().getString(R.string.Default));
			}else{
				tv_location.setText(name);
			}
			locationId = locations.get(tLocationIndex).get("id");
		}
		
	    ev_ip = (EditText) findViewById(R.id.ev_ip);
		ev_port = (EditText) findViewById(R.id.ev_port);
		et_mask = (EditText) findViewById(R.id.et_mask);
		et_gateway = (EditText) findViewById(R.id.et_gateway);
		et_mac = (EditText) findViewById(R.id.et_mac);
		bu_ok = (Button) findViewById(R.id.bu_ok);
		bu_ok.setOnClickListener(this);
	}

	private void initBar() {
		iv_back = (TextView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.EquipmentManagement));
		title_name.setOnClickListener(this);
		title_name5 = (TextView) findViewById(R.id.title_name5);
		title_name5.setText(getResources().getString(R.string.AddDevice));//标题
		ib_add = (ImageButton) findViewById(R.id.ib_add);//加号隐藏
		// The add, tools and menu buttons keep their space in the shared title bar but are not
		// shown here.
		ib_add.setVisibility(View.INVISIBLE);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(getResources().getString(R.string.Equipmentinformation));
		ib_user = (ImageButton) findViewById(R.id.ib_user);
		ib_user.setImageResource(R.drawable.iconfont_gray_01);
		ib_tools = (ImageButton) findViewById(R.id.ib_tools);//工具隐藏
		ib_tools.setVisibility(View.INVISIBLE);
		tool_menu = (ImageButton) findViewById(R.id.tool_menu);//三个点隐藏
		tool_menu.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy so a late reply does not touch the screen being torn
		// down.
		alive = false;
		System.gc();
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// Handles the title bar, the form and the three popup buttons wired in initPop, all
		// through one switch on view id.
		switch (v.getId()) {
		case R.id.iv_back: // 返回
			// Back opens MainActivity, while the title text finishes this screen instead.
			startActivity(new Intent(this,MainActivity.class));
			break;
		case R.id.title_name: // 返回
			finish();
			break;
		case R.id.ib_image:
			InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// 隐藏软键盘
			if (imm1.isActive()) {
				// The keyboard is hidden first so it does not cover the picture popup at the
				// bottom.
				imm1.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			if (mPopupWindowDialog != null) {
				mPopupWindowDialog.showAtLocation((View) findViewById(R.id.ib_image),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.tv_type:
			final AlertDialog	alertDialogType = new AlertDialog.Builder(this).create();
			// The dialog is shown before getWindow().setContentView so the custom list layout
			// replaces the content the dialog just built; clearing the focus flags lets its window
			// take keyboard input.
			alertDialogType.show();
			alertDialogType.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			alertDialogType.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			alertDialogType.getWindow().setContentView(R.layout.dialog_list);
			ListView listview = (ListView) alertDialogType.getWindow().findViewById(R.id.dialog_listview);
			Button dialog_btn = (Button) alertDialogType.getWindow().findViewById(R.id.dialog_btn);
			ImageButton ib_quxiao = (ImageButton) alertDialogType.getWindow().findViewById(R.id.ib_quxiao);
			ib_quxiao.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialogType.dismiss();
				}
			});
			// The dialog's button is hidden, since tapping a row commits the choice and the cancel
			// icon closes it.
			dialog_btn.setVisibility(View.GONE);

			TextView dialog_title = (TextView) alertDialogType.getWindow().findViewById(R.id.dialog_title);
			dialog_title.setText(getResources().getString(R.string.Devicetype1));
			// Rows are built in the same order as types, so a tapped position is also the index
			// into types.
			List<Map<String,String>> list = new ArrayList<Map<String,String>>();
			for (int i = 0; i < types.length; i++) {
				Map<String,String> map = new HashMap<String,String>();
				map.put("key", types[i]);
				list.add(map);
			}
			listview.setAdapter(new SimpleAdapter(this, list, R.layout.common_row, new String[]{"key"}, new int[]{R.id.row_text}));
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					type = types[position];	
					tv_type.setText(type);
					alertDialogType.dismiss();
				}
			});
			break;
		case R.id.tv_location1:
			final AlertDialog	alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.show();
			alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			alertDialog.getWindow().setContentView(R.layout.dialog_list);
			ListView listview1 = (ListView) alertDialog.getWindow().findViewById(R.id.dialog_listview);
			Button dialog_btn1 = (Button) alertDialog.getWindow().findViewById(R.id.dialog_btn);
			ImageButton ib_quxiao1 = (ImageButton) alertDialog.getWindow().findViewById(R.id.ib_quxiao);
			ib_quxiao1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			dialog_btn1.setVisibility(View.GONE);

			TextView dialog_title1 = (TextView) alertDialog.getWindow().findViewById(R.id.dialog_title);
			dialog_title1.setText(getResources().getString(R.string.Equipmentlocation));
			// A new adapter over the shared locations list is made each time the dialog opens.
			dialogAdapter = new DialogAdapter(this,locations);
			listview1.setAdapter(dialogAdapter);
			listview1.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The tapped position indexes locations because the adapter was built from
					// that same list.
					locationId = locations.get(position).get("id");
					String name = locations.get(position).get("name");
					if("默认".equals(name)){
						tv_location.setText(getResources().getString(R.string.Default));
					}else{
						tv_location.setText(name);
					}
					alertDialog.dismiss();
				}
			});
			break;
		case R.id.bu_ok:
			// Checks run in a fixed order and the first failure shows a toast and returns: name,
			// IP, gateway, mask, MAC, then type.
			String name = device_name.getText().toString().trim();//设备名称
			// An empty name holds no '&', so it passes this check and is caught by the empty check
			// next.
			if(name.contains("&")){
				UIUtils.toast(this,getResources().getString(R.string.Containsillegalcharacters));
				return;
			}
			if(TextUtils.isEmpty(name)){
				UIUtils.toast(this,getResources().getString(R.string.devname));
				return;
			}
			String ip = ev_ip.getText().toString().trim();
			// The port is not checked and may be sent as an empty string.
			String port = ev_port.getText().toString().trim();
			String gateway = et_gateway.getText().toString().trim();
			String netmask = et_mask.getText().toString().trim();
			String mac = et_mac.getText().toString().trim();
			if(TextUtils.isEmpty(ip)){
				UIUtils.toast(this,getResources().getString(R.string.entertheIPaddress));
				return;
			}else if(!UIUtils.checkIP(ip)){
				UIUtils.toast(this,getResources().getString(R.string.enterIPaddressofright));
				return;
			}
			// Gateway and mask are optional: an empty value skips checkIP and is sent empty, any
			// other value must pass checkIP.
			if(!"".equals(gateway) && !UIUtils.checkIP(gateway)){
				UIUtils.toast(this,getResources().getString(R.string.entercorrectgateway));
				return;
			}
			if(!"".equals(netmask) && !UIUtils.checkIP(netmask)){
				UIUtils.toast(this,getResources().getString(R.string.enterthecorrectsubnetmask));
				return;
			}
			//验证Mac地址
			if(TextUtils.isEmpty(mac)){
				//提醒
				UIUtils.toast(this,getResources().getString(R.string.entertheMACaddress));
				return;
			}else if(!UIUtils.checkMAC(mac)){
				//提醒
				UIUtils.toast(this,getResources().getString(R.string.entercorrectMACaddress));
				return;
			}
			if(TextUtils.isEmpty(type)){
				UIUtils.toast(this,"请选择设备类型");
				return;
			}
			Net net = new Net(ip,port,netmask,gateway);//网络
			
			// With no location chosen, null is passed to the Device.
			Location location = null;
			if(!TextUtils.isEmpty(locationId)){
				location = new Location(locationId,null);//位置
			}
			// A new channel id is made on every submit, while the device id stays the one made in
			// init.
			String id1 = UIUtils.MakeUUID(); 
			System.out.println(id1);
			Channel channelitem = new Channel(id1,"MyChannel");
			channellist.clear();
		    channellist.add(channelitem);
			Device info = new Device(id,name,type,mac,location,net,channellist,null,status);
			// The handler goes to the client together with the request text; handleMessage reads
			// each reply as a Result.
			LoginActivity.client.sendMessage(handler,info.getDeviceAdd());
			break;
		case R.id.textview_dialog_take_picture: // 拍照图片
			String sdStatus = Environment.getExternalStorageState();
			// The camera output file lives on external storage, so nothing starts unless that
			// storage is mounted.
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, "未检测到内存卡", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 定义图像保存的全路径
			takePicturePath = IMAGE_FILE_PATH + "/IMG/"
					+ System.currentTimeMillis() + ".jpg";
			File imageFile = new File(takePicturePath);
			imageFile.getParentFile().mkdirs();
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(imageFile));

			// Request code 2 brings the result back to case 2 of onActivityResult.
			startActivityForResult(intent, 2);
			if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
				mPopupWindowDialog.dismiss();
			}
			break;
		case R.id.textview_dialog_album: // 相册
			Intent intent1 = new Intent(
					Intent.ACTION_PICK, null);
			intent1.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			// The album result is read from the returned Intent's URI in case 1, not from this
			// path.
			takePicturePath = getIntent().getStringExtra("data");
			startActivityForResult(intent1, 1);
			if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
				mPopupWindowDialog.dismiss();
			}
			break;
		case R.id.textview_dialog_cancel: // 取消
			// Deletes every saved picture named after this device's id, puts back the placeholder
			// icon chosen by type and closes the popup.
			removeOldImage(id);
			if(type.equals(Constant.DeviceType.SCAT_HSDA_120R)){
				ib_image.setImageResource(R.drawable.iconfont_big_gray6_11);
			}else{
				ib_image.setImageResource(R.drawable.iconfont_big_gray6_02);
			}
			if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
				mPopupWindowDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the picture popup once; onClick only shows it, and its three buttons share this
	 * activity's onClick.
	 */
	private void initPop() {
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.post_daily_picture_choose_dialog, null);
		mTextViewDialogTakePicture = (Button) view
				.findViewById(R.id.textview_dialog_take_picture);
		mTextViewDialogAlbum = (Button) view
				.findViewById(R.id.textview_dialog_album);
		mTextViewDialogCancel = (Button) view
				.findViewById(R.id.textview_dialog_cancel);
		// 弹出选择框
		mPopupWindowDialog = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A focusable popup with a background drawable and outside touch enabled closes when the
		// user taps outside it.
		mPopupWindowDialog.setFocusable(true); // 设置PopupWindow可获得焦点
		mPopupWindowDialog.update(); // 刷新状态
		mPopupWindowDialog.setBackgroundDrawable(new BitmapDrawable(
				getResources(), (Bitmap) null));
		mPopupWindowDialog.setOutsideTouchable(true);
		// 添加点击监听事件
		mTextViewDialogTakePicture.setOnClickListener(this);
		mTextViewDialogAlbum.setOnClickListener(this);
		mTextViewDialogCancel.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("resultCode" + resultCode);
		// 结果码为RESULT_OK 说明操作成功
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 进入相册 以下是取出选中的图片
			case 1:
				try {
					// A missing Intent or URI throws inside the try and is only logged, so the
					// screen stays open.
					startPhotoZoom(data.getData());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 如果是调用相机拍照时
			case 2:
				try {
					File temp = new File(takePicturePath);
					startPhotoZoom(Uri.fromFile(temp));

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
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
	 * Asks a crop activity for a square crop (aspect 3:3) sized 70 dp converted to pixels, with
	 * return-data set so the bitmap comes back in the "data" extra read by setPicToView.
	 */
	public void startPhotoZoom(Uri uri) {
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
	 * Takes the cropped bitmap from the result extras, writes it as a JPEG file, keeps a Base64
	 * copy and shows it on the image button.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap bitmap = extras.getParcelable("data");
			// 将裁剪后的图片生成到SD卡
			FileOutputStream fileOut = null;

			final String IMAGE_FILE_PATH = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/device_pic";

			File file = new File(IMAGE_FILE_PATH);// 创建文件夹的文件对象
			// mkdirs creates the picture directory if it is missing, so the file stream below has
			// a place to write.
			file.mkdirs();// 创建文件夹
			// Example: for id "abc" the file is the external storage root plus
			// "/device_pic/abc_0.jpg".
			filePath = IMAGE_FILE_PATH + "/" + id + "_0" + ".jpg";
			ByteArrayOutputStream bos = null;
			try {
				// Old files for this id are removed before the new file is opened, so the new file
				// itself is not deleted and only the newest picture remains.
				removeOldImage(id);
					fileOut = new FileOutputStream(filePath);
					bos = new ByteArrayOutputStream();
					// The bitmap is compressed twice, once to the file and once to memory, since
					// the Base64 text needs the bytes in an array.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					byte[] byteArray = bos.toByteArray();
					encodeToString = Base64.encodeToString(byteArray, Base64.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					fileOut.flush();
					fileOut.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			// The button shows the bitmap even when writing the file failed.
			ib_image.setImageBitmap(bitmap);
		}
	}

	/**
	 * Deletes every file in the picture directory named <id>_<suffix>; a missing directory makes
	 * listFiles return null, so nothing happens.
	 */
	public void removeOldImage(String id) {
		File cacheDir = new File(imageFilePath);

		// 列出所有文件
		File files[] = cacheDir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// 将旧的图片删除
				if (files[i].getName().startsWith(id + "_")) {
					files[i].delete();
				}
			}
		}
	}
	/**
	 * Order matters: index 0 is the default type and the type dialog rows follow this order.
	 */
	private String[] types = { "TX", "RX" };
	/**
	 * Reply code 15 answers the add request with a toast per known status, and an unknown status
	 * shows nothing; code 18 with "Success" closes the screen. Every message is then passed on to
	 * BaseHandler.
	 */
	private Handler handler = new BaseHandler(DeviceAddActivity.this) {
		@Override
		public void handleMessage(Message msg) {
			Result result = (Result) msg.obj;
			// The status is read before the alive check, so a reply must always carry a message.
			String status = result.getMessage().getStatus();
			if (alive) {
				if(msg.what == MethodInt.device_add){
					if("Success".equals(status)){
						UIUtils.toast(DeviceAddActivity.this,getResources().getString(R.string.Equipmentaddedsuccessfully));
					}else if("Failed".equals(status)){
						UIUtils.toast(DeviceAddActivity.this,getResources().getString(R.string.Equipmenttoaddfailure));
					}else if("Device already exist".equals(status)){
						UIUtils.toast(DeviceAddActivity.this,getResources().getString(R.string.devicenamealreadyexists));
					}
				}else if(msg.what == MethodInt.device_get_all){
					if("Success".equals(status)){
						// The qualified super call reaches the base class back behaviour from
						// inside the anonymous handler.
						DeviceAddActivity.super.onBackPressed();
					}else if("Failed".equals(status)){
						
					}
				}
			}
			super.handleMessage(msg);
		};
	};
	
}
