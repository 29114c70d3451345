/*
 * Network settings screen with a two-entry side list whose selection swaps the right-hand panel
 * between an editable IP, netmask and gateway form and an about panel. On creation it asks the
 * device over LoginActivity.client for the current network settings. The reply reaches handler,
 * which fills the form fields and caches the values in ip, mask and gateway so that a rebuilt form
 * shows them again. The form's OK button validates the three inputs and sends a modify request
 * through the same client and handler. The toolbar menu opens a popup that jumps to other
 * management screens, and two of them are allowed only for the logged-in user's group.
 */
package com.belrania.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrania.app.BaseHandler;
import com.belrania.app.Constant.MethodInt;
import com.belrania.app.MyAppLication;
import com.belrania.app.R;
import com.belrania.app.adapter.Configadapter;
import com.belrania.app.domain.Result;
import com.belrania.app.domain.Server;
import com.belrania.app.domain.User;
import com.belrania.app.utils.DensityUtil;
import com.belrania.app.utils.ParseUtil;
import com.belrania.app.utils.UIUtils;

/**
 * Listens to clicks on the title bar and to items in the side list, so onClick dispatches by view
 * id and onItemClick by list position.
 */
public class ConfigActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {

	private ListView list_view;
	private LinearLayout ll;
	private EditText editText;
	private EditText editText2;
	private EditText editText3;
	private TextView textView;
	/**
	 * Set true in onCreate and false in onDestroy; handler ignores replies while it is false, so
	 * it never writes to views of a destroyed screen.
	 */
	private boolean alive = false;
	private String SoftVersion = "";
	/**
	 * ip, mask and gateway keep the last values from a successful query; serverinfo seeds the
	 * newly created fields from them, so switching tabs back and forth keeps the data.
	 */
	private String ip = "";
	private String mask = "";
	private String gateway = "";
	private ImageButton tool_menu;
	/**
	 * Two entries handed to Configadapter; positions 0 and 1 are the server form and the about
	 * panel in onItemClick.
	 */
	private int[] count = { 0, 1 };
	private Configadapter configadapter;
	/**
	 * Group of the logged-in user; only "admins" may open the device and location screens from the
	 * menu.
	 */
	private String userType="";
	private TextView iv_back, title_name,title_name5;
	private ImageButton ib_tools, ib_add, ib_user;
	private TextView tv_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the title_bar layout set in BaseActivity.onCreate, so every findViewById below
		// must resolve in activity_config.
		setContentView(R.layout.activity_config);
		MyAppLication.getInstance().addActivity(this);
		// Raised before the query is sent so that its reply is not dropped by handler.
		alive=true;
		initBar();

		// Reads the login reply kept in ParseUtil.result; this screen assumes a login has already
		// succeeded and that its message carries a user.
		User user = ParseUtil.result.getMessage().getUser();
		userType = user.getGroup();

		// Must run after initBar and before the query below, because the reply handler writes into
		// the EditTexts that serverinfo creates.
		initView();

