/*
 * Login screen that connects to a configured server and signs the user in. It loads the language
 * choice and the server address from the private "setting" preferences. It lets the user switch
 * between Chinese and English, which restarts the app, and edit the server IP and port. login()
 * validates input, shows a progress dialog, starts a 10-second timeout and either opens the shared
 * static Client or sends the login request directly. Replies come back through the handler:
 * message 0 triggers sending the User login, and message 5 carries the Result that decides whether
 * MainActivity starts.
 */
package com.belrania.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrania.app.BaseHandler;
import com.belrania.app.Constant.MethodInt;
import com.belrania.app.Constant.NetState;
import com.belrania.app.MainActivity;
import com.belrania.app.R;
import com.belrania.app.domain.Device;
import com.belrania.app.domain.Result;
import com.belrania.app.domain.User;
import com.belrania.app.utils.Client;
import com.belrania.app.utils.DensityUtil;
import com.belrania.app.utils.UIUtils;

import java.util.Locale;

/**
 * Implements its own click listener, so one onClick switch serves the language label, login
 * button, config arrow and save button.
 */
@SuppressLint("InlinedApi")
public class LoginActivity extends Activity implements View.OnClickListener {
	
	private EditText et_username;
	private EditText et_passwords;
	private Button btn_login;
	private RelativeLayout rl_login;
	private EditText et_ip;
	private ImageView server_config_btn;
	private LinearLayout server_config_panel;
	private Button btn_ip;
	/**
	 * username and password are captured in login() and reused later when the handler receives
	 * message 0, since the login request is only sent after the connection reports back.
	 */
	private String username;
	private String password;
	private EditText et_port;
	/**
	 * Set by the save button when the IP or port differs from the stored values; login() then
	 * builds a new client instead of reusing the open one.
	 */
	private boolean isNetChanged;
	private ProgressDialog dialog;
	private TextView welcome;
	private SharedPreferences sharedPreferences;
	private TextView et_lan;
	/**
	 * Timeout task posted by login(); any handler message cancels it.
	 */
	private Runnable runnable;
	private long start = 0;
	/**
	 * Set only in the message-0 branch and never cleared. Static like client, so once a connection
	 * has answered, later logins on an open channel, from any login screen, send credentials
	 * straight away.
	 */
	private static boolean isConnectSuccess = false;
	/**
	 * Static, so the connection outlives this activity instance and is reused while
	 * Client.isChannelOpened stays true.
	 */
	public static Client client;
	private BaseHandler handler =new BaseHandler(this){

		@Override
		public void handleMessage(Message msg) {
			// Every incoming message, whatever its code, closes the progress dialog and cancels
			// the timeout, even before the code is examined.
			if(dialog != null&&dialog.isShowing()){

				dialog.dismiss();
			}
			handler.removeCallbacks(runnable);
			switch (msg.what) {
				case MethodInt.user_login:
					Result result = (Result)msg.obj;
					String status = result.getMessage().getStatus();
				// Status strings are matched exactly; any status other than the three handled ones
				// produces no feedback.
				if("Success".equals(status)){
					Toast.makeText(getApplicationContext(),LoginActivity.this.getResources().getString(R.string.Loginsuccessfully), Toast.LENGTH_SHORT).show();
					String username = et_username.getText().toString().trim();
					String password = et_passwords.getText().toString().trim();

					//保存下用户名
					sharedPreferences.edit().putString("username", username).commit();
					// After a successful login, the device offline-all request goes out on the
					// same handler, so its reply also lands in this switch.
					client.sendMessage(handler, new Device().getDeviceOffLineAll());
					Intent intent = new Intent(LoginActivity.this,MainActivity.class);
					startActivity(intent);
				}else {
					if("User does not exist".equals(status)){
						Toast.makeText(getApplicationContext(),LoginActivity.this.getResources().getString(R.string.namenotexist), Toast.LENGTH_SHORT).show();
					}else if("Password Error".equals(status)){
						Toast.makeText(getApplicationContext(),LoginActivity.this.getResources().getString(R.string.Passwordmistake), Toast.LENGTH_SHORT).show();}
				}
				break;
				// Connection ready: sends the login built from the fields stored by login(), not
				// from the current text boxes.
				case NetState.connectSuccess:
					isConnectSuccess = true;
					User user = new User(username,password);
					client.sendMessage(handler, user.getLogin());
					break;
	
	
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();
		// Must run after initView(), which assigns sharedPreferences. Only the saved username is
		// restored; no password is stored anywhere here.
		checkRememberPwd();
		//连接超时提示
		runnable = new Runnable(){
			public void run() {
				
				Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.Connectionfailed), Toast.LENGTH_SHORT).show();
				if(dialog != null&&dialog.isShowing()){
					dialog.dismiss();
				}
			}
		};
	}

