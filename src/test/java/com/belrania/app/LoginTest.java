/*
 * Robolectric tests of the sign-in screen and the home screen that follows it. They cover refused
 * sign-ins, server settings, the language switch, where each home grid cell leads for each user
 * group, and leaving the app with two back presses. Each test drives the shared login activity
 * through helpers from AppTestBase, then checks toasts, view states and the next started activity.
 * Users are added straight through request before signing in, so the screens read them from the
 * server.
 */
package com.belrania.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belrania.app.activity.ConfigActivity;
import com.belrania.app.activity.DeviceActivity;
import com.belrania.app.activity.LinkActivity;
import com.belrania.app.activity.LocationActivity;
import com.belrania.app.activity.LoginActivity;
import com.belrania.app.activity.SceneActivity;
import com.belrania.app.activity.UserActivity;
import com.belrania.app.domain.User;

import org.junit.Test;

import java.net.ServerSocket;
import java.security.Permission;

public class LoginTest extends AppTestBase {

	@Test
	public void signInOpensHomeWithUserAndGrid() throws Exception {
		// The name shown must be the one typed, and an admins user must be labelled with the admin
		// string.
		MainActivity home = signIn("admin", "admin");
		assertEquals("admin", text(home, R.id.tv_username));
		assertEquals(home.getString(R.string.admin), text(home, R.id.tv_usertype));
		GridView grid = (GridView) home.findViewById(R.id.gv_main);
		// The order of these labels is the order of grid positions 0 to 5. The test checks both
		// the count and each cell's text, so adding, dropping or reordering a cell fails here.
		int[] labels = { R.string.Signalswitching, R.string.SceneManagemen, R.string.EquipmentManagement,
				R.string.UserManagement, R.string.DirectionsForUse, R.string.SystemManagement };
		assertEquals(labels.length, grid.getAdapter().getCount());
		for (int i = 0; i < labels.length; i++) {
			// Passing a null convertView makes the adapter build a fresh cell, so the check does
			// not depend on the grid having been laid out.
			View cell = grid.getAdapter().getView(i, null, grid);
			assertEquals(home.getString(labels[i]),
					((TextView) cell.findViewById(R.id.tv_text)).getText().toString());
		}
	}

	@Test
	public void signInRefusals() throws Exception {
		// The wrong password and the unknown name need the server's answer and so are awaited. The
		// empty name and empty password are read from the toast at once, so those refusals must be
		// shown during the click itself.
		saveServer(launch());
		signIn(login, "admin", "wrong");
		waitForToast(login.getString(R.string.Passwordmistake));
		signIn(login, "nobody", "admin");
		waitForToast(login.getString(R.string.namenotexist));
		signIn(login, "", "admin");
		assertEquals(login.getString(R.string.enterusername), toast());
		signIn(login, "admin", "");
		assertEquals(login.getString(R.string.enterpassword), toast());
		// None of the four attempts may start another screen.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void signInWithoutServerOpensSettings() throws Exception {
		// No server is saved here, so a sign-in must show configureserver and open the settings
		// panel.
		launch();
		signIn(login, "admin", "admin");
		assertEquals(login.getString(R.string.configureserver), toast());
		assertEquals(View.VISIBLE, login.findViewById(R.id.server_config_panel).getVisibility());
	}

	@Test
	public void signInWhereNothingListens() throws Exception {
		// Binding to port 0 takes a free port, and closing it at once leaves that port with no
		// listener, so the connection is refused.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		saveServer(launch(), port);
		signIn(login, "admin", "admin");
		waitForToast(login.getString(R.string.Connectionfailed));
	}

	@Test
	public void signInWithPortPastRangeFailsAtOnce() throws Exception {
		// 70000 is above 65535, the highest TCP port, so no socket can reach it. The same
		// Connectionfailed toast as for a closed port is expected.
		saveServer(launch(), 70000);
		signIn(login, "admin", "admin");
		waitForToast(login.getString(R.string.Connectionfailed));
	}

	@Test
	public void serverSettingsAreSavedAndShown() throws Exception {
		launch();
		// The panel opens on server_config_btn. Each bad entry below is refused in turn: empty IP,
		// then empty port, then an out-of-range port.
		click(login, R.id.server_config_btn);
		type(login, R.id.et_ip, "");
		click(login, R.id.btn_ip);
		assertEquals(login.getString(R.string.IPforempty), toast());
		type(login, R.id.et_ip, "10.0.0.9");
		type(login, R.id.et_port, "");
		click(login, R.id.btn_ip);
		assertEquals(login.getString(R.string.portnumbercannotempty), toast());
		// This number is above both 65535 and the int maximum of 2147483647. It must be reported
		// as invalid rather than stop the save with a parse error.
		type(login, R.id.et_port, "99999999999");
		click(login, R.id.btn_ip);
		assertEquals(login.getString(R.string.portnumberinvalid), toast());
		type(login, R.id.et_port, "4000");
		click(login, R.id.btn_ip);
		assertEquals(login.getString(R.string.Savesuccess), toast());
		assertEquals(View.GONE, login.findViewById(R.id.server_config_panel).getVisibility());
		// The edit is not saved. Reopening the panel must reload the saved values instead of
		// keeping the typed text.
		type(login, R.id.et_ip, "changed");
		click(login, R.id.server_config_btn);
		assertEquals("10.0.0.9", text(login, R.id.et_ip));
		assertEquals("4000", text(login, R.id.et_port));
	}

