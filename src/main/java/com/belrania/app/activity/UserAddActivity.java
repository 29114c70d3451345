/*
 * Screen for creating a new user: it collects a name, a user type picked from a list dialog, a set
 * of locations picked in a multi-select dialog, and an optional avatar taken with the camera or
 * chosen from the album and then cropped. initView gives the screen a fresh UUID as the user id
 * and marks every known location as unchosen in locationMap. The location dialog toggles those
 * flags, and its OK button copies the chosen locations into roomList1, which the grid shows. The
 * avatar passes through onActivityResult: request 1 or 2 starts a crop with request 3, and request
 * 3 saves the cropped bitmap as "<id>_0.jpg" under device_pic. OK builds a User, sends its add
 * request through LoginActivity.client, and the handler reports the server's status and closes the
 * screen on success.
 */
package com.belrania.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belrania.app.BaseHandler;
import com.belrania.app.Constant.MethodInt;
import com.belrania.app.MainActivity;
import com.belrania.app.MyAppLication;
import com.belrania.app.R;
import com.belrania.app.adapter.DialogAdapter;
import com.belrania.app.adapter.UserGroupAdapter;
import com.belrania.app.adapter.UserRoomAdapter;
import com.belrania.app.domain.Location;
import com.belrania.app.domain.Result;
import com.belrania.app.domain.User;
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
import java.util.Map.Entry;

/**
 * Every clickable view, including the three popup buttons wired in initPop, is dispatched by view
 * id in the single onClick below.
 */
public class UserAddActivity extends BaseActivity implements OnClickListener {
	private SharedPreferences sharedPreferences;
	private SparseBooleanArray checkedItemPositions;
	private User user;

	private ImageButton ib_user, tool_menu, ib_tools, ib_icon;
	private TextView tv_name, iv_back,title_name,title_name5;
	private EditText et_user_name;
	private TextView tv_usergroup;
	private GridView gv_location1;
	// Location adapters that are used for the current user
	private UserRoomAdapter adapter;
	private DialogAdapter dialogAdapter;
	// Button for Ok
	private Button bu_ok;
	// select location
	private LinearLayout ll_useradd;
	private ImageButton ib_add; 
	// Popup window
	private PopupWindow mPopupWindowDialog;
	private Button mTextViewDialogTakePicture,mTextViewDialogAlbum,mTextViewDialogCancel;

	/**
	 * removeOldImage scans this folder, which is the same device_pic folder that setPicToView
	 * writes avatars into, here with a trailing slash.
	 */
	private String imageFilePath = (Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ "/device_pic/");
	// Whether the activity is alive
	private boolean alive = false;
	
	/**
	 * Set just before the camera is launched so that request code 2 in onActivityResult can find
	 * the photo the camera wrote.
	 */
	private String takePicturePath;
	private String filePath;
	/**
	 * Set by the popup's cancel button; cleared when a new crop is saved, or on OK after the saved
	 * files for this id have been deleted.
	 */
	private boolean iconCancelled=false; 
	/**
	 * Camera shots go into an IMG subfolder here; removeOldImage only looks at direct entries of
	 * device_pic by name prefix, so those shots are not matched.
	 */
	private String IMAGE_FILE_PATH = (Environment.getExternalStorageDirectory()
			.getAbsolutePath())+ "/device_pic";
	
	// User ID
	private String id = "";
	// The selected areas list for the current user
	
