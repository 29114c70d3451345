/*
 * Edits one account passed in the intent: its name, group, password, assigned locations and avatar
 * picture. init reads the User extra and the shared location list, fills the views, and picks a
 * mode. If the name saved under "username" matches the edited user, the password button gets the
 * change-password text, and from then on that text acts as the mode flag. onClick dispatches every
 * button, including the group, password and location dialogs and the popup that starts the camera
 * or gallery. onActivityResult chains a pick or capture into a system crop, and setPicToView
 * stages the crop on external storage. OK moves the staged avatar into place, sends the modified
 * user through LoginActivity.client, and the handler reports the server's status.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import android.widget.ImageView;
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
import com.belrania.app.utils.AsyncBitmapLoader;
import com.belrania.app.utils.AsyncBitmapLoader.ImageCallBack;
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
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the one click listener for its own views and for the three picture-popup buttons,
 * dispatching on view id in onClick.
 */
public class UserEditActivity extends BaseActivity implements OnClickListener {

	private EditText et_name;
	private TextView title_name;
	private TextView title_name5;
	private GridView gv_location;
	private Button bu_ok;
	private User user;
	private TextView tv_pwd;
	private TextView tv_group;
	private TextView tv_name;
	private Button bu_pwd;
	private ImageButton ib_add;
	private ImageButton ib_tools;
	private ImageButton tool_menu;
	private ImageButton ib_user;
	private TextView iv_back;
	private ImageButton iv_icon;
	/**
	 * Order matters: indexes 0, 1 and 2 match "admins", "operators" and "views" both in init and
	 * in the group dialog, where the tapped position indexes this array.
	 */
	private int[] userTypes = new int[] {	R.string.admin, R.string.operators, R.string.viewers};
	/**
	 * Group string sent on save; init overwrites it with the user's group and the group dialog
	 * replaces it.
	 */
	private String currentUserType = "views";
	private SharedPreferences sharedPreferences;
	private AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
	private ArrayList<Location> roomList;
	private ArrayList<Location> roomList1;
	private String filePath;
	/**
	 * Pending avatar changes, applied to files only when OK is pressed: the popup's cancel button
	 * sets iconCancelled and clears iconCropped, and a finished crop sets iconCropped.
	 */
	private boolean iconCancelled = false;
	private boolean iconCropped = false;
	/**
	 * Same folder as IMAGE_FILE_PATH but with a trailing slash; removeOldImage lists it, while
	 * Copy and the camera path build on IMAGE_FILE_PATH.
	 */
	private String imageFilePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/device_pic/";
	private String IMAGE_FILE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/device_pic";
	/**
	 * Staging folder that holds the cropped avatar until OK copies it into the avatar folder.
	 */
	String CROP_FILE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/device_pic1";
	/**
	 * Id of the edited user, read from the intent in init; used in the saved User and as the
	 * file-name prefix of avatar files.
	 */
	private String id ="";
	private Button mTextViewDialogTakePicture;
	private Button mTextViewDialogAlbum;
	private Button mTextViewDialogCancel;
	/**
	 * Camera output file, set before the capture starts and read back in onActivityResult for
	 * request 2.
	 */
	private String takePicturePath;

