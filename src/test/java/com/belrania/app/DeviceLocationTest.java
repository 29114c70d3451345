/*
 * Drives the location and device screens through the UI. Each test seeds the server with request
 * and addDevice before a screen opens, works the screen by clicks, typed text and dialogs, then
 * reads results from adapter rows and from fresh server requests. names and the two shows
 * overloads turn list or grid adapters into name lists, so waitFor can wait for an exact order.
 * field renders a single row, and nameDialog and deleteRow drive the name and delete dialogs. One
 * test runs its own socket server so the app gets replies without a status.
 */
package com.belrania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrania.app.activity.DeviceActivity;
import com.belrania.app.activity.DeviceActivityByID;
import com.belrania.app.activity.DeviceAddActivity;
import com.belrania.app.activity.DeviceAddActivityByID;
import com.belrania.app.activity.DeviceEditActivity;
import com.belrania.app.activity.DeviceEditActivityByID;
import com.belrania.app.activity.LocationActivity;
import com.belrania.app.domain.Device;
import com.belrania.app.domain.Location;
import com.belrania.app.domain.MediaLink;
import com.belrania.app.domain.Scene;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class DeviceLocationTest extends AppTestBase {

	private MainActivity home;

	/**
	 * The first location the server returns, used as the default location the tests file devices
	 * under.
	 */
	private String homeId() {
		return request(new Location().getFindLocation()).getLocations().get(0).getId();
	}

	/**
	 * Signs in anew so each screen starts from a fresh home; tile 2 opens devices and tile 4 opens
	 * locations.
	 */
	private Activity open(int position) throws Exception {
		home = signIn("admin", "admin");
		clickItem((GridView) home.findViewById(R.id.gv_main), position);
		return next(home);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// The adapter is re-checked on each pass, so a list that has none yet yields an empty
		// list. Items other than Device or Location would fail the cast.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			names.add(item instanceof Device ? ((Device) item).getName() : ((Location) item).getName());
		}
		return names;
	}

	/**
	 * Order matters, and with no names given it waits for an empty list.
	 */
	private static Callable<Boolean> shows(final ListView list, final String... names) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return names(list).equals(Arrays.asList(names));
			}
		};
	}

	private static Callable<Boolean> shows(final GridView grid, final String... names) {
		return new Callable<Boolean>() {
			public Boolean call() {
				List<String> shown = new ArrayList<String>();
				for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
					shown.add(((Location) grid.getAdapter().getItem(i)).getName());
				}
				return shown.equals(Arrays.asList(names));
			}
		};
	}

	private static String field(ListView list, int position, int id) {
		// A null convertView makes the adapter build a new row, so this reads what the adapter
		// would render for that position.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void nameDialog(String name) {
		Dialog d = dialog();
		type(d.getWindow().getDecorView(), R.id.tv_mes, name);
		d.findViewById(R.id.dialog_btn).performClick();
	}

	@Test
	public void locationsAddRenameDelete() throws Exception {
		// Added before the screen opens so that Zoo is part of the first load.
		request(new Location("z", "Zoo").getLocationAdd());
		LocationActivity screen = (LocationActivity) open(4);
		final GridView grid = (GridView) screen.findViewById(R.id.form_list);
		waitFor(shows(grid, "默认", "Zoo"));
		View first = grid.getAdapter().getView(0, null, grid);
		// The first tile shows the Default string resource rather than its stored name.
		assertEquals(screen.getString(R.string.Default),
				((TextView) first.findViewById(R.id.tv_location)).getText().toString());
		click(screen, R.id.ib_add);
		// An empty name is refused at once with a toast, while the duplicate below is refused only
		// after a reply, hence waitForToast.
		nameDialog("");
		assertEquals(screen.getString(R.string.Locationnamecannotempty), toast());
		nameDialog("Attic");
		waitFor(shows(grid, "默认", "Attic", "Zoo"));
		click(screen, R.id.ib_add);
		nameDialog("Zoo");
		waitForToast(screen.getString(R.string.Locationhasbeen));
		// Long-pressing the first location is refused; on another tile a long press reveals the
		// edit and delete icons.
		longClickItem(grid, 0);
		assertEquals(screen.getString(R.string.defaultlocationnotoperating), toast());
		longClickItem(grid, 2);
		View zoo = grid.getAdapter().getView(2, null, grid);
		assertEquals(View.VISIBLE, zoo.findViewById(R.id.im_update).getVisibility());
		zoo.findViewById(R.id.im_update).performClick();
		nameDialog("Barn");
		waitFor(shows(grid, "默认", "Attic", "Barn"));
		longClickItem(grid, 1);
		// im_location deletes Attic, the tile at position 1.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.im_location).performClick();
		waitFor(shows(grid, "默认", "Barn"));
		assertEquals(screen.getString(R.string.Deletesuccess), toast());
	}

	@Test
	public void devicesFillTxAndRxColumnsAndSort() throws Exception {
		String here = homeId();
		// beta is on and alpha is off, which the status sort below relies on.
		addDevice("t1", "beta", "TX", here, "on");
		addDevice("t2", "alpha", "TX", here, "off");
		addDevice("r1", "gamma", "RX", here, "on");
		DeviceActivity screen = (DeviceActivity) open(2);
		ListView tx = (ListView) screen.findViewById(R.id.left_lv);
		ListView rx = (ListView) screen.findViewById(R.id.right_lv);
		// The TX column lists by name, alpha before beta, and the RX device goes only to the right
		// column.
		waitFor(shows(tx, "alpha", "beta"));
		waitFor(shows(rx, "gamma"));
		assertEquals(screen.getString(R.string.type) + "TX", field(tx, 0, R.id.tv_type));
		assertEquals("IP:10.0.0.2", field(tx, 0, R.id.tv_ip));
		assertEquals("通道:MyChannel", field(tx, 0, R.id.tv_channel));
		assertEquals(screen.getString(R.string.place) + screen.getString(R.string.Default),
				field(tx, 0, R.id.tv_location));
		ImageView status = (ImageView) tx.getAdapter().getView(0, null, tx).findViewById(R.id.iv_staus);
		// Row 0 is alpha, the off device, drawn with icon_zt_02.
		assertEquals(R.drawable.icon_zt_02, shadowOf(status.getDrawable()).getCreatedFromResId());
		// Sorting by status puts the on device beta first, and tv_all restores name order.
		click(screen, R.id.tv_statue);
		assertEquals(Arrays.asList("beta", "alpha"), names(tx));
		click(screen, R.id.tv_all);
		assertEquals(Arrays.asList("alpha", "beta"), names(tx));
	}

	@Test
	public void aDeviceListReplyWithoutStatusSendsYouBackToSignIn() throws Exception {
		final ServerSocket server = new ServerSocket(0);
		// A one-slot array lets the server thread hand the accepted socket back to the test.
		final Socket[] app = new Socket[1];
		Thread withoutStatus = new Thread() {
			public void run() {
				try {
					app[0] = server.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(app[0].getInputStream(), StandardCharsets.UTF_8));
					for (String line; (line = in.readLine()) != null;) {
						String action = JsonParser.parseString(line).getAsJsonObject().getAsJsonObject("message")
								.get("action").getAsString();
						// the stand-in signs in; every other reply comes without a status
						String reply = action.equals("user_login") ? gateway.handle(line).get(0).trim()
								: "{\"message\":{\"action\":\"" + action + "\"}}";
						app[0].getOutputStream().write((reply + "\n").getBytes(StandardCharsets.UTF_8));
					}
				} catch (IOException e) {
					// the app went away
				}
			}
		};
		// Marked daemon so a thread blocked on accept or readLine cannot keep the JVM alive.
		withoutStatus.setDaemon(true);
		withoutStatus.start();
		// Points the launched app at this socket's port.
		saveServer(launch(), server.getLocalPort());
		signIn(login, "admin", "admin");
		home = (MainActivity) next(login);
		clickItem((GridView) home.findViewById(R.id.gv_main), 2);
		DeviceActivity screen = (DeviceActivity) next(home);
		// The device list reply lacks a status, so the screen shows Connectionfailed and finishes.
		waitForToast(screen.getString(R.string.Connectionfailed));
		assertTrue(screen.isFinishing());
		server.close();
		app[0].close();
	}

	@Test
	public void addDeviceChecksEachFieldAndSendsOneChannel() throws Exception {
		addDevice("t1", "taken", "TX", homeId(), "on");
		DeviceActivity screen = (DeviceActivity) open(2);
		click(screen, R.id.ib_add);
		DeviceAddActivity add = (DeviceAddActivity) next(screen);
		// Each row holds name, IP, gateway, mask, MAC and the expected toast. Each step fixes the
		// field the previous one failed, so the checks run in that order. An empty gateway and
		// mask are let through to the MAC check.
		String[][] steps = { { "a&b", "", "", "", "", add.getString(R.string.Containsillegalcharacters) },
				{ "", "", "", "", "", add.getString(R.string.devname) },
				{ "cam", "", "", "", "", add.getString(R.string.entertheIPaddress) },
				{ "cam", "10.0.0.256", "", "", "", add.getString(R.string.enterIPaddressofright) },
				{ "cam", "10.0.0.5", "10.0.0", "", "", add.getString(R.string.entercorrectgateway) },
				{ "cam", "10.0.0.5", "", "255.255.0", "", add.getString(R.string.enterthecorrectsubnetmask) },
				{ "cam", "10.0.0.5", "", "", "", add.getString(R.string.entertheMACaddress) },
				{ "cam", "10.0.0.5", "", "", "00:11:22:33:44", add.getString(R.string.entercorrectMACaddress) } };
		for (String[] step : steps) {
			type(add, R.id.device_name, step[0]);
			type(add, R.id.ev_ip, step[1]);
			type(add, R.id.et_gateway, step[2]);
			type(add, R.id.et_mask, step[3]);
			type(add, R.id.et_mac, step[4]);
			click(add, R.id.bu_ok);
			// The name is the failure message, so the failing step is named.
			assertEquals(step[0], step[5], toast());
		}
		type(add, R.id.device_name, "taken");
		type(add, R.id.et_mac, "00:11:22:33:44:66");
		click(add, R.id.tv_type);
		// Item 1 of the type chooser is RX, as the saved device shows below.
		clickItem((ListView) dialog().findViewById(R.id.dialog_listview), 1);
		click(add, R.id.bu_ok);
		// The duplicate name is refused only after the server replies.
		waitForToast(add.getString(R.string.devicenamealreadyexists));
		type(add, R.id.device_name, "cam");
		UserTest.takePhoto(add, R.id.ib_image);
		click(add, R.id.bu_ok);
		waitForToast(add.getString(R.string.Equipmentaddedsuccessfully));
		waitFor(finishing(add));
		// The new device is second in the list, after t1.
		Device cam = request(new Device().getDeviceAll()).getDevices().get(1);
		assertEquals("RX", cam.getType());
		assertEquals(1, cam.getChannels().size());
		assertEquals(homeId(), cam.getLocation().getId());
	}

	@Test
	public void editDeviceNameLocationAndRxPlaceholder() throws Exception {
		request(new Location("hall", "Hall").getLocationAdd());
		addDevice("r1", "screen", "RX", homeId(), "on");
		DeviceActivity screen = (DeviceActivity) open(2);
		ListView rx = (ListView) screen.findViewById(R.id.right_lv);
		waitFor(shows(rx, "screen"));
		clickItem(rx, 0);
		DeviceEditActivity edit = (DeviceEditActivity) next(screen);
		// An RX device without a picture shows the placeholder, and its IP cannot be edited.
		ImageButton picture = (ImageButton) edit.findViewById(R.id.ib_image);
		assertEquals(R.drawable.iconfont_big_gray6_11, shadowOf(picture.getDrawable()).getCreatedFromResId());
		assertFalse(edit.findViewById(R.id.ev_ip).isEnabled());
		type(edit, R.id.device_name, "wall");
		click(edit, R.id.tv_location1);
		// Item 1 of the location chooser is Hall, seeded above.
		clickItem((ListView) dialog().findViewById(R.id.dialog_listview), 1);
		assertEquals("Hall", text(edit, R.id.tv_location1));
		// A file for id r11 shares the prefix r1. It shows that saving r1's picture leaves other
		// devices' files alone.
		File other = new File(Constant.imageFilePath + "r11_0.jpg");
		other.getParentFile().mkdirs();
		assertTrue(other.createNewFile());
		UserTest.takePhoto(edit, R.id.ib_image);
		UserTest.pickPicture(edit, R.id.ib_image);
		click(edit, R.id.bu_ok);
		waitForToast(edit.getString(R.string.Equipmentischanged));
		waitFor(finishing(edit));
		Device wall = request(new Device().getDeviceAll()).getDevices().get(0);
		assertEquals("wall", wall.getName());
		assertEquals("hall", wall.getLocation().getId());
		// The channel id survives the edit unchanged.
		assertEquals("r1-c", wall.getChannels().get(0).getId());
		assertTrue(new File(Constant.imageFilePath + "r1_0.jpg").exists());
		assertTrue(other.exists());
	}

	@Test
	public void deleteDeviceWithItsLinksOrItsScenes() throws Exception {
		String here = homeId();
		addDevice("t1", "one", "TX", here, "on");
		addDevice("t2", "two", "TX", here, "on");
		addDevice("r1", "rx", "RX", here, "on");
		List<MediaLink> links = new ArrayList<MediaLink>();
		links.add(new MediaLink("l1", "t1", "r1", "t1-c", "r1-c"));
		request(new MediaLink().getMediaLinkAdd(links));
		request(new Scene("s1", "with one").getSceneAdd());
		links.set(0, new MediaLink("l2", "t2", "r1", "t2-c", "r1-c"));
		request(new MediaLink().getMediaLinkAdd(links));
		request(new Scene("s2", "with two").getSceneAdd());
		DeviceActivity screen = (DeviceActivity) open(2);
		ListView tx = (ListView) screen.findViewById(R.id.left_lv);
		waitFor(shows(tx, "one", "two"));
		// Mode 0 deletes two together with its links: no link remains and both scenes stay.
		deleteRow(tx, 1, 0);
		waitFor(shows(tx, "one"));
		assertEquals(screen.getString(R.string.Deletesuccess), toast());
		assertEquals(0, request(new MediaLink().getMediaLinkAll()).getMedialinks().size());
		assertEquals(2, request(new Scene().getFindSceneAll()).getScenes().size());
		// Mode 1 deletes one together with the scenes that use it, leaving only the scene saved
		// with two's link.
		deleteRow(tx, 0, 1);
		waitFor(shows(tx));
		assertEquals("with two", request(new Scene().getFindSceneAll()).getScenes().get(0).getName());
		assertEquals(1, request(new Scene().getFindSceneAll()).getScenes().size());
	}

	/** Long-presses a row and deletes it in the given mode row of the dialog. */
	static void deleteRow(ListView list, int position, int mode) {
		// The listener is called directly with a null view and the position as id, so it must not
		// rely on the view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		// A freshly rendered row reflects the long-press state, including the now visible delete
		// button.
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ib_delete).getVisibility());
		row.findViewById(R.id.ib_delete).performClick();
		ListView modes = (ListView) dialog().findViewById(R.id.dialog_listview);
		// The mode is the row index in the dialog list; the tests use modes 0 and 1.
		modes.performItemClick(null, mode, mode);
	}

	@Test
	public void aLocationsDevicesAddAndEdit() throws Exception {
		request(new Location("hall", "Hall").getLocationAdd());
		addDevice("t1", "desk", "TX", "hall", "on");
		addDevice("t2", "elsewhere", "TX", homeId(), "on");
		LocationActivity locations = (LocationActivity) open(4);
		GridView grid = (GridView) locations.findViewById(R.id.form_list);
		waitFor(shows(grid, "默认", "Hall"));
		clickItem(grid, 1);
		// Clicking Hall opens the per-location device screen, which lists desk but not elsewhere.
		DeviceActivityByID screen = (DeviceActivityByID) next(locations);
		assertEquals("Hall", text(screen, R.id.tv_name2));
		ListView tx = (ListView) screen.findViewById(R.id.left_lv);
		waitFor(shows(tx, "desk"));
		click(screen, R.id.ib_add);
		DeviceAddActivityByID add = (DeviceAddActivityByID) next(screen);
		// The add screen starts with the location it was opened from.
		assertEquals("Hall", text(add, R.id.tv_location1));
		type(add, R.id.device_name, "lamp");
		type(add, R.id.ev_ip, "10.0.0.7");
		type(add, R.id.et_mac, "00:11:22:33:44:77");
		UserTest.takePhoto(add, R.id.ib_image);
		click(add, R.id.bu_ok);
		waitForToast(add.getString(R.string.Equipmentaddedsuccessfully));
		waitFor(finishing(add));
		// The new device appears in the list only after returning to the screen.
		comeBack(screen);
		waitFor(shows(tx, "desk", "lamp"));
		clickItem(tx, 1);
		DeviceEditActivityByID edit = (DeviceEditActivityByID) next(screen);
		assertEquals(edit.getString(R.string.Modifytheequipment), text(edit, R.id.title_name2));
		type(edit, R.id.device_name, "light");
		UserTest.takePhoto(edit, R.id.ib_image);
		UserTest.pickPicture(edit, R.id.ib_image);
		click(edit, R.id.bu_ok);
		waitForToast(edit.getString(R.string.Equipmentischanged));
		click(edit, R.id.bu_ok);
		// Pictures are stored by device id, so the id is read from Hall's device list to find the
		// file.
		String id = request(new Location("hall").getDeviceByLocation()).getDevices().get(1).getId();
		assertEquals("light", request(new Location("hall").getDeviceByLocation()).getDevices().get(1).getName());
		assertTrue(new File(Constant.imageFilePath + id + "_0.jpg").exists());
	}
}
