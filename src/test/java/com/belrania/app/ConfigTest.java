/*
 * Covers the network settings screen. config() opens it from the home grid and waits until the
 * server's values fill the IP box. boxes() finds the three input rows under the R.id.ll panel, and
 * fill() types into them and clicks the panel's last child to submit. Tests compare the boxes with
 * the settings read back through request and check that each malformed field is refused with its
 * own toast before anything is saved. They also test the UIUtils address and MAC validators
 * directly.
 */
package com.belrania.app;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrania.app.activity.ConfigActivity;
import com.belrania.app.domain.Server;
import com.belrania.app.utils.UIUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ConfigTest extends AppTestBase {

	private MainActivity home;

	/**
	 * Opens tile 5 of the home grid. The wait matters because the boxes are filled only after the
	 * settings reply arrives.
	 */
	private ConfigActivity config() throws Exception {
		clickItem((GridView) home.findViewById(R.id.gv_main), 5);
		final ConfigActivity screen = (ConfigActivity) next(home);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return boxes(screen).get(0).getText().length() > 0;
			}
		});
		return screen;
	}

	/** The IP, netmask and gateway boxes, in that order. */
	private static List<EditText> boxes(ConfigActivity screen) {
		ViewGroup panel = (ViewGroup) screen.findViewById(R.id.ll);
		List<EditText> boxes = new ArrayList<EditText>();
		for (int i = 0; i < panel.getChildCount(); i++) {
			View row = panel.getChildAt(i);
			// Only rows whose second child is an EditText count, so the about panel's plain
			// children add nothing.
			if (row instanceof ViewGroup && ((ViewGroup) row).getChildAt(1) instanceof EditText) {
				boxes.add((EditText) ((ViewGroup) row).getChildAt(1));
			}
		}
		return boxes;
	}

	private static void fill(ConfigActivity screen, String ip, String netmask, String gateway) {
		List<EditText> boxes = boxes(screen);
		boxes.get(0).setText(ip);
		boxes.get(1).setText(netmask);
		boxes.get(2).setText(gateway);
		ViewGroup panel = (ViewGroup) screen.findViewById(R.id.ll);
		// The last child of the panel serves as the save button here.
		panel.getChildAt(panel.getChildCount() - 1).performClick();
	}

	@Test
	public void networkSettingsAreReadCheckedAndSaved() throws Exception {
		home = signIn("admin", "admin");
		ConfigActivity screen = config();
		Server held = request(new Server().getServerGet()).getSystem();
		assertEquals(held.getIp(), boxes(screen).get(0).getText().toString());
		assertEquals(held.getNetmask(), boxes(screen).get(1).getText().toString());
		assertEquals(held.getGateway(), boxes(screen).get(2).getText().toString());
		// Three octets fail the IP check first; each later call fixes the previous field and
		// breaks the next one.
		fill(screen, "10.1.1", "255.255.0.0", "10.1.1.254");
		assertEquals(screen.getString(R.string.addressoftheright), toast());
		fill(screen, "10.1.1.1", "255.255.0", "10.1.1.254");
		assertEquals(screen.getString(R.string.Netmaskoftheright), toast());
		fill(screen, "10.1.1.1", "255.255.0.0", "");
		assertEquals(screen.getString(R.string.Gatewayoftheright), toast());
		// None of the three refused forms reached the server, so its IP is unchanged.
		assertEquals(held.getIp(), request(new Server().getServerGet()).getSystem().getIp());
		fill(screen, "10.1.1.1", "255.255.0.0", "10.1.1.254");
		waitForToast(screen.getString(R.string.Modifythesuccess));
		Server saved = request(new Server().getServerGet()).getSystem();
		assertEquals("255.255.0.0", saved.getNetmask());
		assertEquals("10.1.1.254", saved.getGateway());
		screen.finish();
		// Reopening from home shows the saved values as read back from the server.
		ConfigActivity again = config();
		assertEquals("10.1.1.1", boxes(again).get(0).getText().toString());
		assertEquals("255.255.0.0", boxes(again).get(1).getText().toString());
	}

	@Test
	public void sideListShowsTheAboutPanel() throws Exception {
		home = signIn("admin", "admin");
		ConfigActivity screen = config();
		ListView side = (ListView) screen.findViewById(R.id.list_view);
		// Side item 1 swaps the panel for the about view, and item 0 brings the three boxes back.
		clickItem(side, 1);
		ViewGroup panel = (ViewGroup) screen.findViewById(R.id.ll);
		assertEquals("1.0.1.168", ((TextView) panel.getChildAt(1)).getText().toString());
		Button check = (Button) panel.getChildAt(2);
		assertEquals(screen.getString(R.string.CheckUpdate), check.getText().toString());
		// With this version the check reports that it is already the latest.
		check.performClick();
		assertEquals(screen.getString(R.string.currentversionlatest), toast());
		clickItem(side, 0);
		assertEquals(3, boxes(screen).size());
	}

	@Test
	public void addressChecks() {
		String[] good = { "0.0.0.0", "192.168.1.20", "255.255.255.0" };
		// Refuses the empty string, an octet over 255, three or five parts, letters, an empty part
		// and a leading space.
		String[] bad = { "", "256.1.1.1", "1.2.3", "1.2.3.4.5", "a.b.c.d", "1..2.3", " 1.2.3.4" };
		for (String ip : good) {
			// The address is the failure message, so a failing case names itself.
			assertEquals(ip, true, UIUtils.checkIP(ip));
		}
		for (String ip : bad) {
			assertEquals(ip, false, UIUtils.checkIP(ip));
		}
		// Colon or dash separators and either letter case pass, while five groups or a non-hex
		// digit fail.
		assertEquals(true, UIUtils.checkMAC("00:1A:2b:3C:4d:5E"));
		assertEquals(true, UIUtils.checkMAC("00-1A-2B-3C-4D-5E"));
		assertEquals(false, UIUtils.checkMAC("00:1A:2B:3C:4D"));
		assertEquals(false, UIUtils.checkMAC("00:1A:2B:3C:4D:5G"));
	}
}