	@Test
	public void languageSwitchRestartsInTheOtherLanguage() throws Exception {
		launch();
		assertEquals("Welcome", text(login, R.id.welcome));
		click(login, R.id.et_lan);
		View menu = popup();
		// While the screen is in English, the tv_en item offers 简体中文. Clicking it restarts
		// LoginActivity.
		assertEquals("简体中文", ((TextView) menu.findViewById(R.id.tv_en)).getText().toString());
		menu.findViewById(R.id.tv_en).performClick();
		LoginActivity restarted = (LoginActivity) next(login);
		assertEquals("欢迎登陆", text(restarted, R.id.welcome));
		assertEquals("登录", text(restarted, R.id.btn_login));
		assertEquals("简体中文", text(restarted, R.id.et_lan));
		// The choice is kept in the "setting" preferences under "lanage"; 1 is the value after
		// switching from English.
		assertEquals(1, restarted.getSharedPreferences("setting", 0).getInt("lanage", 0));
	}

	@Test
	public void signInOnTheLoginScreenThatALanguageSwitchReopens() throws Exception {
		// A sign-in attempt before the switch, and two after it, check that the restarted screen
		// still talks to the server and can finish a sign-in.
		saveServer(launch());
		signIn(login, "admin", "wrong");
		waitForToast(login.getString(R.string.Passwordmistake));
		click(login, R.id.et_lan);
		popup().findViewById(R.id.tv_en).performClick();
		LoginActivity restarted = (LoginActivity) next(login);
		signIn(restarted, "admin", "wrong");
		waitForToast(restarted.getString(R.string.Passwordmistake));
		signIn(restarted, "admin", "admin");
		assertEquals(MainActivity.class, next(restarted).getClass());
	}

	@Test
	public void homeGridOpensEachScreen() throws Exception {
		MainActivity home = signIn("admin", "admin");
		GridView grid = (GridView) home.findViewById(R.id.gv_main);
		// Each class sits at the same index as the grid position that opens it.
		Class<?>[] screens = { LinkActivity.class, SceneActivity.class, DeviceActivity.class,
				UserActivity.class, LocationActivity.class, ConfigActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// getNextStartedActivity takes the intent off Robolectric's queue, so each pass sees
			// only the screen its own click started.
			clickItem(grid, i);
			assertEquals(screens[i].getName(),
					shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void homeGridKeepsDevicesAndLocationsForAdmins() throws Exception {
		// An operators user is stored before signing in, so its home grid is the restricted one.
		request(new User("op1", "operator", "secret", "operators", null, null).getUserAdd());
		MainActivity home = signIn("operator", "secret");
		assertEquals(home.getString(R.string.operators), text(home, R.id.tv_usertype));
		GridView grid = (GridView) home.findViewById(R.id.gv_main);
		// Positions 2 and 4 open DeviceActivity and LocationActivity for an admin. For an operator
		// they must show the operate toast and start nothing, while position 3 still opens
		// UserActivity.
		for (int i : new int[] { 2, 4 }) {
			clickItem(grid, i);
			assertEquals(home.getString(R.string.operate), toast());
			assertEquals(null, shadowOf(home).getNextStartedActivity());
		}
		clickItem(grid, 3);
		assertEquals(UserActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void twoBackPressesEndTheApp() throws Exception {
		MainActivity home = signIn("admin", "admin");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The current manager is saved so that finally can restore it for later tests.
		SecurityManager before = System.getSecurityManager();
		final int[] exit = { -1 };
		// This manager allows every permission check but turns System.exit into a recorded status
		// and a SecurityException, so the JVM running the tests keeps going.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			// The first press only shows Againaccording and must not exit, so exit stays at -1.
			assertEquals(home.getString(R.string.Againaccording), toast());
			assertEquals(-1, exit[0]);
			// The second press is expected to call System.exit, whose exception ends up in the
			// catch.
			home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		} catch (SecurityException e) {
			// System.exit was called
		} finally {
			System.setSecurityManager(before);
		}
		// The app must exit with status 1.
		assertEquals(1, exit[0]);
	}
}
