/*
 * Home screen shown after login. It registers itself with MyAppLication, makes sure the local
 * database exists, shows the signed-in user's name, group and picture, and offers a six-item grid
 * that opens the feature screens. The user comes from ParseUtil.result, so a login reply must
 * already be parsed before this activity starts. Device and location management open only for the
 * admins group. Destroying the screen deletes the local database file, and a second back press
 * within two seconds ends the process.
 */
package com.belrania.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrania.app.activity.ConfigActivity;
import com.belrania.app.activity.DeviceActivity;
import com.belrania.app.activity.LinkActivity;
import com.belrania.app.activity.LocationActivity;
import com.belrania.app.activity.SceneActivity;
import com.belrania.app.activity.UserActivity;
import com.belrania.app.adapter.MainAdapter;
import com.belrania.app.db.MySQLiteOpenHelper;
import com.belrania.app.domain.User;
import com.belrania.app.utils.AsyncBitmapLoader;
import com.belrania.app.utils.ParseUtil;
import com.belrania.app.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {

	private Button bu_link;
	private Button bu_scene;
	private Button bu_dev;
	private Button bu_user;
	private Button bu_location;
	private GridView gv_main;
	private MainAdapter adapter;
	/**
	 * Time of the last back press in milliseconds. It starts at 0, so the first press always just
	 * shows the hint.
	 */
	private long mExitTime;
	/**
	 * Database file removed in onDestroy.
	 */
	private String src = "data/data/com.belrania.app/databases/belrania.db";
	private AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
	private ImageView iv_tou;
	private TextView tv_username;
	private TextView tv_usertype;
	String username = "";
	String userType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加activity捕获器
		MyAppLication.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this);
		User user = ParseUtil.result.getMessage().getUser();
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_usertype = (TextView) findViewById(R.id.tv_usertype);
		// Asking for a writable database makes MySQLiteOpenHelper create the file if it is
		// missing.
		helper.getWritableDatabase();
		helper.close();
		if (user != null) {
			username = user.getName();
			userType = user.getGroup();
		}
		// The group is matched against the server strings; a null user or an unknown group leaves
		// the label at its layout default.
		if ("admins".equals(userType)) {
			tv_usertype.setText(getResources().getString(R.string.admin));
		} else if ("operators".equals(userType)) {
			tv_usertype
					.setText(getResources().getString(R.string.operators));
		} else if ("views".equals(userType)) {
			tv_usertype.setText(getResources().getString(R.string.viewers));
		}
		tv_username.setText(username);
		gv_main = (GridView) findViewById(R.id.gv_main);
		iv_tou = (ImageView) findViewById(R.id.iv_tou);
		// A non-null return is used straight away. On null, the default icon stays until the
		// callback, if it fires, sets the picture; without a user nothing is loaded.
		Bitmap bitmap = user == null ? null : asyncLoader.loadBitmap(iv_tou, user.getId(),
				new AsyncBitmapLoader.ImageCallBack() {

					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						iv_tou.setImageBitmap(bitmap);
					}
				});

		if (bitmap == null) {
			iv_tou.setImageResource(R.drawable.iconfont_big04);
		} else {
			iv_tou.setImageBitmap(bitmap);
		}

		// icon and text are parallel arrays, so the item at position p shows icon[p] with text[p].
		// The switch below relies on this same order.
		adapter = new MainAdapter(this, icon, text);
		gv_main.setAdapter(adapter);
		gv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					startActivity(new Intent(MainActivity.this,
							LinkActivity.class));
					break;
				case 1:
					startActivity(new Intent(MainActivity.this,
							SceneActivity.class));
					break;
				case 2:
					// Only admins reach DeviceActivity; other groups get a toast instead.
					if (Constant.UserType.admins.equals(userType)) {
						startActivity(new Intent(MainActivity.this,
								DeviceActivity.class));
					} else {
						UIUtils.toast(
								MainActivity.this,
								getResources().getString(
										R.string.operate));
					}
					break;
				case 3:
					startActivity(new Intent(MainActivity.this,
							UserActivity.class));
					break;
				case 4:
					if (Constant.UserType.admins.equals(userType)) {
						startActivity(new Intent(MainActivity.this,
								LocationActivity.class));
					} else {
						UIUtils.toast(
								MainActivity.this,
								getResources().getString(
										R.string.operate));
					}
					break;
				case 5:
					startActivity(new Intent(MainActivity.this,
							ConfigActivity.class));
					break;
				}
			}
		});
	}

	/**
	 * Field initializers run before onCreate, so these arrays are filled by the time the adapter
	 * is built.
	 */
	private int icon[] = { R.drawable.iconfont_big_blue_05,
			R.drawable.home_blue_03, R.drawable.iconfont_big_blue_01,
			R.drawable.iconfont_big_blue_04, R.drawable.iconfont_big_blue_02,
			R.drawable.iconfont_big_blue_06 };

	private int text[] = { R.string.Signalswitching, R.string.SceneManagemen,
			R.string.EquipmentManagement, R.string.UserManagement,
			R.string.DirectionsForUse, R.string.SystemManagement };
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	@Override
	protected void onDestroy() {
		MyAppLication.getInstance().removeActivity(this);
		super.onDestroy();
		// Deleted whenever this activity is destroyed; the next onCreate recreates it through
		// getWritableDatabase.
		File file = new File(src);
		file.delete();
		System.gc();
	}

	// 删除cache文件夹中同一文件的以前的图片
	public void removeOldImage(String imagePath, String mac) {
		File cache = new File(imagePath);
		File[] files = cache.listFiles();
		if (null != files) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().startsWith(mac + "_")) {
					files[i].delete();
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Presses at 10000 ms and 11500 ms are 1500 ms apart, so the second one exits. Presses
			// at 10000 ms and 12500 ms are too far apart, so the second only shows the hint again
			// and resets the time.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				UIUtils.toast(MainActivity.this,
						getResources().getString(R.string.Againaccording));
				mExitTime = System.currentTimeMillis();
			} else {
				// Ends the whole process, not just this activity.
				System.exit(1);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
