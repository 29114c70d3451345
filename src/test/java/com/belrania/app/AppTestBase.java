/*
 * Runs each Robolectric test against a Gateway on a local port, with one picture folder for the
 * run that is emptied before every test. The helpers drive the screens as a user would: they type,
 * click, save the server address and sign in. next then builds whatever activity was started and
 * keeps its controller, so comeBack can pause and resume it. Client posts replies to the main
 * looper from its own threads, so waitFor keeps idling that looper until a condition holds.
 * request and addDevice call gateway.handle directly, without the app's socket.
 */
package com.belrania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrania.app.activity.LoginActivity;
import com.belrania.app.domain.Channel;
import com.belrania.app.domain.Device;
import com.belrania.app.domain.Location;
import com.belrania.app.domain.Message;
import com.belrania.app.domain.Net;
import com.belrania.app.domain.Result;
import com.belrania.app.utils.Client;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.Gateway;

/**
 * Runs the app under Robolectric against the stand-in gateway on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();
	protected Gateway gateway;
	protected LoginActivity login;

	/** One picture folder for the whole run, as on a device, since Constant keeps its path. */
	private static File storage;

	@Before
	public void startGateway() throws Exception {
		if (storage == null) {
			storage = Files.createTempDirectory("storage").toFile();
		}
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		// Pictures left by an earlier test are deleted so that AsyncBitmapLoader, which takes the
		// first file whose name starts with <id>_, can't pick one up; a folder that does not exist
		// yet gives null from listFiles and is skipped.
		for (String folder : new String[] { "device_pic", "device_pic1" }) {
			File[] files = new File(storage, folder).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
		}
		gateway = new Gateway(0);
	}

	@After
	public void stopGateway() throws Exception {
		gateway.close();
		// the lost connection is reported now, not to the next test
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !Client.isChannelOpened;
			}
		});
		// Client clears isChannelOpened before it posts the connectOff report, so this pause and
		// idle let that report run on the main looper inside this test.
		Thread.sleep(50);
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets replies arrive until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 rounds with a sleep of 10 ms give each wait five seconds or more; idle comes first
		// in every round, so replies already posted run before the check.
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	protected static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	protected static void waitForToast(final String text) throws Exception {
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return text.equals(ShadowToast.getTextOfLatestToast());
				}
			});
		} catch (AssertionError e) {
			// On a timeout this reports the expected text next to the latest toast, instead of a
			// bare "timed out".
			assertEquals(text, ShadowToast.getTextOfLatestToast());
		}
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static void clickItem(AdapterView<?> list, int position) {
		// The row view passed is null and the id equals the position.
		list.performItemClick(null, position, position);
	}

	protected static void longClickItem(AdapterView<?> list, int position) {
		// Calls the listener itself with a null view; a list with no long-click listener makes
		// this throw a NullPointerException.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	/** Opens the login screen the way the launcher does. */
	protected LoginActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.belrania.app",
				"com.belrania.app.activity.LoginActivity");
		// setup takes the activity through create, start and resume to visible; its controller is
		// not stored, so comeBack can't be used on login.
		login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		return login;
	}

	/** Saves the gateway's address through the settings panel. */
	protected void saveServer(LoginActivity a) {
		saveServer(a, gateway.getPort());
	}

	/**
	 * The port is taken as given, so any port can be saved, including one where no gateway
	 * listens.
	 */
	protected static void saveServer(LoginActivity a, int port) {
		click(a, R.id.server_config_btn);
		type(a, R.id.et_ip, LOOPBACK);
		type(a, R.id.et_port, String.valueOf(port));
		click(a, R.id.btn_ip);
	}

	protected void signIn(LoginActivity a, String user, String password) {
		type(a, R.id.et_username, user);
		type(a, R.id.et_passwords, password);
		click(a, R.id.btn_login);
	}

	/** Signs in from the launcher and returns the home screen. */
	protected MainActivity signIn(String user, String password) throws Exception {
		saveServer(launch());
		signIn(login, user, password);
		// The cast fails if login starts anything other than MainActivity.
		return (MainActivity) next(login);
	}

	/** Builds the activity that a started, as Android would. */
	protected Activity next(final Activity a) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so each call of next
				// consumes one start.
				started[0] = shadowOf(a).getNextStartedActivity();
				return started[0] != null;
			}
		});
		Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName())
				.asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, started[0]).setup();
		// Controllers are keyed by identity, so comeBack replays pause and resume on this very
		// instance; comeBack on an activity that next did not build finds null and throws.
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	private final Map<Activity, ActivityController<? extends Activity>> controllers =
			new IdentityHashMap<Activity, ActivityController<? extends Activity>>();

	/** Comes back to a screen, as after the one it opened closes. */
	protected void comeBack(Activity a) {
		controllers.get(a).pause().resume();
	}

	protected static View popup() {
		// Takes the latest popup of the whole application, so it must be the one the test has just
		// opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		return popup.getContentView();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Adds a device with one channel, <id>-c, through the gateway; status may be "off". */
	protected void addDevice(String id, String name, String type, String locationId,
			String status) {
		List<Channel> channels = new ArrayList<Channel>();
		channels.add(new Channel(id + "-c", "MyChannel"));
		JsonObject line = JsonParser.parseString(new Device(id, name, type, "00:11:22:33:44:55",
				new Location(locationId), new Net("10.0.0.2", "80", "255.255.255.0", "10.0.0.1"),
				channels).getDeviceAdd()).getAsJsonObject();
		// Uses the app's own device add request, then sets status on its single device in the
		// JSON, since the Device built here is not given one.
		line.getAsJsonObject("message").getAsJsonArray("devices").get(0).getAsJsonObject()
				.addProperty("status", status);
		request(line.toString());
	}

	/** Sends a request line to the gateway as the app would, and reads its reply. */
	protected Message request(String line) {
		// The line goes in without its trailing newline; only the first reply line returned is
		// parsed, and the Message inside the envelope is returned.
		return new Gson().fromJson(gateway.handle(line.trim()).get(0), Result.class).getMessage();
	}
}
