/*
 * Tests the link screen, the scene screen and the local link store. devices() and link() seed the
 * server with one two-channel transmitter, three receivers over two locations and optional links.
 * links() signs in, opens tile 0 and waits for the device list update before anything is read.
 * rows() flattens the pinned-header lists into header lines marked "# " and device rows built by
 * row(), so a test can compare a whole column at once. Later tests cover saving and applying
 * scenes, role-based hiding of controls, MediaLinkDao queries and MediaLink.getSrcDevice.
 */
package com.belrania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrania.app.activity.DeviceEditActivity;
import com.belrania.app.activity.LinkActivity;
import com.belrania.app.activity.SceneActivity;
import com.belrania.app.db.dao.MediaLinkDao;
import com.belrania.app.domain.Channel;
import com.belrania.app.domain.Device;
import com.belrania.app.domain.Location;
import com.belrania.app.domain.MediaLink;
import com.belrania.app.domain.Net;
import com.belrania.app.domain.Scene;
import com.belrania.app.domain.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;
import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class LinkSceneTest extends AppTestBase {

	private MainActivity home;

	/** TX t1 with channels a and b, and RX r1 and r2 at 默认; RX r3 in Hall. */
	private void devices() {
		request(new Location("hall", "Hall").getLocationAdd());
		String here = request(new Location().getFindLocation()).getLocations().get(0).getId();
		List<Channel> channels = new ArrayList<Channel>();
		channels.add(new Channel("t1-a", "A"));
		channels.add(new Channel("t1-b", "B"));
		// Built directly rather than through addDevice so that it gets two channels.
		request(new Device("t1", "encoder", "TX", "00:11:22:33:44:55", new Location(here),
				new Net("10.0.0.2", "", "", ""), channels).getDeviceAdd());
		addDevice("r1", "left", "RX", here, "on");
		addDevice("r2", "right", "RX", here, "on");
		addDevice("r3", "hall screen", "RX", "hall", "on");
	}

	private void link(String id, String tx, String txChannel, String rx) {
		List<MediaLink> links = new ArrayList<MediaLink>();
		// Receiver channel ids are the device id plus "-c", the form the device edit test reads
		// back for addDevice receivers.
		links.add(new MediaLink(id, tx, rx, txChannel, rx + "-c"));
		request(new MediaLink().getMediaLinkAdd(links));
	}

	private LinkActivity links(String user, String password) throws Exception {
		home = signIn(user, password);
		clickItem((GridView) home.findViewById(R.id.gv_main), 0);
		LinkActivity screen = (LinkActivity) next(home);
		waitForToast(screen.getString(R.string.Equipmentlistupdated));
		// Called after the toast so the reads that follow see the updated lists.
		idle();
		return screen;
	}

	private static PinnedHeaderListView tx(LinkActivity a) {
		return (PinnedHeaderListView) a.findViewById(R.id.pinnedListView);
	}

	private static PinnedHeaderListView rx(LinkActivity a) {
		return (PinnedHeaderListView) a.findViewById(R.id.pinnedListViewright);
	}

	/** The name and the second line of a row at a flat position. */
	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		TextView second = (TextView) row.findViewById(R.id.tv_srcname);
		// The second line appears only when visible: a TX channel's link count, or an RX device's
		// source name.
		return ((TextView) row.findViewById(R.id.tv_tname)).getText()
				+ (second.getVisibility() == View.VISIBLE ? " | " + second.getText() : "");
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Footer rows are left out. Rows holding textItem are section headers and get a "# "
		// prefix.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			rows.add(v.findViewById(R.id.textItem) != null
					? "# " + ((TextView) v.findViewById(R.id.textItem)).getText() : row(list, i));
		}
		return rows;
	}

	@Test
	public void channelsGroupedByLocationWithCountsAndSources() throws Exception {
		devices();
		link("l1", "t1", "t1-a", "r1");
		LinkActivity screen = links("admin", "admin");
		// Each channel of t1 is its own row under the location header; channel a drives one
		// receiver and b none. Receivers show their source, as in left | encoder.
		assertEquals(Arrays.asList("# Default", "encoder | 1", "encoder"), rows(tx(screen)));
		assertEquals(Arrays.asList("# Default", "left | encoder", "right", "# Hall", "hall screen"),
				rows(rx(screen)));
		// The index list beside the RX column names each location with its receiver count, and
		// Hall holds one.
		ListView index = (ListView) screen.findViewById(R.id.right_listview);
		View hall = index.getAdapter().getView(1, null, index);
		assertEquals("Hall", ((TextView) hall.findViewById(R.id.tv_linkname)).getText().toString());
		assertEquals("1", ((TextView) hall.findViewById(R.id.tv_linkcount)).getText().toString());
		// Picking Hall in the index scrolls the RX list so that its first visible row is in
		// section 1.
		clickItem(index, 1);
		idle();
		SectionedBaseAdapter sections = (SectionedBaseAdapter) ((HeaderViewListAdapter) rx(screen)
				.getAdapter()).getWrappedAdapter();
		assertEquals(1, sections.getSectionForPosition(rx(screen).getFirstVisiblePosition()));
		// The server's link is also kept in the local store.
		assertEquals("t1-a", new MediaLinkDao(screen).findAll().get(0).getSrcchanid());
	}

	@Test
	public void connectReplacesTheReceiversOldLinks() throws Exception {
		devices();
		link("l1", "t1", "t1-a", "r1");
		final LinkActivity screen = links("admin", "admin");
		click(screen, R.id.bu_link);
		assertEquals(screen.getString(R.string.selectatransmitter), toast());
		// Flat position 2 is channel b, after the header and channel a.
		clickItem(tx(screen), 2);
		click(screen, R.id.bu_link);
		assertEquals(screen.getString(R.string.selectareceiver), toast());
		// Positions 1 and 2 are left and right.
		clickItem(rx(screen), 1);
		clickItem(rx(screen), 2);
		click(screen, R.id.bu_link);
		waitForToast(screen.getString(R.string.connectionissuccessful));
		// Left's old link from channel a is replaced, so a shows no count and b drives two
		// receivers.
		assertEquals(Arrays.asList("# Default", "encoder", "encoder | 2"), rows(tx(screen)));
		assertEquals("left | encoder", row(rx(screen), 1));
		List<MediaLink> held = request(new MediaLink().getMediaLinkAll()).getMedialinks();
		assertEquals(2, held.size());
		// findById returns t1's receivers from the local store, now both of them.
		assertEquals(2, new MediaLinkDao(screen).findById("t1").size());
		for (MediaLink l : held) {
			assertEquals("t1-b", l.getSrcchanid());
		}
		clickItem(tx(screen), 2);
		click(screen, R.id.bu_select);
		ImageView all = (ImageView) screen.findViewById(R.id.bu_select);
		assertEquals(R.drawable.iconfontblue_25, shadowOf(all.getDrawable()).getCreatedFromResId());
		click(screen, R.id.bu_link);
		// Connecting again to receivers that are already linked is refused.
		waitForToast(screen.getString(R.string.connectionalreadyexists));
	}

	@Test
	public void selectAllTicksReceiversWithoutALocation() throws Exception {
		devices();
		List<Channel> channels = new ArrayList<Channel>();
		channels.add(new Channel("r4-c", "MyChannel"));
		// r4 has no location, yet select all includes it: four links result, one per receiver r1
		// to r4.
		request(new Device("r4", "loose", "RX", "00:11:22:33:44:66", null,
				new Net("10.0.0.4", "", "", ""), channels).getDeviceAdd());
		LinkActivity screen = links("admin", "admin");
		assertTrue(rows(rx(screen)).contains("loose"));
		clickItem(tx(screen), 1);
		click(screen, R.id.bu_select);
		click(screen, R.id.bu_link);
		waitForToast(screen.getString(R.string.connectionissuccessful));
		assertEquals(4, request(new MediaLink().getMediaLinkAll()).getMedialinks().size());
	}

	@Test
	public void saveTheLinksAsAScene() throws Exception {
		devices();
		link("l1", "t1", "t1-a", "r1");
		LinkActivity screen = links("admin", "admin");
		// Empty and illegal-character names are refused at once, while a repeated name is refused
		// only after the first save's reply.
		String[][] names = { { "", screen.getString(R.string.scenarionamecannotbeempty) },
				{ "a&b", screen.getString(R.string.Namecontainsillegalcharacters) } };
		for (String[] n : names) {
			click(screen, R.id.ib_add);
			type(dialog().getWindow().getDecorView(), R.id.tv_mes, n[0]);
			dialog().findViewById(R.id.dialog_btn).performClick();
			assertEquals(n[1], toast());
		}
		for (String toast : new String[] { screen.getString(R.string.Hasbeensaved),
				screen.getString(R.string.Scenarionamealreadyexists) }) {
			click(screen, R.id.ib_add);
			type(dialog().getWindow().getDecorView(), R.id.tv_mes, "evening");
			dialog().findViewById(R.id.dialog_btn).performClick();
			waitForToast(toast);
		}
		Scene evening = request(new Scene().getFindSceneAll()).getScenes().get(0);
		assertEquals("evening", evening.getName());
		// The scene saved from the screen holds the one existing link, l1.
		assertEquals("l1", request(new Scene(evening.getId(), null).getFindSceneById()).getMedialinks().get(0).getId());
	}

	@Test
	public void loadAndApplyASceneFromTheLinks() throws Exception {
		devices();
		link("l1", "t1", "t1-a", "r1");
		// s1 captures only l1 and l2 is added after it, so applying s1 later drops l2.
		request(new Scene("s1", "morning").getSceneAdd());
		link("l2", "t1", "t1-b", "r2");
		final LinkActivity screen = links("admin", "admin");
		assertEquals(2, new MediaLinkDao(screen).findAll().size());
		click(screen, R.id.ib_tool1s);
		ListView scenes = (ListView) popup().findViewById(R.id.dialog_listview2);
		assertEquals(1, scenes.getAdapter().getCount());
		clickItem(scenes, 0);
		waitForToast(screen.getString(R.string.Successfulapplicationscenarios));
		// Applying a scene hides the ll_zaijia view.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.ll_zaijia).getVisibility());
		assertEquals(1, new MediaLinkDao(screen).findAll().size());
		// Channel b loses its count once l2 is gone.
		assertEquals(Arrays.asList("# Default", "encoder | 1", "encoder"), rows(tx(screen)));
		assertEquals("l1", request(new MediaLink().getMediaLinkAll()).getMedialinks().get(0).getId());
	}

	private SceneActivity scenes() throws Exception {
		home = signIn("admin", "admin");
		clickItem((GridView) home.findViewById(R.id.gv_main), 1);
		return (SceneActivity) next(home);
	}

	/** Texts of the scene grid, column by column and row by row. */
	private static List<String> grid(View v) {
		List<String> texts = new ArrayList<String>();
		// Depth-first: a TextView adds its text, a ViewGroup adds its children's texts in order,
		// and any other view adds nothing.
		if (v instanceof TextView) {
			texts.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts.addAll(grid(((ViewGroup) v).getChildAt(i)));
			}
		}
		return texts;
	}

	@Test
	public void scenesShowApplyAndDelete() throws Exception {
		devices();
		link("l1", "t1", "t1-a", "r1");
		request(new Scene("s1", "one").getSceneAdd());
		link("l2", "t1", "t1-b", "r2");
		// s2 later shows both receivers, so it holds l1 and l2.
		request(new Scene("s2", "two").getSceneAdd());
		final SceneActivity screen = scenes();
		final ListView list = (ListView) screen.findViewById(R.id.list_view);
		final View grid = screen.findViewById(R.id.ll_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid(grid).equals(Arrays.asList("encoder", "left"));
			}
		});
		clickItem(list, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid(grid).equals(Arrays.asList("encoder", "left", "right"));
			}
		});
		// The larger scene's grid is wrapped in a ScrollView.
		assertTrue(((ViewGroup) grid).getChildAt(0) instanceof android.widget.ScrollView);
		clickItem(list, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid(grid).equals(Arrays.asList("encoder", "left"));
			}
		});
		// ib_add applies the selected scene, here one, leaving only l1 on the server.
		click(screen, R.id.ib_add);
		waitForToast(screen.getString(R.string.Successfulapplicationscenarios));
		assertEquals("l1", request(new MediaLink().getMediaLinkAll()).getMedialinks().get(0).getId());
		assertEquals(1, request(new MediaLink().getMediaLinkAll()).getMedialinks().size());
		longClickItem(list, 0);
		View row = list.getAdapter().getView(0, null, list);
		// After the long press the delete button shows; deleting one leaves two.
		row.findViewById(R.id.ib_delete).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		assertEquals("two", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.tv_item3)).getText().toString());
		assertEquals(1, request(new Scene().getFindSceneAll()).getScenes().size());
	}

	@Test
	public void longPressOpensTheDeviceEditorReadOnlyForOperators() throws Exception {
		devices();
		request(new User("u1", "op", "pw", "operators", null, null).getUserAdd());
		LinkActivity screen = links("op", "pw");
		// Flat position 4 is hall screen, after the Default header, left, right and the Hall
		// header.
		rx(screen).getOnItemLongClickListener().onItemLongClick(rx(screen), null, 4, 4);
		DeviceEditActivity edit = (DeviceEditActivity) next(screen);
		assertEquals(edit.getString(R.string.Signalswitching), text(edit, R.id.title_name));
		assertEquals("hall screen", text(edit, R.id.device_name));
		// For an operator the editor is read-only, with no save button and a disabled name.
		assertEquals(View.INVISIBLE, edit.findViewById(R.id.bu_ok).getVisibility());
		assertFalse(edit.findViewById(R.id.device_name).isEnabled());
		comeBack(screen);
		// Returning to the screen does not add a second footer.
		assertEquals(1, rx(screen).getFooterViewsCount());
	}

	@Test
	public void viewersGetNoEditingButtons() throws Exception {
		// The views role sees none of the select-all, link, save-scene and load-scene controls.
		request(new User("u1", "viewer", "pw", "views", null, null).getUserAdd());
		LinkActivity screen = links("viewer", "pw");
		for (int id : new int[] { R.id.bu_select, R.id.bu_link, R.id.ib_add, R.id.ib_tool1s }) {
			assertEquals(View.INVISIBLE, screen.findViewById(id).getVisibility());
		}
	}

	@Test
	public void mediaLinkDaoQueries() {
		MediaLinkDao dao = new MediaLinkDao(RuntimeEnvironment.getApplication());
		assertTrue(dao.add("l1", "t1", "r1", "t1-a", "r1-c"));
		assertTrue(dao.add("l2", "t1", "r2", "t1-a", "r2-c"));
		assertTrue(dao.add("l3", "t2", "r2", "t2-a", "r2-c"));
		// A repeated id l1 is refused.
		assertFalse(dao.add("l1", "t9", "r9", "x", "y"));
		// findById lists a source's receivers in insertion order.
		assertEquals(Arrays.asList("r1", "r2"), dao.findById("t1"));
		// deletedest removes each link to r2, both l2 from t1 and l3 from t2.
		dao.deletedest("r2");
		assertEquals(Arrays.asList("r1"), dao.findById("t1"));
		assertTrue(dao.findById("t2").isEmpty());
		dao.delete("l1");
		assertTrue(dao.findAll().isEmpty());
		dao.add("l4", "t1", "r1", "t1-a", "r1-c");
		dao.deleteAll();
		assertTrue(dao.findAll().isEmpty());
	}

	@Test
	public void srcDeviceIsACopyWithTheLinkedChannelOnly() {
		List<Channel> channels = new ArrayList<Channel>();
		channels.add(new Channel("a", "A"));
		channels.add(new Channel("b", "B"));
		Device tx = new Device("t1", "encoder", "TX", null, null, null, channels);
		// A null entry comes first, and the lookup passes over it to find t1.
		List<Device> devices = Arrays.asList(null, tx);
		Device src = new MediaLink("l", "t1", "r1", "b", "r1-c").getSrcDevice(devices);
		assertEquals("encoder", src.getName());
		// The copy keeps only the linked channel b, while the original keeps both.
		assertEquals(1, src.getChannels().size());
		assertEquals("b", src.getChannels().get(0).getId());
		assertEquals(2, tx.getChannels().size());
		// t1 has no channel c, so no source device is found.
		assertNull(new MediaLink("l", "t1", "r1", "c", "r1-c").getSrcDevice(devices));
	}
}