		// Queries the current network settings; the answer comes back on handler as what 30.
		LoginActivity.client.sendMessage(handler, new Server().getServerGet());

	}

	private void initView() {
		list_view = (ListView) findViewById(R.id.list_view);
		list_view.setOnItemClickListener(this);
		configadapter = new Configadapter(this, count);
		list_view.setAdapter(configadapter);
		ll = (LinearLayout) findViewById(R.id.ll);
		
		// Builds the server form at once, matching the first list entry; its fields stay empty
		// until the query reply arrives.
		serverinfo();
	}

	private void initBar() {

		iv_back = (TextView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name5 = (TextView) findViewById(R.id.title_name5);
		// INVISIBLE hides the second title and the tools button while keeping their space in the
		// bar.
		title_name5.setVisibility(View.INVISIBLE);
		title_name.setText(getResources().getString(R.string.SystemManagement));
		ib_tools = (ImageButton) findViewById(R.id.ib_tools);
		ib_tools.setVisibility(View.INVISIBLE);
		tool_menu = (ImageButton) findViewById(R.id.tool_menu);
		tool_menu.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Cleared first so that a reply still queued on handler is ignored.
		alive = false;
		System.gc();
		super.onDestroy();
	}

	/**
	 * Receives client replies. msg.obj must be a Result, because it is cast and read before the
	 * alive check. what 24 answers a modify request and what 30 a query. Every message, handled or
	 * not, is also passed to BaseHandler at the end.
	 */
	private Handler handler = new BaseHandler(this) {
		public void handleMessage(Message msg) {
			Result result1 = (Result) msg.obj;
			String status1 = result1.getMessage().getStatus();
			if (alive) {
				if (msg.what == MethodInt.system_modify) {// 修改
					// Status values other than "Success" and "Failed" produce no toast.
					if ("Success".equals(status1)) {
						UIUtils.toast(ConfigActivity.this, getResources().getString(R.string.Modifythesuccess));
					} else if ("Failed".equals(status1)) {
						UIUtils.toast(ConfigActivity.this, getResources().getString(R.string.Modifythefailure));
					}
				} else if (msg.what == MethodInt.system_get) { // 查询
					if ("Success".equals(status1)) {
						// A successful query without a system block leaves both the form and the
						// cache unchanged.
						if (result1.getMessage().getSystem() != null) {
							Server server = result1.getMessage().getSystem();
							// Null fields are shown as empty text.
							editText.setText(server.getIp() == null ? ""
									: server.getIp());
							editText3.setText(server.getGateway() == null ? ""
									: server.getGateway());
							editText2.setText(server.getNetmask() == null ? ""
									: server.getNetmask());
							System.out.println(SoftVersion);
							// Cached even when the form is not on screen, so serverinfo can
							// restore the values when the server entry is selected again.
							ip = server.getIp();
							mask = server.getNetmask();
							gateway = server.getGateway();
						}
					} else if ("Failed".equals(status1)) {
						UIUtils.toast(ConfigActivity.this, getResources().getString(R.string.queryfails));
					}
				}
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tool_menu:

			// Builds a new popup menu on every press; each item dismisses it before acting.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.tools_menu, null);
			final PopupWindow pop = new PopupWindow(this);
			pop.setContentView(view);
			// Width is a fixed 400 pixels while height is 260 dp converted to pixels; the
			// drop-down sits 80 pixels left of the menu button and 30 pixels below it.
			pop.setWidth(400);
			pop.setHeight(DensityUtil.dip2px(this, 260));
			pop.setOutsideTouchable(true);
			pop.setFocusable(true);
			pop.showAsDropDown(tool_menu, -80, 30);

			TextView tv_user = (TextView) view.findViewById(R.id.tv_user);
			tv_user.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each navigation item starts its target screen and finishes this one, so
					// pressing back does not return here.
					pop.dismiss();
					startActivity(new Intent(ConfigActivity.this,
							UserActivity.class));
					finish();
				}
			});
			TextView tv_link = (TextView) view.findViewById(R.id.tv_link);
			tv_link.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
					startActivity(new Intent(ConfigActivity.this,
							LinkActivity.class));
					finish();
				}
			});
			TextView tv_scene = (TextView) view.findViewById(R.id.tv_scene);
			tv_scene.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
					startActivity(new Intent(ConfigActivity.this,
							SceneActivity.class));
					finish();
				}
			});
			TextView tv_device = (TextView) view.findViewById(R.id.tv_device);
			tv_device.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
					// Non-admin users get a toast instead of the device screen; the location item
					// below applies the same check.
					if ("admins".equals(userType)) {
						startActivity(new Intent(ConfigActivity.this,
								DeviceActivity.class));
						finish();
					} else {
						UIUtils.toast(ConfigActivity.this, getResources().getString(R.string.operate));
					}
				}
			});

			TextView tv_location = (TextView) view.findViewById(R.id.tv_location);
			tv_location.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
					if ("admins".equals(userType)) {
						startActivity(new Intent(ConfigActivity.this,
								LocationActivity.class));
						finish();
					} else {
						UIUtils.toast(ConfigActivity.this, getResources().getString(R.string.operate));
					}
				}
			});

			break;

		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Tells the adapter which entry to highlight before the right-hand panel is rebuilt.
		configadapter.changeSelected(position);

		switch (position) {
		case 0:// 服务器
			serverinfo();

			break;
		case 1:// 关于

			// Clears the form. Its EditTexts stay referenced by the fields until serverinfo
			// recreates them, and the cached ip, mask and gateway are kept.
			ll.removeAllViews();
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.belrania);
			imageView.setPadding(0, 200, 0, 0);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, // 宽度
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ll.addView(imageView, layoutParams);
			// The centered gravity stays on ll, which is why serverinfo resets it to NO_GRAVITY.
			ll.setGravity(Gravity.CENTER);// 居中

			textView = new TextView(this);
			// The version shown is a fixed string and is not read from the package.
			textView.setText("1.0.1.168");
			textView.setPadding(0, 50, 0, 0);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(this, 17));
			ll.addView(textView, layoutParams);

			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			Button button = new Button(this);
			button.setText(getResources().getString(R.string.CheckUpdate));
			button.setBackground(getResources().getDrawable(
					R.drawable.ok_button_fo));
			buttonLayoutParams.setMargins(100, 50, 100, 100);
			ll.addView(button, buttonLayoutParams);
			// The update check only toasts that the current version is the latest; no request is
			// sent.
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					UIUtils.toast(ConfigActivity.this, getResources().getString(R.string.currentversionlatest));
				}
			});

			break;

		}

	}

	@SuppressLint("NewApi")
	private void serverinfo() {
		// Clears whichever panel was shown and undoes the about panel's centered gravity before
		// rebuilding.
		ll.removeAllViews();
		ll.setGravity(Gravity.NO_GRAVITY);
		ll.setOrientation(LinearLayout.VERTICAL);
		LinearLayout ipL1 = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, // 宽度
				DensityUtil.dip2px(this, 50));
		params.setMargins(0, DensityUtil.dip2px(this, 20), 0, 0);
		ipL1.setOrientation(LinearLayout.HORIZONTAL);

		TextView ipText = new TextView(this);
		// In this constructor the third argument is the weight. Label and field both get
		// dip2px(50), so the remaining row width splits evenly between them, while 1 and 4 are
		// their base widths in pixels.
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				1, // 宽度
				LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(this, 50));
		params2.setMargins(DensityUtil.dip2px(this, 20), 0, 0, 0);
		ipText.setText("IP            ");
		ipText.setTextSize(24f);
		ipL1.addView(ipText, params2);

		editText = new EditText(this);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
				4, // 宽度
				LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(this, 50));
		params3.setMargins(DensityUtil.dip2px(this, 20), 0,
				DensityUtil.dip2px(this, 10), 0);
		editText.setBackground(getResources().getDrawable(
				R.drawable.login_edittext));
		editText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		editText.setTextSize(24f);
		// Seeded from the cache, which is empty until the first successful query.
		editText.setText(ip);
		ipL1.addView(editText, params3);
		ll.addView(ipL1, params);

		LinearLayout ipL2 = new LinearLayout(this);
		LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, // 宽度
				DensityUtil.dip2px(this, 50));
		params7.setMargins(0, DensityUtil.dip2px(this, 20), 0, 0);
		ipL2.setOrientation(LinearLayout.HORIZONTAL);

		TextView ipText2 = new TextView(this);
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
				1, // 宽度
				LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(this, 50));
		params4.setMargins(DensityUtil.dip2px(this, 20), 0, 0, 0);
		ipText2.setText("Netmask");
		ipText2.setTextSize(24f);
		ipL2.addView(ipText2, params4);

		editText2 = new EditText(this);
		LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
				4, // 宽度
				LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(this, 50));
		params5.setMargins(DensityUtil.dip2px(this, 20), 0,
				DensityUtil.dip2px(this, 10), 0);
		editText2.setBackground(getResources().getDrawable(
				R.drawable.login_edittext));
		editText2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		editText2.setTextSize(24f);
		editText2.setText(mask);
		ipL2.addView(editText2, params5);
		ll.addView(ipL2, params7);

		LinearLayout ipL3 = new LinearLayout(this);
		LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, // 宽度
				DensityUtil.dip2px(this, 50));
		params8.setMargins(0, DensityUtil.dip2px(this, 20), 0, 0);
		ipL3.setOrientation(LinearLayout.HORIZONTAL);

		TextView ipText3 = new TextView(this);
		LinearLayout.LayoutParams params9 = new LinearLayout.LayoutParams(
				1, // 宽度
				LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(this, 50));
		params9.setMargins(DensityUtil.dip2px(this, 20), 0, 0, 0);
		ipText3.setText("Gateway");
		ipText3.setTextSize(24f);
		ipL3.addView(ipText3, params9);

		editText3 = new EditText(this);
		LinearLayout.LayoutParams params10 = new LinearLayout.LayoutParams(
				4, // 宽度
				LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(this, 50));
		params10.setMargins(DensityUtil.dip2px(this, 20), 0,
				DensityUtil.dip2px(this, 10), 0);
		editText3.setBackground(getResources().getDrawable(
				R.drawable.login_edittext));
		editText3.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		editText3.setTextSize(24f);
		editText3.setText(gateway);
		ipL3.addView(editText3, params10);
		ll.addView(ipL3, params8);

			Button button1 = new Button(this);
			LinearLayout.LayoutParams buttonLayoutParams1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			button1.setText(getResources().getString(R.string.OK));
			button1.setBackground(getResources().getDrawable(
					R.drawable.ok_button_fo));
			// The 350 dp top margin pushes the OK button well below the three rows.
			buttonLayoutParams1.setMargins(DensityUtil.dip2px(this, 100),
					DensityUtil.dip2px(this, 350),
					DensityUtil.dip2px(this, 100),
					DensityUtil.dip2px(this, 20));

			ll.addView(button1, buttonLayoutParams1);
			button1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Fields are read at click time, so the text the user typed is sent, not the
					// cached values.
					String t_serverip = editText.getText().toString().trim();
					String t_servergateway = editText3.getText().toString()
							.trim();
					String t_servernetmask = editText2.getText().toString()
							.trim();

					// Checks run in the order t_serverip, t_servernetmask, t_servergateway; the
					// first invalid value shows a toast and nothing is sent.
					if (!UIUtils.checkIP(t_serverip)) {
						UIUtils.toast(ConfigActivity.this, getResources().getString(R.string.addressoftheright));
					} else if (!UIUtils.checkIP(t_servernetmask)) {
						UIUtils.toast(ConfigActivity.this, getResources().getString(R.string.Netmaskoftheright));
					} else if (!UIUtils.checkIP(t_servergateway)) {
						UIUtils.toast(ConfigActivity.this, getResources().getString(R.string.Gatewayoftheright));
					} else {

						// The modify request is built and sent only after all three checks pass.
						// Its reply arrives on handler as what 24, which shows a toast but does
						// not update the cache.
						Server serverModify = new Server(t_serverip,
								t_servernetmask, t_servergateway);
						LoginActivity.client.sendMessage(handler, serverModify.getServerModify());
					}
				}
			});

	}

}