	private DialogAdapter dialogAdapter;
	/**
	 * Selection state per location id for the add-location dialog; init seeds every id from
	 * all_locations with false, and it is not reset after confirming, so earlier picks stay true
	 * the next time the dialog opens.
	 */
	private Map<String, Boolean> locationMap = new HashMap<String, Boolean>();
	private UserRoomAdapter userroomadapter;
	private PopupWindow mPopupWindowDialog;
	private LinearLayout ll_useradd1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useredit);
		MyAppLication.getInstance().addActivity(this);
		// The handler reads alive, so server replies that arrive after onDestroy clears it are
		// dropped.
		alive = true;
		init();
	}

	@Override
	protected void onDestroy() {
		alive= false;
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Builds the avatar popup once, from init, so it exists before iv_icon can be tapped; its
	 * three buttons report back to onClick.
	 */
	private void initPop() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				R.layout.post_daily_picture_choose_dialog, null);
		mTextViewDialogTakePicture = (Button) view
				.findViewById(R.id.textview_dialog_take_picture);
		mTextViewDialogAlbum = (Button) view
				.findViewById(R.id.textview_dialog_album);
		mTextViewDialogCancel = (Button) view
				.findViewById(R.id.textview_dialog_cancel);

		mPopupWindowDialog = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		mPopupWindowDialog.setFocusable(true);
		mPopupWindowDialog.update();
		// A background drawable is set so that, together with setOutsideTouchable, a touch outside
		// the popup dismisses it.
		mPopupWindowDialog.setBackgroundDrawable(new BitmapDrawable(
				getResources(), (Bitmap) null));
		mPopupWindowDialog.setOutsideTouchable(true);
		mTextViewDialogTakePicture.setOnClickListener(this);
		mTextViewDialogAlbum.setOnClickListener(this);
		mTextViewDialogCancel.setOnClickListener(this);
	}

	/**
	 * Receives the server's reply to the message sent from the OK branch of onClick.
	 */
	private Handler handler = new BaseHandler(this) {

		public void handleMessage(Message msg) {
			// obj is cast and its status read before the alive and what checks, so every message
			// delivered here must carry a Result.
			Result result = (Result) msg.obj;
			String status = result.getMessage().getStatus();
			if (alive &&msg.what == MethodInt.user_modify) {
				// Statuses are matched as exact strings; only these three produce a toast, any
				// other status leaves the screen silently, and only "Success" closes it.
				if ("Success".equals(status)) {
					// 提示修改成功
					UIUtils.toast(
							UserEditActivity.this,
							UserEditActivity.this.getResources().getString(
									R.string.Modifythesuccess));
					UserEditActivity.this.finish();

				} else if ("Failed".equals(status)) {
					// 提示修改失败
					UIUtils.toast(
							UserEditActivity.this,
							UserEditActivity.this.getResources().getString(
									R.string.Modifythefailure));

				} else if ("Admin default location can not change".equals(status)) {

					UIUtils.toast(
							UserEditActivity.this,
							UserEditActivity.this.getResources().getString(
									R.string.Admincannotchange));

				}
			}
			// The base handler runs for every message, whichever branch was taken.
			super.handleMessage(msg);
		}
	};
	private List<Location> all_locations;

	private List<Location> user_locations = new ArrayList<Location>();
	private boolean alive = false;

	private void init() {
		initPop();
		// The User extra is required; its id, name and group are read right away.
		user = (User) getIntent().getSerializableExtra("user");
		sharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);

		id = user.getId();
		et_name = (EditText) findViewById(R.id.et_name);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setOnClickListener(this);
		title_name.setText(getResources().getString(R.string.UserManagement));
		title_name5 = (TextView) findViewById(R.id.title_name5);
		title_name5.setText(user.getName());
		et_name.setText(user.getName());
		gv_location = (GridView) findViewById(R.id.gv_location);

		tv_pwd = (TextView) findViewById(R.id.tv_pwd);
		tv_group = (TextView) findViewById(R.id.tv_group);
		ib_add = (ImageButton) findViewById(R.id.ib_add);

		bu_pwd = (Button) findViewById(R.id.bu_pwd);

		bu_pwd.setOnClickListener(this);
		ib_add.setOnClickListener(this);
		bu_ok = (Button) findViewById(R.id.bu_ok);
		bu_ok.setOnClickListener(this);
		ib_tools = (ImageButton) findViewById(R.id.ib_tools);
		ib_tools.setVisibility(View.INVISIBLE);
		tool_menu = (ImageButton) findViewById(R.id.tool_menu);
		tool_menu.setVisibility(View.INVISIBLE);
		ib_user = (ImageButton) findViewById(R.id.ib_user);
		iv_back = (TextView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		ib_user.setImageResource(R.drawable.iconfont_gray_06);
		tv_name = (TextView) findViewById(R.id.tv_name);

		iv_icon = (ImageButton) findViewById(R.id.iv_icon);
		iv_icon.setOnClickListener(this);

		tv_name.setText(getResources().getString(R.string.Scopeofcontrol));

		String group = user.getGroup();
		ll_useradd1 = (LinearLayout) findViewById(R.id.ll_useradd1);
		// Touching the background layout hides the soft keyboard; whatever hideSoftInputFromWindow
		// returns decides whether the touch is consumed.
		ll_useradd1.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				return imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}
		});
		currentUserType = group;
		String username = sharedPreferences.getString("username", "");

		// Admins get no add-location button; their location grid is hidden further down.
		if ("admins".equals(group)) {
			tv_group.setText(userTypes[0]);
			ib_add.setVisibility(View.INVISIBLE);
		} else if ("operators".equals(group)) {
			tv_group.setText(userTypes[1]);
		} else if ("views".equals(group)) {
			tv_group.setText(userTypes[2]);
		}

		// A bitmap returned at once is shown directly; on null the default icon is shown, and the
		// callback also sets any bitmap it is given later.
		Bitmap bitmap = asyncLoader.loadBitmap(iv_icon, id,
				new ImageCallBack() {

					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {

						iv_icon.setImageBitmap(bitmap);

					}
				});

		if (bitmap == null) {
			iv_icon.setImageResource(R.drawable.iconfont_big04);
		} else {
			iv_icon.setImageBitmap(bitmap);
		}

		// Own-account mode: the later checks compare the button text with the Changepassword
		// string to disable group changes, location long-press and adding.
		if (username.equals(user.getName())) {
			bu_pwd.setText(getResources().getString(R.string.Changepassword));
		}
		if (bu_pwd.getText().equals(
				getResources().getString(R.string.Changepassword))) {
			tv_group.setEnabled(false);
		} else {
			tv_group.setOnClickListener(this);
		}

		// The account named "admin" cannot be renamed or have its group changed from here.
		if (user.getName().equals("admin")) {
			et_name.setFocusable(false);
			tv_group.setClickable(false);
		}

		if (user != null) {
			if (user.getGroup().equals("admins")) {
				gv_location.setVisibility(View.INVISIBLE);
			}
		}

		// Location list from the globally parsed result; the add-location dialog reads the same
		// list.
		all_locations = ParseUtil.result.getMessage().getLocations();

		roomList1 = new ArrayList<Location>();

		// roomList is rebuilt from all_locations entries whose id matches one of the user's
		// locations, in the user's order; for user ids [A, C] and all ids [A, B, C] it becomes [A,
		// C].
		user_locations = user.getLocations();
		if (user_locations == null) {
			user_locations = new ArrayList<Location>();
		}
		roomList = new ArrayList<Location>();

		if (user_locations != null) {

			for (int i = 0; i < user_locations.size(); i++) {

				Location location = user_locations.get(i);
				String id = location.getId();
				for (int j = 0; j < all_locations.size(); j++) {
					String id2 = all_locations.get(j).getId();
					if (id.equals(id2)) {
						roomList.add(all_locations.get(j));
					}
				}
			}

		}
		// Every known id starts unselected, so the lookup in the add-location dialog always finds
		// a value.
		if (all_locations != null) {
			for (int i = 0; i < all_locations.size(); i++) {
				String id = all_locations.get(i).getId();
				locationMap.put(id, false);
			}

		}

		userroomadapter = new UserRoomAdapter(this, roomList);
		gv_location.setAdapter(userroomadapter);

		// Long-pressing a room is only wired when editing another account.
		if (!bu_pwd.getText().equals(
				getResources().getString(R.string.Changepassword))) {
			gv_location.setOnItemLongClickListener(new OnGridViewItemLongClick());
		}

		gv_location.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A plain tap passes -1 to the adapter, while a long-press passes the pressed
				// position.
				userroomadapter.changeLong(-1);
			}
		});

		// In own-account mode locations cannot be added, and operators and viewers also cannot
		// rename themselves.
		if (bu_pwd.getText().equals(
				getResources().getString(R.string.Changepassword))) {
			ib_add.setVisibility(View.INVISIBLE);

			if ("operators".equals(group) || "views".equals(group)) {
				et_name.setEnabled(false);
			}

		}

	}

	class OnGridViewItemLongClick implements OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			userroomadapter.changeLong(position);
			return true;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_icon:

			// Hides the keyboard first so the popup shows at the bottom of the screen.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			if (mPopupWindowDialog != null) {
				mPopupWindowDialog.showAtLocation(
						(View) UserEditActivity.this.findViewById(R.id.iv_icon),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}
			break;
		case R.id.iv_back:

			// Back opens MainActivity without finishing this screen, whereas tapping the title
			// finishes it.
			startActivity(new Intent(this, MainActivity.class));
			break;

		case R.id.title_name:
			this.finish();
			break;

		case R.id.tv_group: {

			// The dialog is shown before its content is set; setContentView at the end of this
			// case replaces the default content with the inflated list.
			final AlertDialog alertDialog = new AlertDialog.Builder(this)
					.create();
			alertDialog.show();

			View inflate = LayoutInflater.from(this).inflate(
					R.layout.dialog_list, null);

			ListView listview = (ListView) inflate
					.findViewById(R.id.dialog_listview);

			Button dialog_btn = (Button) inflate.findViewById(R.id.dialog_btn);

			ImageButton ib_quxiao = (ImageButton) inflate
					.findViewById(R.id.ib_quxiao);

			ib_quxiao.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();

				}
			});

			dialog_btn.setVisibility(View.GONE);
			TextView dialog_title = (TextView) inflate
					.findViewById(R.id.dialog_title);
			dialog_title
					.setText(getResources().getString(R.string.Usertypes));

			UserGroupAdapter userGroupAdapte = new UserGroupAdapter(this,
					userTypes);
			listview.setAdapter(userGroupAdapte);
			listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// The tapped position picks the group string in userTypes order; admins hide
					// the location controls, and the other two groups show them again.
					switch (position) {
					case 0:
						currentUserType = "admins";
						ib_add.setVisibility(View.INVISIBLE);
						gv_location.setVisibility(View.INVISIBLE);
						break;
					case 1:
						currentUserType = "operators";
						ib_add.setVisibility(View.VISIBLE);
						gv_location.setVisibility(View.VISIBLE);
						break;
					case 2:
						currentUserType = "views";
						ib_add.setVisibility(View.VISIBLE);
						gv_location.setVisibility(View.VISIBLE);
						break;
					}
					tv_group.setText(userTypes[position]);
					alertDialog.dismiss();
				}
			});
			alertDialog.setContentView(inflate);

			break;
		}

		case R.id.bu_pwd:

			// The button has two roles: in own-account mode it opens a password dialog, otherwise
			// each press sets a reset text that OK turns into a default password.
			if (bu_pwd.getText()
					.equals(getResources()
							.getString(R.string.Changepassword))) {
				final AlertDialog dialog = new AlertDialog.Builder(this)
						.create();
				dialog.show();

				// Clearing these flags lets the EditText inside the AlertDialog receive focus and
				// bring up the soft keyboard.
				dialog.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
								| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				dialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

				dialog.getWindow().setContentView(R.layout.dialog_updatepwd);

				TextView dialog_title = (TextView) dialog.getWindow()
						.findViewById(R.id.dialog_title);
				dialog_title.setText(getResources().getString(
						R.string.Changepassword));
				ImageButton ib_quxiao = (ImageButton) dialog.getWindow()
						.findViewById(R.id.ib_quxiao);
				final EditText dialog_et = (EditText) dialog.getWindow()
						.findViewById(R.id.dialog_et);
				dialog_et.setText(user.getPassword());
				dialog_et.requestFocus();
				ib_quxiao.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				Button dialog_btn = (Button) dialog.getWindow().findViewById(
						R.id.dialog_btn);
				dialog_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Despite the variable name, this is the new password; empty input is
						// rejected, and accepted input is put in tv_pwd, which OK reads only while
						// visible.
						String name = dialog_et.getText().toString().trim();
						if (TextUtils.isEmpty(name)) {
							UIUtils.toast(
									UserEditActivity.this,
									UserEditActivity.this.getResources()
											.getString(
													R.string.Passwordcannotempty));
						} else {
							tv_pwd.setVisibility(View.VISIBLE);
							tv_pwd.setText(name);
							dialog.dismiss();
						}
					}
				});

			} else {
				// The account named "admin" gets the Initialpassword1 text, which OK maps to
				// "admin"; other accounts get a text that OK maps to "123456" when it matches none
				// of the compared strings.
				if (user.getName().equals("admin")) {
					bu_pwd.setText(getResources().getString(
							R.string.Initialpassword1));
				} else {
					bu_pwd.setText(getResources().getString(
							R.string.Initialpassword));
				}
			}
			break;
		case R.id.bu_ok:

			// The password is chosen from the button's text: the Initializepassword text keeps the
			// stored one, the change text uses tv_pwd when visible, the Initialpassword1 text
			// gives "admin", anything else "123456".
			String password = "";
			String pwd = user.getPassword();

			if (bu_pwd.getText().equals(
					getResources().getString(R.string.Initializepassword))) {
				password = pwd;
			} else if (bu_pwd.getText().equals(
					getResources().getString(R.string.Changepassword))) {
				if (tv_pwd.getVisibility() == View.VISIBLE) {
					password = tv_pwd.getText().toString().trim();
				} else {
					password = pwd;
				}
			} else if (bu_pwd.getText().equals(
					getResources().getString(R.string.Initialpassword1))) {
				password = "admin";
			} else {
				password = "123456";
			}

			String name = et_name.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				// 提示：用户名id不能为空
				UIUtils.toast(
						getApplicationContext(),
						getResources()
								.getString(R.string.Usernamcannotbeempty));

			} else {

				// An empty roomList is sent as null rather than as an empty list.
				User user2 = new User(id, name, password, currentUserType,
						roomList.isEmpty() ? null : roomList, null);

				String userModify = user2.getUserModify();
				// Cancelling deletes every avatar file of this user.
				if (iconCancelled) {
					removeOldImage(id);
					iconCancelled = false;
				}

				// Old files are removed before copying because the "id_" prefix would also match
				// the newly copied id_0.jpg; the staging files go only after Copy has read them.
				if (iconCropped) {
					removeOldImage(id);
					iconCropped = false;
					Copy(CROP_FILE_PATH + "/" + id + "_0.jpg", IMAGE_FILE_PATH
							+ "/" + id + "_0.jpg");
					removeCroppedImage(id);
				}

				// The reply comes back through handler, which closes the screen only on "Success".
				LoginActivity.client.sendMessage(handler, userModify);

			}

			break;

		case R.id.ib_add:
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.show();

			dialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			dialog.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			dialog.getWindow().setContentView(R.layout.dialog_list);
			TextView dialog_title = (TextView) dialog.getWindow().findViewById(
					R.id.dialog_title);
			dialog_title.setText(getResources().getString(
					R.string.Modifylocation));
			ImageButton ib_quxiao1 = (ImageButton) dialog.getWindow()
					.findViewById(R.id.ib_quxiao);
			ib_quxiao1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});

			ListView dialog_listview = (ListView) dialog.getWindow()
					.findViewById(R.id.dialog_listview);

			// Maps are built in all_locations order, so adapter positions line up with that list.
			List<Map<String, String>> list1 = new ArrayList<Map<String, String>>();

			for (int i = 0; i < all_locations.size(); i++) {
				Location location = all_locations.get(i);
				String id = location.getId();
				String name1 = location.getName();
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put("name", name1);
				list1.add(map);
			}

			dialog_listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

			ArrayList<String> room_id=new ArrayList<String>();
			dialogAdapter = new DialogAdapter(this, list1);
			dialog_listview.setAdapter(dialogAdapter);

			room_id=new ArrayList<String>();
			dialog_listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {

					// Each tap flips the stored selection for that location id.
					String id = ((Map<String, String>) dialogAdapter
							.getItem(position)).get("id");
					boolean chosen = locationMap.get(id);
					if (chosen) {
						locationMap.put(id, false);
					} else {
						locationMap.put(id, true);
					}

				}
			});

			Button dialog_btn1 = (Button) dialog.getWindow().findViewById(
					R.id.dialog_btn);
			dialog_btn1.setText(getResources().getString(R.string.OK));
			dialog_btn1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Adds every selected location not already in roomList and never removes any;
					// contains relies on equals, and entries are taken from all_locations itself.
					for (Map.Entry<String, Boolean> entry : locationMap
							.entrySet()) {
						
						System.out.println(entry.getKey() + "--->"
								+ entry.getValue());
						if (entry.getValue()) {
							String id = entry.getKey();
							for (int i = 0; i < all_locations.size(); i++) {
								String id2 = all_locations.get(i).getId();
								if (id.equals(id2)) {
									if (!roomList.contains(all_locations.get(i))) {
										roomList.add(all_locations.get(i));
									}

								}
							}
						}
					}

					dialog.dismiss();
					userroomadapter.notifyDataSetChanged();

				}
			});

			break;

		// 拍照
		case R.id.textview_dialog_take_picture:
			// Capture needs mounted external storage; otherwise a toast shows and the method
			// returns with the popup still open.
			String sdStatus = Environment.getExternalStorageState();
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(UserEditActivity.this, "未检测到内存卡", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent2 = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			// Each capture gets a new file under IMG, named by the current time in milliseconds;
			// mkdirs creates the folder if needed.
			takePicturePath = IMAGE_FILE_PATH + "/IMG/" + System.currentTimeMillis()
					+ ".jpg";
			File image = new File(takePicturePath);
			image.getParentFile().mkdirs();
			intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
			// Request code 2 routes the result to the capture branch of onActivityResult.
			startActivityForResult(intent2, 2);
			if (null != mPopupWindowDialog && mPopupWindowDialog.isShowing()) {
				mPopupWindowDialog.dismiss();
			}
			break;

		// 相册
		case R.id.textview_dialog_album:
			Intent choosePictureIntent = new Intent(
					Intent.ACTION_PICK, null);
			choosePictureIntent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			takePicturePath = getIntent().getStringExtra("data");// 获取原文件的路径
			// Request code 1; the gallery result carries the picked image's Uri in its data.
			startActivityForResult(choosePictureIntent, 1);
			if (null != mPopupWindowDialog && mPopupWindowDialog.isShowing()) {
				mPopupWindowDialog.dismiss();
			}
			break;
		case R.id.textview_dialog_cancel:
			// Only the preview and the flags change here; the files are deleted when OK is
			// pressed.
			iconCancelled = true;
			iconCropped = false;
			iv_icon.setImageResource(R.drawable.iconfont_big04);
			if (null != mPopupWindowDialog && mPopupWindowDialog.isShowing()) {
				mPopupWindowDialog.dismiss();
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Canceled results are ignored; codes 1 and 2 start the crop, code 3 saves it, and any
		// exception is printed and dropped.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1: // 相册
				try {
					Uri uri = data.getData();

					startPhotoZoom(uri);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 2:// 照相
				try {
					File temp = new File(takePicturePath);
					Uri uri1 = Uri.fromFile(temp);
					startPhotoZoom(uri1);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:// 裁切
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
	 * 
	 * 调用系统的裁剪
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Requests a square crop, since the aspect is 3:3, sized 96 dp converted to pixels;
		// return-data makes the crop app put the bitmap in the "data" extra that setPicToView
		// reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", DensityUtil.dip2px(this, 96));
		intent.putExtra("outputY", DensityUtil.dip2px(this, 96));
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */

	private void setPicToView(Intent picdata) {

		// Without extras nothing is saved and the preview stays as it was.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			OutputStream stream = null;

			File temp2 = new File(CROP_FILE_PATH);
			temp2.mkdirs();

			// The fixed name id_0.jpg means a second crop overwrites the first; OK copies from
			// this same path.
			this.filePath = CROP_FILE_PATH + "/" + id + "_0.jpg";
			try {
				iconCropped = true;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				stream = new FileOutputStream(filePath);
				// Written as JPEG at quality 100.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					stream.flush();
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Set in finally, so the preview updates even when writing the file failed.
				iv_icon.setImageBitmap(photo);// 用ImageView显示出来
			}
		}
	}

	/**
	 * 删除老图片
	 */
	public void removeOldImage(String user_id) {
		// Deletes any file whose name starts with the id plus "_": for id "1", "1_0.jpg" goes but
		// "10_0.jpg" stays. A missing folder lists as null and nothing happens.
		File cacheDir = new File(imageFilePath);
		File[] cacheFiles = cacheDir.listFiles();
		if (cacheFiles != null) {
			for (int i = 0; i < cacheFiles.length; i++) {
				if (cacheFiles[i].getName().startsWith(user_id + "_")) {
					cacheFiles[i].delete();
				}
			}
		}
	}

	/**
	 * 删除缓存的裁剪图片
	 */
	public void removeCroppedImage(String user_id) {
		// Same prefix rule, applied to the crop staging folder.
		File cacheDir = new File(CROP_FILE_PATH);
		File[] cacheFiles = cacheDir.listFiles();
		if (cacheFiles != null) {
			for (int i = 0; i < cacheFiles.length; i++) {
				if (cacheFiles[i].getName().startsWith(user_id + "_")) {
					cacheFiles[i].delete();
				}
			}
		}
	}

	/**
	 * Copies one byte at a time through buffered streams and creates the target's folders first;
	 * returns true only when the whole copy finished, and false for a missing source or a read or
	 * write error.
	 */
	public static boolean Copy(String oldPath, String newPath) {
		boolean copied = false;
		try {
			File oldFile = new File(oldPath);
			File file = new File(newPath);
			file.getParentFile().mkdirs();

			BufferedInputStream reader = new BufferedInputStream(
					new FileInputStream(oldFile));
			BufferedOutputStream writer = new BufferedOutputStream(
					new FileOutputStream(file));

			try {
				int numChars;
				while ((numChars = reader.read()) != -1) {
					writer.write(numChars);
				}
				writer.flush();
				writer.close();
				reader.close();
				copied = true;
			} catch (IOException e) {
				e.printStackTrace();

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			copied = false;
		}

		return copied;
	}

}