	private void checkRememberPwd() {
		String username = sharedPreferences.getString("username", "");
			et_username.setText(username);
	}

	private void initView() {
		// Stored "lanage" values: 1 selects simplified Chinese, 2 selects English, and the default
		// 0 leaves the locale and layout texts unchanged.
		sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE); 
		int language = sharedPreferences.getInt("lanage", 0);
		welcome = (TextView) findViewById(R.id.welcome);
		btn_login = (Button) findViewById(R.id.btn_login);
		et_ip = (EditText) findViewById(R.id.et_ip);
		et_port = (EditText) findViewById(R.id.et_port);
		btn_ip = (Button) findViewById(R.id.btn_ip);
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		if(language == 1){
			config.locale = Locale.SIMPLIFIED_CHINESE;
			welcome.setText("欢迎登陆");
			btn_login.setText("登录");
			btn_ip.setText("保存");
			et_ip.setHint(getResources().getString(R.string.enterip1));
			et_port.setHint(getResources().getString(R.string.enterport1));
		}else if(language == 2){
			config.locale = Locale.ENGLISH;
			welcome.setText("Welcome");
			btn_login.setText("Login");
			btn_ip.setText("Save");
			et_ip.setHint(getResources().getString(R.string.enterip2));
			et_port.setHint(getResources().getString(R.string.enterport2));
		}
		// Applied in every case; with value 0 it reapplies the current locale.
		resources.updateConfiguration(config, dm);
		server_config_btn = (ImageView) findViewById(R.id.server_config_btn);
		server_config_btn.setOnClickListener(this);
		server_config_panel = (LinearLayout) findViewById(R.id.server_config_panel);
		btn_ip.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		et_username = (EditText) findViewById(R.id.et_username);
		et_passwords = (EditText) findViewById(R.id.et_passwords);
		rl_login = (RelativeLayout) findViewById(R.id.rl_login);
		et_lan = (TextView) findViewById(R.id.et_lan);
		et_lan.setOnClickListener(this);
		// The language label is derived from the welcome text just set. With value 0, it changes
		// only if the layout's own text matches one of the two strings.
		String wel = welcome.getText().toString().trim();
		if("欢迎登陆".equals(wel)){
			et_lan.setText("简体中文");
		}
		if("Welcome".equals(wel)){
			et_lan.setText("English");
		}
		//触摸隐藏软键盘
		rl_login.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm=(InputMethodManager)LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Returns true when the keyboard was actually hidden, which consumes the touch.
				return imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(), 0);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_lan://选择语言
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = layoutInflater.inflate(R.layout.lanage_menu, null); 
			final PopupWindow pop = new PopupWindow(this);
			pop.setContentView(view);
			// Popup size is given in dip and converted to pixels for the screen density.
			pop.setWidth(DensityUtil.dip2px(this, 370));
			pop.setHeight(DensityUtil.dip2px(this, 50));
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setOutsideTouchable(true);
			pop.setFocusable(true);
			pop.showAsDropDown(et_lan,0,15);
			TextView tv_en = (TextView) view.findViewById(R.id.tv_en);
			String en = et_lan.getText().toString().trim();
			// The popup offers the language that is not currently shown.
			if("简体中文".equals(en)){
				tv_en.setText("English");
			}
			if("English".equals(en)){
				tv_en.setText("简体中文");
			}
			tv_en.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Resources resources = getResources();
					Configuration config = resources.getConfiguration();
					DisplayMetrics dm = resources.getDisplayMetrics();
					String lan = et_lan.getText().toString().trim();
					// Toggles the label, persists the matching "lanage" code (Chinese→2,
					// English→1) and restarts so that initView re-reads it.
					if("简体中文".equals(lan)){
						et_lan.setText("English");
						config.locale = Locale.ENGLISH;
						sharedPreferences.edit().putInt("lanage", 2).commit();
						pop.dismiss();
					}
					if("English".equals(lan)){
						et_lan.setText("简体中文");
						config.locale = Locale.SIMPLIFIED_CHINESE;
						sharedPreferences.edit().putInt("lanage", 1).commit();
						pop.dismiss();
					}
					resources.updateConfiguration(config, dm);
					restart();
				}
			});
			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.server_config_btn:
			showConfigWindow();
			break;
		case R.id.btn_ip:
			// Defaults: an empty IP and port 0, so a first save always counts as a change.
			String preServerIp = sharedPreferences.getString("serverIp", "");
			int preServerPort = sharedPreferences.getInt("serverPort", 0);
			// All spaces are removed, not just the leading and trailing ones.
			String serverip1 = et_ip.getText().toString().trim().replaceAll(" ", "");
			String port = et_port.getText().toString().trim();
			if(TextUtils.isEmpty(serverip1)){
				UIUtils.toast(getApplicationContext(), getResources().getString(R.string.IPforempty));
				return ;
			}
			if(TextUtils.isEmpty(port)){
				UIUtils.toast(getApplicationContext(), getResources().getString(R.string.portnumbercannotempty));
				return;
			}
			int serverport;
			try {
				serverport = Integer.parseInt(port);
			} catch (NumberFormatException e) {
				UIUtils.toast(getApplicationContext(), getResources().getString(R.string.portnumberinvalid));
				return;
			}
			if(preServerIp.equals(serverip1)&&preServerPort==serverport){//IP或端口号变化
				isNetChanged = false;
			}else{
				isNetChanged = true;
			}
			sharedPreferences.edit().putString("serverIp", serverip1).commit();
			sharedPreferences.edit().putInt("serverPort", serverport).commit();
			server_config_panel.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(),LoginActivity.this.getResources().getString(R.string.Savesuccess), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	//重启
	private void restart() {
		// Relaunches the app's launch activity with CLEAR_TOP so the new locale takes effect on
		// fresh views.
		Intent intent =getPackageManager().getLaunchIntentForPackage(getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	private void login() {
		username = et_username.getText().toString().trim();
		password = et_passwords.getText().toString().trim();
		boolean isNull = checkUserIsNull(username, password);
		if(isNull) return;
		String serverIp = sharedPreferences.getString("serverIp", "");
		// Defaults the port to 888, unlike the 0 used elsewhere. With an IP saved but no port,
		// checkConfigIsNull passes and 888 is used.
		int serverPort = sharedPreferences.getInt("serverPort", 888);		
		boolean configIsNull = checkConfigIsNull(serverIp,serverPort);
		if(configIsNull) return ;
	
		// Not cancelable; it closes only through the handler, the timeout runnable or onDestroy.
		dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		dialog.setMessage(LoginActivity.this.getResources().getString(R.string.Later));
		dialog.setCancelable(false);
		dialog.show();
		// 10,000 ms timeout. It only shows a toast and dismisses the dialog; the client is left as
		// it is.
		handler.postDelayed(runnable, 1000*10);
		// A new client is built when none exists, the channel is closed, or the address changed;
		// the reply then arrives as message 0. If the channel is open but no message 0 has arrived
		// yet, nothing is sent and only the timeout or a message ends the wait.
		if(client == null||!Client.isChannelOpened||isNetChanged){
			client = Client.getClient(handler).init(serverIp,serverPort);
		}else if(isConnectSuccess) {
			User user = new User(username, password);
			client.sendMessage(handler, user.getLogin());
		}
	}
	private boolean checkUserIsNull(String userName, String passWord) {
		boolean isNull = false;
			// Reads the fields set in login(). The username is checked first, so at most one toast
			// appears.
			if (username == null || "".equals(username)) {
				Toast.makeText(getApplicationContext(),LoginActivity.this.getResources().getString(R.string.enterusername), Toast.LENGTH_SHORT).show();
				isNull =  true;
			}else
			if (password == null || "".equals(password)) {
				Toast.makeText(getApplicationContext(),LoginActivity.this.getResources().getString(R.string.enterpassword), Toast.LENGTH_SHORT).show();
				isNull =  true;
			}
		return isNull;
	}

		private void showConfigWindow() {
		// Reloads the stored values each time, discarding unsaved edits, then toggles the panel
		// and its arrow icon.
		setServerConfig();
		if (server_config_panel.isShown()) {
			server_config_btn.setImageResource(R.drawable.login_arrowup);
			server_config_panel.setVisibility(View.GONE);
		}else {
			server_config_btn.setImageResource(R.drawable.login_arrow_down);
			server_config_panel.setVisibility(View.VISIBLE);
		}
	}

	private void setServerConfig() {
		String serverIp = sharedPreferences.getString("serverIp","");
		int serverPort = sharedPreferences.getInt("serverPort", 0);
		et_ip.setText(serverIp);
		// Port 0 means "not set" and is shown as an empty box.
		if (serverPort == 0) {
			et_port.setText("");
		}else {
			et_port.setText(serverPort+"");
		}
	}
	
	public boolean checkConfigIsNull(String serverIp,int serverPort) {
		// On missing config, calls showConfigWindow(), which toggles the panel; if the panel is
		// already open, this call closes it.
		if(serverIp==null||serverIp.equals("")||serverPort == 0){
			Toast.makeText(getApplicationContext(),LoginActivity.this.getResources().getString(R.string.configureserver), Toast.LENGTH_SHORT).show();
			showConfigWindow();
			return true;
		}
		
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog still showing when the activity is destroyed, so it is not left attached
		// to a dead window.
		if(dialog != null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
}