	private List<Location> user_locations = new ArrayList<Location>();
	// all location
	private List<Location> all_locations;
	/**
	 * roomList1 holds the locations chosen for the new user; the grid adapter is built on this
	 * same list, so adding to it and calling notifyDataSetChanged refreshes the grid.
	 */
	private ArrayList<Location> roomList, roomList1;
	/**
	 * The list position picked in the user-type dialog indexes this array for the label, and maps
	 * 0, 1 and 2 to the type strings in that dialog's click handler.
	 */
	private int[] userTypes = { R.string.admin, R.string.operators, R.string.viewers };
	/**
	 * Sent as-is in the User when OK is pressed; stays "operators" unless another type is picked.
	 */
	private String currentUserType = "operators";// The current user type
	/**
	 * Keyed by location id, true while that location is ticked in the add-location dialog; it is
	 * not reset between openings, so earlier ticks carry over.
	 */
	private Map<String, Boolean> locationMap = new HashMap<String, Boolean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useradd);
		MyAppLication.getInstance().addActivity(this);

		alive = true;
		initView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		alive = false;
		finish();
		System.gc();
	}

	private void initView() {
		// Initializing the Popup Window
		initPop();
		// A new UUID per screen; it is both the new user's id and the prefix of the avatar file
		// name, which ties a saved picture to the user sent on OK.
		id = UIUtils.MakeUUID();
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.UserManagement));
		title_name.setOnClickListener(this);
		title_name5 = (TextView) findViewById(R.id.title_name5);
		title_name5.setText(getResources().getString(R.string.usedetails));
		
		// Locations come from the last server result kept by ParseUtil, so they must already have
		// been parsed before this screen opens.
		all_locations = ParseUtil.result.getMessage().getLocations();

		ib_tools = (ImageButton) findViewById(R.id.ib_tools);
		ib_tools.setVisibility(View.INVISIBLE);
		tool_menu = (ImageButton) findViewById(R.id.tool_menu);
		tool_menu.setVisibility(View.INVISIBLE);

		roomList = new ArrayList<Location>();
		roomList1 = new ArrayList<Location>();
		// Collects, for each id in user_locations, the matching object from all_locations; for
		// example user_locations holding id "b" and all_locations a, b, c puts all_locations' own
		// b into roomList. user_locations starts empty here.
		if (user_locations != null) {
			for (int i = 0; i < user_locations.size(); i++) {
				Location location = user_locations.get(i);
				String id = location.getId();
				for (int j = 0; j < all_locations.size(); j++) {
					String lid = all_locations.get(j).getId();
					if (id.equals(lid)) {
						roomList.add(all_locations.get(j));
					}
				}

			}
		}
		// Initializing location
		for (int i = 0; i < all_locations.size(); i++) {
			// Every id starts as false, so the dialog's locationMap.get(...) for any listed
			// location finds an entry and unboxes without a null.
			String lid = all_locations.get(i).getId();
			locationMap.put(lid, false);
		}
		gv_location1 = (GridView) findViewById(R.id.gv_location1);
		// The grid shows roomList1, the list the add-location dialog fills, not roomList.
		adapter = new UserRoomAdapter(this, roomList1);
		gv_location1.setAdapter(adapter);
		// A long press calls changeLong with the item position and a plain tap calls it with -1.
		gv_location1.setOnItemLongClickListener(new OnGridViewItemLongClick());
		gv_location1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.changeLong(-1);

			}
		});

		ib_user = (ImageButton) findViewById(R.id.ib_user);
		ib_user.setImageResource(R.drawable.iconfont_gray_06);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(getResources().getString(R.string.Scopeofcontrol));

		iv_back = (TextView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		ib_icon = (ImageButton) findViewById(R.id.ib_icon);
		ib_icon.setOnClickListener(this);
		tv_usergroup = (TextView) findViewById(R.id.tv_usergroup);
		tv_usergroup.setOnClickListener(this);

		ib_add = (ImageButton) findViewById(R.id.ib_add);
		ib_add.setOnClickListener(this);

		bu_ok = (Button) findViewById(R.id.bu_ok);
		bu_ok.setOnClickListener(this);

		ll_useradd = (LinearLayout) findViewById(R.id.ll_useradd);

		ll_useradd.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the background layout closes the soft keyboard; the returned flag
				// becomes whether the touch was consumed.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				return imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);

			}
		});

	}

	// 初始化 PopWindow
	private void initPop() {
		// The popup is built once and reused; its three buttons report to this activity's onClick.
		LayoutInflater inflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// Associate the Pop Window interface component
		View view = inflater.inflate(
				R.layout.post_daily_picture_choose_dialog, null);
		mTextViewDialogTakePicture = (Button) view
				.findViewById(R.id.textview_dialog_take_picture);
		mTextViewDialogAlbum = (Button) view
				.findViewById(R.id.textview_dialog_album);
		mTextViewDialogCancel = (Button) view
				.findViewById(R.id.textview_dialog_cancel);

		// In effect, a Pop Window
		mPopupWindowDialog = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		mPopupWindowDialog.setFocusable(true);
		mPopupWindowDialog.update();
		// Pop Window background
		mPopupWindowDialog.setBackgroundDrawable(new BitmapDrawable(
				getResources(), (Bitmap) null));
		// Outside to dismiss
		mPopupWindowDialog.setOutsideTouchable(true);

		// Set up button events
		mTextViewDialogTakePicture.setOnClickListener(this);
		mTextViewDialogAlbum.setOnClickListener(this);
		mTextViewDialogCancel.setOnClickListener(this);
	}

	class OnGridViewItemLongClick implements OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			adapter.changeLong(position);
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 前退按钮
		case R.id.title_name:
			// The title closes this screen, while the back text opens MainActivity on top of it
			// instead.
			finish();
			break;
		case R.id.iv_back:
			startActivity(new Intent(this, MainActivity.class));
			break;
		case R.id.tv_usergroup:
			// The dialog is shown first and its whole content is then replaced by setContentView
			// at the end of this case.
			final AlertDialog alertDialog = new AlertDialog.Builder(this)
					.create();
			alertDialog.show();
			View inflate = LayoutInflater.from(this).inflate(
					R.layout.dialog_list, null);
			final ListView listview = (ListView) inflate
					.findViewById(R.id.dialog_listview);
			Button dialog_btn = (Button) inflate.findViewById(R.id.dialog_btn);
			ImageButton ib_quxiao = (ImageButton) inflate.findViewById(R.id.ib_quxiao);
			//The return button in the upper right corner
			ib_quxiao.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					alertDialog.dismiss();					
				}
			});
			//Hide Ok
			dialog_btn.setVisibility(View.GONE);
			
			TextView dialog_title = (TextView) inflate
					.findViewById(R.id.dialog_title);
			dialog_title.setText(getResources().getString(R.string.Usertypes));

			UserGroupAdapter userGroupAdapte = new UserGroupAdapter(this,
					userTypes);
			listview.setAdapter(userGroupAdapte);
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// For example, picking position 0 sets "admins" and hides the add button and
					// the grid; roomList1 is not cleared, so locations chosen earlier are still
					// sent with the user.
					switch (position) {
					// the first
					case 0:
						currentUserType = "admins";
						ib_add.setVisibility(View.INVISIBLE);
						gv_location1.setVisibility(View.INVISIBLE);
						break;
					// the second
					case 1:
						currentUserType = "operators";
						ib_add.setVisibility(View.VISIBLE);
						gv_location1.setVisibility(View.VISIBLE);
						break;
					case 2:
						currentUserType = "views";
						ib_add.setVisibility(View.VISIBLE);
						gv_location1.setVisibility(View.VISIBLE);
						break;

					default:
						break;
					}
					tv_usergroup.setText(userTypes[position]);
					alertDialog.dismiss();
				}

			});

			alertDialog.setContentView(inflate);

			break;
		// User Password--Ok
		case R.id.bu_ok:
			// A blank or whitespace-only name only shows a toast and sends nothing.
			String user_name = et_user_name.getText().toString().trim();
			if (TextUtils.isEmpty(user_name)) {
				// Use Name Cannot be empty
				UIUtils.toast(getApplicationContext(), getResources().getString(R.string.Usernamcannotbeempty));
			} else {				
				//Password is default
				User user = new User(id,user_name, "123456", currentUserType,
						roomList1.isEmpty() ? null : roomList1, null);
				String userlogin = user.getUserAdd();
				// If the picture was cancelled, this id's saved avatar files are deleted before
				// the request goes out.
				if(iconCancelled){
					removeOldImage(id);
					iconCancelled = false;
				}
			    // The server reply comes back to the handler below with what equal to
			    // MethodInt.user_add.
			    LoginActivity.client.sendMessage(handler, userlogin);
			}
			break;
		// Add location
		case R.id.ib_add:
			// The dialog is shown before its window content is set; clearing these flags lets the
			// window take focus and show the soft keyboard.
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			// Allow the dialog to take focus and the soft keyboard

			dialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			dialog.getWindow().setSoftInputMode(4); // SOFT_INPUT_STATE_VISIBLE
			// 添加自己的view
			dialog.getWindow().setContentView(R.layout.dialog_list);

			TextView dialog_title1 = (TextView) dialog.getWindow().findViewById(
					R.id.dialog_title);
			dialog_title1.setText(getResources().getString(R.string.Addlocation));
			ImageButton ib_quxiao1 = (ImageButton) dialog.getWindow().findViewById(R.id.ib_quxiao);
			//The return button in the upper right corner
			ib_quxiao1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();					
				}
			});

			ListView dialog_listview = (ListView) dialog.getWindow().findViewById(
					R.id.dialog_listview);
			// One id/name map per location, in the same order as all_locations, which is what
			// DialogAdapter lists.
			List<Map<String, String>> list1 = new ArrayList<Map<String, String>>();
			for (int i = 0; i < all_locations.size(); i++) {
				Location location = all_locations.get(i);
				String id = location.getId();
				String name = location.getName();
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put("name", name);
				list1.add(map);
			}
			//The list can be multi-selected
			dialog_listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			dialogAdapter = new DialogAdapter(this,
					list1);
			dialog_listview.setAdapter(dialogAdapter);
			dialog_listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Each tap flips that location's flag, so tapping the same row twice leaves it
					// unchosen in locationMap.
					Map<String, String> m = (Map<String, String>) dialogAdapter.getItem(position);
					String item_id = m.get("id");
					boolean chosen = locationMap.get(item_id);
					if (chosen) {
						locationMap.put(item_id, false);
					} else {
						locationMap.put(item_id, true);
					}
				}
			});

			Button dialog_btn1 = (Button) dialog.getWindow().findViewById(R.id.dialog_btn);
			dialog_btn1.setText(getResources().getString(R.string.OK));
			dialog_btn1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// OK only adds: ticked locations not yet in roomList1 are appended, and
					// nothing is ever removed. For example, choosing a and b gives [a, b];
					// reopening the dialog and unticking b leaves [a, b].
					for (Entry<String, Boolean> entry : locationMap.entrySet()) {
						  String key = entry. getKey(); 
						  Boolean val = entry. getValue();
						if (val) {
							for (int i = 0; i < all_locations.size(); i++) {
								String item_id = all_locations.get(i).getId();
								if (key.equals(item_id)) {
									// The items come from all_locations itself, so the contains
									// check stops the same location being added twice when OK is
									// pressed again.
									if (!roomList1.contains(all_locations.get(i))) {
										roomList1.add(all_locations.get(i));
									}
								}
							}
						}
						}
					
				

					dialog.dismiss();
					adapter.notifyDataSetChanged();
				}
			});
			break;
		case R.id.ib_icon:
			
			// The keyboard is closed first so that the popup anchored at the bottom is not hidden
			// behind it.
			InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
			//Determine whether the keyboard is open
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow (v.getWindowToken(), 0);
			}

			if (null != mPopupWindowDialog) { 
				mPopupWindowDialog.showAtLocation(
						(View) findViewById(R.id.ib_icon), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			
			
			break;
		case R.id.textview_dialog_take_picture:
			String sdStatus = Environment.getExternalStorageState();
			// Without mounted external storage the camera has nowhere to write the photo, so the
			// click stops after a toast.
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, "未检测到内存卡", Toast.LENGTH_SHORT).show();
				break;
			}
			//Gets the path of the photo
			//Generate a uri and sign it as a form parameter in intent.
			//Call the system camera
			Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The file name is the current time in milliseconds, for example
			// device_pic/IMG/1700000000000.jpg, so each shot gets its own file.
			takePicturePath = IMAGE_FILE_PATH
					+ "/IMG/"
					+ System.currentTimeMillis() + ".jpg";
			File out = new File(takePicturePath);
			// The IMG folder is created if missing, because the camera writes straight to this
			// path.
			out.getParentFile().mkdirs();
			Uri uri = Uri.fromFile(out);
			intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent1, 2);
			
			if (mPopupWindowDialog != null
					&& mPopupWindowDialog.isShowing()) {
				mPopupWindowDialog.dismiss();
			}
			
			break;
		case R.id.textview_dialog_album:
			//The album chooses a photo
			Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
			openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// The album result is read from data.getData() under request 1, so the value stored
			// here is not used on that path.
			takePicturePath = this.getIntent().getStringExtra("data");
			startActivityForResult(openAlbumIntent, 1);
			if (mPopupWindowDialog != null
					&& mPopupWindowDialog.isShowing()) {
				mPopupWindowDialog.dismiss();
			}
			break;
		case R.id.textview_dialog_cancel:
			
			// Only the icon and the flag change here; the saved files are deleted on OK.
			iconCancelled = true;
			ib_icon.setImageResource(R.drawable.iconfont_big04);
			if (mPopupWindowDialog != null
					&& mPopupWindowDialog.isShowing()) {
				mPopupWindowDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * The native photo is returned
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; a cancelled camera, album or crop ends the chain here.
		if (resultCode != -1) {
		return;
		}
		switch (requestCode) {
		// When the result is obtained by the photo album to perform the cutting
		// operation.
		case 1:
			try {
				startPhotoZoom(data.getData());

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 2:
			try {
				File temp = new File(takePicturePath);
				startPhotoZoom(Uri.fromFile(temp));

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		// Set the picture after the cropping operation is complete
		case 3:
			try {
				if (data != null) {
					setPicToView(data);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		}
	}
	/**
	 * Crop photos
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// The crop is asked for a square (3:3) output of 96 dp converted to pixels, and
		// return-data true puts the bitmap into the extras under "data", which setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		//Crop Settings
		intent.putExtra("crop", "true");
		//The aspect ratio
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);
		//Crop PIC Size
		intent.putExtra("outputX", DensityUtil.dip2px(this, 96));
		intent.putExtra("outputY", DensityUtil.dip2px(this, 96));
		intent.putExtra("return-data", true);

		
		startActivityForResult(intent, 3);

	}
	/**
	 * Save the picture after clipping
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// With no extras, nothing is saved and the icon is left unchanged.
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			FileOutputStream outStream = null;
			// a new picture undoes an earlier cancel
			iconCancelled = false;

			String storePath = (Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/device_pic");
			File storeDir = new File(storePath);
			storeDir.mkdirs();

			// For id "x" the file is device_pic/x_0.jpg; removeOldImage first deletes every
			// existing "x_" file, so each new crop replaces the last one.
			filePath = storePath + "/" + id + "_0.jpg";
            ByteArrayOutputStream byteArrayOutputStream = null;
			try {
				removeOldImage(id);
				byteArrayOutputStream = new ByteArrayOutputStream();
				outStream = new FileOutputStream(filePath);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				photo.compress(Bitmap.CompressFormat.JPEG, 100,
						byteArrayOutputStream);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// If the output stream was never opened, this throws and is caught by the
					// inner catch, and the icon is still updated below.
					outStream.flush();
					outStream.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
				// The icon shows the new picture even when writing the file failed.
				ib_icon.setImageBitmap(photo);
			}

		}
	}

	// Handler.
	private Handler handler = new BaseHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			// The status is read before the alive check, so every message must carry a Result.
			Result result = (Result) msg.obj;
			String status = result.getMessage().getStatus();
			// Replies arriving after onDestroy has cleared alive show no toast and do not call
			// finish.
			if (UserAddActivity.this.alive) {
				if (msg.what == MethodInt.user_add) {
					// If successful
					if ("Success".equals(status)) {
						UIUtils.toast(UserAddActivity.this,
								getResources().getString(R.string.Addsuccess));
						// Only a "Success" status closes the screen; the other statuses leave it
						// open so the input can be changed and sent again.
						finish();
					} else if ("Failed".equals(status)) {
						// fail
						UIUtils.toast(UserAddActivity.this,
								getResources().getString(R.string.Addfailure));
					} else if ("User already exist".equals(status)) {
						//Username already exists
						UIUtils.toast(UserAddActivity.this,
								getResources().getString(R.string.Usernameexists));
					}
				}
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Remove old avatar pictures
	 * 
	 * @param id
	 */
	public void removeOldImage(String id) {
		// listFiles returns null when the folder does not exist, in which case nothing is deleted.
		// Only direct entries whose names start with the id plus "_" are removed, for example
		// "x_0.jpg" for id "x".
		File file = new File(imageFilePath);
		File[] listFiles = file.listFiles();
		if(listFiles!=null){
		for (int i = 0; i < listFiles.length; i++) {
			if (listFiles[i].getName().startsWith(id + "_")) {
				listFiles[i].delete();
			}
		}
		}
	}

	
}
