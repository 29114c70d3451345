/*
 * Lets the user connect transmitter channels to receiver channels and load, save and apply scenes.
 * Each TX or RX device is split into one copy per channel in list_T and list_R. These copies are
 * grouped by location into two pinned-header section lists, each paired with a room index list.
 * Media links are mirrored in a local table through MediaLinkDao, and link counts and status are
 * rewritten onto the copies from that table. Requests go out through LoginActivity.client with
 * this activity's handler, and the handler's replies update the table and rebuild the lists.
 * onResume must call init before load, because load fills the lists that init creates.
 */
package com.belrania.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belrania.app.BaseHandler;
import com.belrania.app.Constant;
import com.belrania.app.Constant.MethodInt;
import com.belrania.app.MyAppLication;
import com.belrania.app.R;
import com.belrania.app.adapter.LinkListviewAdapter;
import com.belrania.app.adapter.TestRightSectionedAdapter;
import com.belrania.app.adapter.TestSectionedAdapter;
import com.belrania.app.db.dao.MediaLinkDao;
import com.belrania.app.domain.Channel;
import com.belrania.app.domain.Device;
import com.belrania.app.domain.Image;
import com.belrania.app.domain.Location;
import com.belrania.app.domain.MediaLink;
import com.belrania.app.domain.Result;
import com.belrania.app.domain.Scene;
import com.belrania.app.domain.User;
import com.belrania.app.utils.DensityUtil;
import com.belrania.app.utils.ParseUtil;
import com.belrania.app.utils.PinyinUtil;
import com.belrania.app.utils.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;
import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class LinkActivity extends BaseActivity implements OnClickListener {

	private LinearLayout ll_zaijia;
	private TextView iv_back;
	private ImageButton tool_menu, ib_tools, ib_add, ib_tools2, bu_select,
			bu_link;

	private TextView title_name;
	private TextView title_name5;
	/**
	 * Read by OnListViewScroll: while true, each scroll event moves the section highlight in the
	 * left pinned list; when false, one event is skipped and the flag is set back to true.
	 */
	private boolean isScroll = true;
	private boolean isScrollright = true;
	private ListView left_listview;

	private PinnedHeaderListView pinnedListViewleft;
	private TestSectionedAdapter testSectionedAdapter;
	/**
	 * Points at the section list that initRoomT built last. A new list is created for every
	 * section and added to devicesByRoomT, so after a rebuild this holds only the final section.
	 */
	private List<Device> listdev;
	/**
	 * Transmitter copies grouped by section, in the same order as roomListT. Both left adapters
	 * keep this same list object, so it is cleared and refilled in place, never reassigned.
	 */
	private List<List<Device>> devicesByRoomT = new ArrayList<List<Device>>();
	private ListView right_list;

	private PinnedHeaderListView pinnedListViewright;
	private LinkListviewAdapter linkListviewAdapter;
	private TestRightSectionedAdapter rightSectionedAdapter;
	private AlertDialog dialog = null;
	private List<Device> listdev1;
	/**
	 * Receiver copies grouped by section, in the same order as roomListR and selectsR; it is
	 * shared with both right adapters the same way devicesByRoomT is shared on the left.
	 */
	private List<List<Device>> devicesByRoomR = new ArrayList<List<Device>>();
	private LinkListviewAdapter rightlinkListviewAdapter;
	/**
	 * Local mirror of the media links. It is emptied in onDestroy and when a scene's links replace
	 * the current set.
	 */
	private MediaLinkDao dao;
	/**
	 * The user's group from the parsed login result: "views" hides the editing buttons, and only
	 * "admins" may open the device and location screens.
	 */
	private String userType;
	/**
	 * The "setting" preferences hold the section and position of the last receiver row that was
	 * ticked, so a successful link reply can scroll the right lists back to that row.
	 */
	private SharedPreferences sharedPreferences;

	private Scene selectedScene;
	/**
	 * Rebuilt from the receiver copies' ids, each mapped to false, on every setMediaLinksStatus
	 * pass; only its keys are read.
	 */
	private Map<String, Boolean> deviceMap = new HashMap<String, Boolean>();
	/**
	 * The transmitter copy last clicked in the left pinned list. init resets it to null, and
	 * bu_link refuses to send while it is null.
	 */
	private Device selectedT;

	/**
	 * One map per left section, with the section's location name under "name"; devices with no
	 * location form a section named "".
	 */
	private List<Map<String, String>> roomListT = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> roomListR = new ArrayList<Map<String, String>>();

	/**
	 * Transmitter copies, each holding exactly one channel, so channels.get(0) identifies the
	 * channel a copy stands for.
	 */
	private List<Device> list_T;
	private List<Device> list_R;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity with the application object, then opens the "setting" preferences
		// used to remember the last ticked receiver row.
		setContentView(R.layout.activity_link);

		MyAppLication.getInstance().addActivity(this);
		sharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
		// 获取用户身份
		User user = ParseUtil.result.getMessage().getUser();
		// userType is read once here; init applies it to button visibility and the tools menu
		// checks it on click.
		userType = user.getGroup();

		initBar();

		dao = new MediaLinkDao(getApplicationContext());

	}

	@Override
	protected void onResume() {
		// alive lets the handler act on replies. It stays true until onDestroy, so replies that
		// arrive after destruction are ignored.
		alive = true;
		// Lists and views are built from the locally parsed result first, and then fresh device
		// and link lists are requested; the handler redraws when those replies arrive.
		init();
		load();

		LoginActivity.client.sendMessage(handler, new Device().getDeviceAll());

		LoginActivity.client.sendMessage(handler, new MediaLink().getMediaLinkAll());

		super.onResume();
	}

	/**
	 * Removes each link in the reply from the local table by its id. A null message or null link
	 * list leaves the table unchanged.
	 */
	protected void deleteMedialinksDB(Result result) {
		com.belrania.app.domain.Message mes = result.getMessage();

		if (mes != null) {
			List<MediaLink> medialinks = mes.getMedialinks();
			if (medialinks != null) {
				for (int i = 0; i < medialinks.size(); i++) {
					MediaLink bean = medialinks.get(i);
					String id = bean.getId();
					dao.delete(id);
				}

			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Empties the local link table so it never outlives this screen; the next onResume asks
		// the server again.
		dao.deleteAll();

		// Clearing alive makes the handler drop any reply that is still pending.
		alive = false;

		if (listdev != null && listdev.size() > 0) {
			listdev.clear();
		}
		if (listdev1 != null && listdev1.size() > 0) {
			listdev1.clear();
		}
		if (testSectionedAdapter != null) {
			testSectionedAdapter = null;
		}
		if (rightSectionedAdapter != null) {
			rightSectionedAdapter = null;
		}
		if (linkListviewAdapter != null) {
			linkListviewAdapter = null;
		}
		if (rightlinkListviewAdapter != null) {
			rightlinkListviewAdapter = null;
		}
		devicesByRoomT.clear();
		devicesByRoomR.clear();
		deviceMap.clear();
		roomListT.clear();
		roomListR.clear();

		// list_T and list_R are never null here, because init created them in onResume, which
		// always runs before destruction.
		list_T.clear();
		list_R.clear();

		setContentView(R.layout.view_null);
		finish();

		System.gc();
	}

	private void init() {

		// New copy lists are made on every resume; load fills them right after.
		list_T = new ArrayList<Device>();
		list_R = new ArrayList<Device>();

		left_listview = (ListView) findViewById(R.id.left_listview);
		// The left index list and the left pinned list share roomListT and devicesByRoomT, so one
		// rebuild refreshes both.
		linkListviewAdapter = new LinkListviewAdapter(LinkActivity.this,
				roomListT, devicesByRoomT);
		ll_zaijia = (LinearLayout) findViewById(R.id.ll_zaijia);
		left_listview.setAdapter(linkListviewAdapter);

		left_listview.setOnItemClickListener(new OnListViewClick());

		pinnedListViewleft = (PinnedHeaderListView) findViewById(R.id.pinnedListView);
		// The handler is passed to the sectioned adapter, so commands the adapter sends report
		// back to the same handler.
		testSectionedAdapter = new TestSectionedAdapter(this, roomListT,
				devicesByRoomT, userType, handler);
		pinnedListViewleft.setAdapter(testSectionedAdapter);
		pinnedListViewleft.setOnScrollListener(new OnListViewScroll());

		right_list = (ListView) findViewById(R.id.right_listview);
		bu_select = (ImageButton) findViewById(R.id.bu_select);
		bu_select.setOnClickListener(this);
		title_name5 = (TextView) findViewById(R.id.title_name5);
		title_name5.setVisibility(View.INVISIBLE);
		rightlinkListviewAdapter = new LinkListviewAdapter(LinkActivity.this,
				roomListR, devicesByRoomR);
		right_list.setAdapter(rightlinkListviewAdapter);
		pinnedListViewright = (PinnedHeaderListView) findViewById(R.id.pinnedListViewright);
		// Multiple choice lets several receiver rows be ticked at once; the ticks themselves are
		// kept in selectsR.
		pinnedListViewright.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		rightSectionedAdapter = new TestRightSectionedAdapter(LinkActivity.this,
				roomListR, devicesByRoomR, userType, handler);
		pinnedListViewright.setAdapter(rightSectionedAdapter);

		right_list.setOnItemClickListener(new OnListRightViewClick());
		selectedT = null;
		 
		pinnedListViewright.setOnScrollListener(new OnListRightViewScroll());
		ib_tools2 = (ImageButton) findViewById(R.id.ib_tools);
		ib_tools2.setVisibility(View.INVISIBLE);
		ib_tools = (ImageButton) findViewById(R.id.ib_tool1s);
		ib_tools.setOnClickListener(this);
		bu_link = (ImageButton) findViewById(R.id.bu_link);
		bu_link.setOnClickListener(this);
		ib_add = (ImageButton) findViewById(R.id.ib_add);
		ib_add.setOnClickListener(this);
		tool_menu = (ImageButton) findViewById(R.id.tool_menu);
		tool_menu.setOnClickListener(this);

		// Clicking a transmitter first clears all receiver ticks, then marks it selected. It then
		// looks up the destination ids stored for its device id, and the right adapter uses these
		// to highlight receivers already linked to it. The select-all button goes back to its "not
		// all selected" icon, so its next press ticks everything.
		pinnedListViewleft.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

			@SuppressWarnings("unused")
			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view,
					int section, long id) {
				return;
			}

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int section, int position, long id) {
				clearselectsR();
				testSectionedAdapter.changeSelected(section, position);
				selectedT = (Device) testSectionedAdapter.getItem(section, position);
				List<String> destid = dao.findById(selectedT.getId());
				rightSectionedAdapter.setDestid(destid);
				rightSectionedAdapter.notifyDataSetChanged();
				bu_select.setImageDrawable(getResources().getDrawable(
						R.drawable.iconfontblue_26));
				select = false;
			}
		});
		pinnedListViewleft
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// 获取多级嵌套listview的 adapter方法
						SectionedBaseAdapter adapterss;
						// addFooterView wraps the list's adapter in a HeaderViewListAdapter, so
						// the sectioned adapter must be unwrapped before a flat position can be
						// turned into section and row.
						if (parent.getAdapter().getClass()
								.equals(HeaderViewListAdapter.class))
							adapterss = (SectionedBaseAdapter) ((HeaderViewListAdapter) parent
									.getAdapter()).getWrappedAdapter();
						else
							adapterss = (SectionedBaseAdapter) parent.getAdapter();
						int section = adapterss.getSectionForPosition(position);
						int positionn = adapterss.getPositionInSectionForPosition(position);

						// 根据位置获取所选中项
						Device device = (Device) testSectionedAdapter.getItem(section,
								positionn);

						// Opens the device editor for the long-pressed transmitter copy, with
						// operation 1 and "ru" set to "1".
						Intent intent = new Intent(LinkActivity.this,
								DeviceEditActivity.class);
						intent.putExtra("operation", Constant.Operation.edit);
						intent.putExtra("ru", "1");
						intent.putExtra("bean", device);
						startActivity(intent);
						return true;
					}
				});

		pinnedListViewright
				.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
					@SuppressWarnings("unused")
					@Override
					public void onSectionClick(AdapterView<?> adapterView,
							View view, int section, long id) {
						return;
					}

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int section, int position, long id) {
						// Toggles the tick on this receiver row, and treats a missing entry as
						// unticked. Rows in the "" section have no entry until their first click.
						if (selectsR.get(section).get(position) != null
								&& selectsR.get(section).get(position)) {
							selectsR.get(section).put(position, false);
						} else {
							selectsR.get(section).put(position, true);
							// Only ticking a row records it. The two values are committed
							// separately and later read back as a pair, with -1 meaning never set.
							sharedPreferences.edit().putInt("section", section).commit();
							sharedPreferences.edit().putInt("position", position).commit();
						}
						
						rightSectionedAdapter.notifyDataSetChanged();
					}
				});

		pinnedListViewright
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// 获取多级嵌套listview的 adapter方法
						SectionedBaseAdapter adapterss;
						// Same unwrapping as the left list, needed because of the footer added at
						// the end of init.
						if (parent.getAdapter().getClass()
								.equals(HeaderViewListAdapter.class))
							adapterss = (SectionedBaseAdapter) ((HeaderViewListAdapter) parent
									.getAdapter()).getWrappedAdapter();
						else
							adapterss = (SectionedBaseAdapter) parent.getAdapter();
						int section = adapterss.getSectionForPosition(position);
						int positionn = adapterss.getPositionInSectionForPosition(position);

						// 根据位置获取所选中项

						Device adb = rightSectionedAdapter.getItem(section, positionn);

						Intent intent = new Intent(LinkActivity.this,
								DeviceEditActivity.class);
						intent.putExtra("operation", Constant.Operation.edit);
						intent.putExtra("bean", adb);
						intent.putExtra("ru", "1");

						startActivity(intent);
						return true;
					}

				});

		// Read-only users cannot select, link, save scenes or load scenes; their buttons are
		// hidden but still take space.
		if ("views".equals(userType)) {
			bu_select.setVisibility(View.INVISIBLE);
			bu_link.setVisibility(View.INVISIBLE);
			ib_add.setVisibility(View.INVISIBLE);
			ib_tools.setVisibility(View.INVISIBLE);

		}
		
		// Adds blank space 540 dp tall under the last row, once, so the final sections can still
		// scroll up to the top. Adding it is also why the list adapters come back wrapped.
		if (pinnedListViewleft.getFooterViewsCount() == 0) {
			TextView textView = new TextView(this);
			LayoutParams layoutParams = new LayoutParams(DensityUtil.dip2px(this, 100), DensityUtil.dip2px(this, 540));
			LinearLayout ll = new LinearLayout(this);
			ll.addView(textView, layoutParams);
			pinnedListViewleft.addFooterView(ll);

			TextView textView1 = new TextView(this);
			LayoutParams layoutParams1 = new LayoutParams(DensityUtil.dip2px(this, 100), DensityUtil.dip2px(this, 540));
			LinearLayout ll1 = new LinearLayout(this);
			ll1.addView(textView1, layoutParams1);
			pinnedListViewright.addFooterView(ll1);
		}
	}

	private void initBar() {
		// Sets the title text and makes the back label finish the activity through onClick.
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.Signalswitching));
		iv_back = (TextView) findViewById(R.id.iv_back);

		iv_back.setOnClickListener(this);

	}

	/**
	 * Status must be written onto the copies before initGrids regroups them, because the adapters
	 * draw the count and status stored on each copy.
	 */
	private void loadMediaLinks() {

		setMediaLinksStatus();
		initGrids();
	}

	/**
	 * Rebuilds link counts from the local table. Every copy is reset to count 0, the reset status
	 * string and no source device. Then, for each stored link, the transmitter copy whose channel
	 * id equals the link's source channel gains one for each receiver copy of the destination
	 * device whose status is "on". The receiver copy whose channel id equals the destination
	 * channel gains one and takes the link id and source device. For example, one link to a
	 * receiver whose status is "off" leaves the transmitter at 0 but sets the receiver to 1. If
	 * findAll returns null, nothing is reset.
	 */
	private void setMediaLinksStatus() {
		deviceMap.clear();
		List<MediaLink> medialinks = dao.findAll();
		if (medialinks != null) {

			if (list_T != null && list_T.size() > 0) {
				for (int j = 0; j < list_T.size(); j++) {
					Device selectdev = list_T.get(j);
					selectdev.setLinkNumb(0);
					// The reset status string; copies keep it until a matching link gives them the
					// second status string.
					selectdev.setLinkStatus("\u03b4\ufffd\ufffd\ufffd\ufffd");
					selectdev.setSrcDevice(null);

				}
			}
			if (list_R != null && list_R.size() > 0) {
				for (int k = 0; k < list_R.size(); k++) {
					Device device_R = list_R.get(k);
					device_R.setLinkNumb(0);
					device_R.setLinkStatus("\u03b4\ufffd\ufffd\ufffd\ufffd");
					device_R.setSrcDevice(null);
					String redid = device_R.getId();
					// Every receiver id is entered as a key here, and the transmitter count below
					// only checks keys against the link's destination device id.
					deviceMap.put(redid, false);
				}
			}
			for (int i = 0; i < medialinks.size(); i++) {
				MediaLink bean = medialinks.get(i);
				String linkid = bean.getId();
				String linksrcid = bean.getSrcchanid();
				String linkdestid = bean.getDestchanid();
				String linkdestdevid = bean.getDestdevid();

				if (list_T != null && list_T.size() > 0) {
					for (int j = 0; j < list_T.size(); j++) {
						Device selectdev = list_T.get(j);
						List<Channel> channels = selectdev.getChannels();
						if (channels != null && channels.size() > 0) {
							String id = channels.get(0).getId();

							if (linksrcid.equals(id)) {
								// sum starts from the transmitter's current count, so several
								// links from the same channel add up across iterations of the
								// outer loop.
								int sum = selectdev.getLinkNumb();

								for (Device device3 : list_R) {
									String rdeviceid = device3.getId();
									if (rdeviceid.equals(linkdestdevid)) {
										List<String> key = new ArrayList<String>();
										Iterator<String> it = deviceMap
												.keySet().iterator();

										while (it.hasNext()) {
											key.add(it.next());
										}
										for (int i1 = 0; i1 < key.size(); i1++) {
											String str = key.get(i1);

											if (str.equals(linkdestdevid)) {
												{
													if (device3.getStatus()
															.equals("on")) {

														sum = sum + 1;
														selectdev
																.setLinkNumb(sum);
														selectdev
																.setLinkStatus("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");

													}

												}
											}
										}
										break;
									}
								}

							}
						}
					}
				}
				if (list_R != null && list_R.size() > 0) {
					for (int j = 0; j < list_R.size(); j++) {
						Device device = list_R.get(j);

						List<Channel> channels = device.getChannels();
						if (channels != null && channels.size() > 0) {
							String id = channels.get(0).getId();

							if (linkdestid.equals(id)) {
								int sum3 = device.getLinkNumb();
								sum3 = sum3 + 1;
								device.setLinkNumb(sum3);
								device.setLinkId(linkid);
								device.setLinkStatus("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
								// The source device is looked up in the full device list, not in
								// the copies.
								device.setSrcDevice(bean.getSrcDevice(devices));

							}
						}
					}
				}
			}
		}
	}

	private void initGrids() {
		// Rebuilds both section lists from the current copies; initRoomR also resets every
		// receiver tick.
		initRoomR(list_R);
		initRoomT(list_T);
	}

	/**
	 * 房间列表
	 * 
	 * @param list
	 */
	private void initRoomT(List<Device> list) {

		// Cleared in place because the adapters hold this same list. If the parsed result has no
		// locations, the list stays empty.
		devicesByRoomT.clear();
		List<Location> locations = ParseUtil.result.getMessage()
				.getLocations();

		if (locations != null) {
			// Sorts the shared location list in place: the location named "默认" comes first, and
			// the rest follow by the pinyin of their names.
			Collections.sort(locations, new Comparator<Location>() {

				@Override
				public int compare(Location lhs, Location rhs) {
					return lhs.getName().equals("默认") ? -1 : rhs.getName()
							.equals("默认") ? 1 : PinyinUtil.hanziToPinyin(
							lhs.getName()).compareTo(
							PinyinUtil.hanziToPinyin(rhs.getName()));
				}
			});
			List<String> locationnamelist = new ArrayList<String>();
			List<String> locationidlist = new ArrayList<String>();

			// Keeps only locations with at least one device, in sorted order. The "" section is
			// added at the first location-less device met during the scan. With locations [默认, B]
			// and devices [x in 默认, y without location], the sections are 默认 then "". With devices
			// [y, x], they are "" then 默认. If the location list is empty, no section is made, even
			// for location-less devices.
			for (Location location : locations) {
				String id = location.getId();
				String name = location.getName();
				for (Device device : list) {
					Location location2 = device.getLocation();
					if (location2 == null) {
						if (!locationnamelist.contains("")) {
							locationnamelist.add("");
							locationidlist.add("");
						}
						continue;
					}
					String id2 = location2.getId();
					if (id.equals(id2)) {
						if (!locationnamelist.contains(name)) {
							locationnamelist.add(name);
							locationidlist.add(id);
						}

					}
				}
			}

			// The index list shows only the section names; the order matches locationidlist, which
			// builds devicesByRoomT below.
			roomListT.clear();
			for (int i = 0; i < locationnamelist.size(); i++) {
				String lname = locationnamelist.get(i);

				Map<String, String> map = new HashMap<String, String>();
				map.put("name", lname);
				roomListT.add(map);

			}
			linkListviewAdapter.notifyDataSetChanged();
			// An id of "" collects the devices with no location. Each section's devices are sorted
			// by the pinyin of their names.
			for (int i = 0; i < locationidlist.size(); i++) {
				String id = locationidlist.get(i);
				listdev = new ArrayList<Device>();
				for (Device device : list) {
					Location location = device.getLocation();
					if (location == null) {
						if (id.equals("")) {
							listdev.add(device);
						}
						continue;
					}
					String locationid = device.getLocation().getId();
					if (id.equals(locationid)) {
						listdev.add(device);
					}
				}
				Collections.sort(listdev, new Comparator<Device>() {

					@Override
					public int compare(Device lhs, Device rhs) {
						return PinyinUtil.hanziToPinyin(lhs.getName()).compareTo(
								PinyinUtil.hanziToPinyin(rhs.getName()));
					}
				});
				devicesByRoomT.add(listdev);
			}

			testSectionedAdapter.notifyDataSetChanged();

		}

	}

	/**
	 * Changing the value of an existing key during entrySet iteration is not a structural change
	 * to the HashMap, so no ConcurrentModificationException is thrown. Rows without an entry stay
	 * unticked.
	 */
	public void clearselectsR() {
		for (int i = 0; i < selectsR.size(); i++) {
			Map<Integer, Boolean> map = selectsR.get(i);

			for (Map.Entry<Integer, Boolean> ent : map.entrySet()) {
				selectsR.get(i).put(ent.getKey(), false);
			}
		}
	}

	/**
	 * Ticks every row that has an entry in selectsR; initRoomR gives every row one.
	 */
	public void selectselectsR() {
		for (int i = 0; i < selectsR.size(); i++) {
			Map<Integer, Boolean> map = selectsR.get(i);

			for (Map.Entry<Integer, Boolean> ent : map.entrySet()) {
				selectsR.get(i).put(ent.getKey(), true);
			}
		}
	}

	/**
	 * Returns true when no row is ticked, and false at the first ticked row. It reads keys 0 to
	 * size-1, which is how initRoomR numbers them.
	 */
	public boolean selectd() {
		for (int i = 0; i < selectsR.size(); i++) {
			Map<Integer, Boolean> map = selectsR.get(i); 
			for (int j = 0; j < map.size(); j++) {
				boolean b = map.get(j);
				if (b) {
					return false;
				}
			} 
		} 
		return true;

	}

	/**
	 * One map per right section, in section order; each maps a row index within the section to
	 * whether it is ticked. The same list is handed to the right adapter through setSelects.
	 */
	List<Map<Integer, Boolean>> selectsR = new ArrayList<Map<Integer, Boolean>>();

	private void initRoomR(List<Device> list) {
		selectsR.clear();
		devicesByRoomR.clear();
		// Drops the list's current child views so every row is created again from the rebuilt
		// data.
		pinnedListViewright.removeAllViewsInLayout();

		List<Location> locations = ParseUtil.result.getMessage()
				.getLocations();

		if (locations != null) {
			// The same in-place ordering as initRoomT, with the "默认" location first, so both sides
			// list sections in the same order.
			Collections.sort(locations, new Comparator<Location>() {

				@Override
				public int compare(Location lhs, Location rhs) {
					return lhs.getName().equals("默认") ? -1 : rhs.getName()
							.equals("默认") ? 1 : PinyinUtil.hanziToPinyin(
							lhs.getName()).compareTo(
							PinyinUtil.hanziToPinyin(rhs.getName()));
				}
			});
			List<String> locationnamelist = new ArrayList<String>();
			List<String> locationidlist = new ArrayList<String>();

			for (Location location : locations) {
				String id = location.getId();
				String name = location.getName();
				for (Device device : list) {
					Location location2 = device.getLocation();
					if (location2 == null) {
						if (!locationnamelist.contains("")) {
							locationnamelist.add("");
							locationidlist.add("");
						}
						continue;
					}
					String id2 = location2.getId();
					if (id.equals(id2)) {
						if (!locationnamelist.contains(name)) {
							locationnamelist.add(name);
							locationidlist.add(id);
						}

					}
				}
			}

			roomListR.clear();
			for (int i = 0; i < locationnamelist.size(); i++) {
				String lname = locationnamelist.get(i);

				Map<String, String> map = new HashMap<String, String>();
				map.put("name", lname);
				roomListR.add(map);

			}
			rightlinkListviewAdapter.notifyDataSetChanged();
			 

			// temp numbers the section's devices 0, 1, 2 and so on, all unticked. The keys are plain
			// indices, so sorting listdev1 afterwards does not put them out of step.
			for (int i = 0; i < locationidlist.size(); i++) {
				String id = locationidlist.get(i);
				listdev1 = new ArrayList<Device>();
				int temp = 0;
				Map<Integer, Boolean> mapp = new HashMap<Integer, Boolean>();
				for (int j = 0; j < list.size(); j++) {
					Device device = list.get(j);
					Location location = device.getLocation();
					if (location == null) {
						if (id.equals("")) {
							listdev1.add(device);
							mapp.put(temp, false);
							temp++;
						}
						continue;
					}
					String locationid = device.getLocation().getId();
					if (id.equals(locationid)) {
						listdev1.add(device);

						mapp.put(temp, false);
						temp++;
					}
				}
				// Inserting at index i keeps selectsR aligned with devicesByRoomR and roomListR.
				selectsR.add(i, mapp);

				Collections.sort(listdev1, new Comparator<Device>() {

					@Override
					public int compare(Device lhs, Device rhs) {
						return PinyinUtil.hanziToPinyin(lhs.getName()).compareTo(
								PinyinUtil.hanziToPinyin(rhs.getName()));
					}
				});
				devicesByRoomR.add(listdev1);
			}

			rightSectionedAdapter.notifyDataSetChanged();

			rightSectionedAdapter.setSelects(selectsR);
		}

	}

	/**
	 * Applies the links in a reply straight onto the copies, after resetting them the same way as
	 * setMediaLinksStatus. Here every matching link adds one to a transmitter whatever the
	 * receiver's status, and deviceMap is not touched. Callers check getMedialinks() for null
	 * before calling it, and call initGrids afterwards.
	 */
	private void setMediaLinksByID(Result result) {
		com.belrania.app.domain.Message mes = result.getMessage();

		if (mes != null) {
			List<MediaLink> medialinks = mes.getMedialinks();

			if (list_T != null && list_T.size() > 0) {
				for (int j = 0; j < list_T.size(); j++) {
					Device selectdev = list_T.get(j);
					selectdev.setLinkNumb(0);
					selectdev.setLinkStatus("\u03b4\ufffd\ufffd\ufffd\ufffd");
					selectdev.setSrcDevice(null);

				}
			}

			if (list_R != null && list_R.size() > 0) {
				for (int k = 0; k < list_R.size(); k++) {
					Device device_R = list_R.get(k);
					device_R.setLinkNumb(0);
					device_R.setLinkStatus("\u03b4\ufffd\ufffd\ufffd\ufffd");
					device_R.setSrcDevice(null);

				}
			}

			for (int i = 0; i < medialinks.size(); i++) {
				MediaLink bean = medialinks.get(i);
				String linkid = bean.getId();
				String linksrcid = bean.getSrcchanid();
				String linkdestid = bean.getDestchanid();

				if (list_T != null && list_T.size() > 0) {
					for (int j = 0; j < list_T.size(); j++) {
						Device selectdev = list_T.get(j);
						List<Channel> channels = selectdev.getChannels();
						if (channels != null && channels.size() > 0) {
							String id = channels.get(0).getId();
							if (linksrcid.equals(id)) {
								int sum = selectdev.getLinkNumb();
								sum = sum + 1;
								selectdev.setLinkNumb(sum);
								selectdev.setLinkStatus("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");

							}
						}
					}
				}
				if (list_R != null && list_R.size() > 0) {
					for (int j = 0; j < list_R.size(); j++) {
						Device device = list_R.get(j);

						List<Channel> channels = device.getChannels();
						if (channels != null && channels.size() > 0) {
							String id = channels.get(0).getId();

							if (linkdestid.equals(id)) {
								int sum3 = device.getLinkNumb();
								sum3 = sum3 + 1;
								device.setLinkNumb(sum3);
								device.setLinkId(linkid);
								device.setLinkStatus("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
								device.setSrcDevice(bean.getSrcDevice(devices));

							}
						}
					}
				}
			}
		}

	}

	/**
	 * Stores each link in the reply as its id, source and destination device ids, and source and
	 * destination channel ids.
	 */
	private void addMedialinksDB(Result result) {
		com.belrania.app.domain.Message mes = result.getMessage();

		if (mes != null) {
			List<MediaLink> medialinks = mes.getMedialinks();
			for (int i = 0; i < medialinks.size(); i++) {
				MediaLink bean = medialinks.get(i);
				String id = bean.getId();
				String srcdevid = bean.getSrcdevid();
				String destdevid = bean.getDestdevid();
				String srcchanid = bean.getSrcchanid();
				String destchanid = bean.getDestchanid();
				dao.add(id, srcdevid, destdevid, srcchanid, destchanid);
			}

		}
	}

	/**
	 * Removes every stored link whose destination device appears in the reply. Running this before
	 * addMedialinksDB lets the reply's links take the place of earlier links to the same receiver
	 * devices.
	 */
	private void deleteMedialinkByDest(Result result) {
		com.belrania.app.domain.Message mes = result.getMessage();

		if (mes != null) {
			List<MediaLink> medialinks = mes.getMedialinks();
			if (medialinks != null) {
				for (int i = 0; i < medialinks.size(); i++) {
					MediaLink bean = medialinks.get(i);
					String destdevid = bean.getDestdevid();
					dao.deletedest(destdevid);
				}

			}
		}

	}

	/**
	 * The full device list from the parsed result; setMediaLinks* resolves each link's source
	 * device from it.
	 */
	private List<Device> devices;

	private void load() {

		// The copies have to exist before loadMediaLinks can write counts onto them and group
		// them.
		setDeviceList();
		loadMediaLinks();
	}

	/**
	 * Turns each TX or RX device into one deep clone per channel, each holding only that channel.
	 * A TX device with 3 channels gives 3 entries in list_T. Devices of other types, or with null
	 * channels, are skipped. An empty or missing device list shows a toast and leaves both lists
	 * empty.
	 */
	private void setDeviceList() {

		devices = ParseUtil.result.getMessage().getDevices();
		list_T.clear();
		list_R.clear();
		if (devices != null && devices.size() > 0) {

			for (int i = 0; i < devices.size(); i++) {
				Device device = devices.get(i);
				String type = device.getType();
				List<Channel> channels = device.getChannels();
				if (channels != null && "TX".equals(type)) {
					for (int j = 0; j < channels.size(); j++) {
						Device d = (Device) device.deepClone();
						Channel c = channels.get(j);
						ArrayList<Channel> cs = new ArrayList<Channel>();
						cs.add(c);
						d.setChannels(cs);
						list_T.add(d);
					}
				} else if (channels != null && "RX".equals(type)) {

					for (int j = 0; j < channels.size(); j++) {
						Device d = (Device) device.deepClone();
						Channel c = channels.get(j);
						ArrayList<Channel> cs = new ArrayList<Channel>();
						cs.add(c);
						d.setChannels(cs);
						list_R.add(d);
					}
				}

			}

		} else {
			UIUtils.toast(LinkActivity.this, "没有设备");
		}

	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();

			break;
		case R.id.tool_menu:
			// 工具按钮
			LayoutInflater mLayoutInflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View view1 = mLayoutInflater1.inflate(R.layout.tools_menu, null);
			// The menu is 400 pixels wide and 260 dp tall and is anchored below the menu button.
			// Each entry dismisses it, opens another screen and finishes this one.
			final PopupWindow pop1 = new PopupWindow(this);
			pop1.setContentView(view1);
			pop1.setWidth(400);
			pop1.setHeight(DensityUtil.dip2px(this, 260));
			pop1.setOutsideTouchable(true);
			pop1.setFocusable(true);
			pop1.showAsDropDown(tool_menu, -80, 30);

			TextView tv_user = (TextView) view1.findViewById(R.id.tv_user);
			tv_user.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pop1.dismiss();
					Intent intent = new Intent(LinkActivity.this,
							UserActivity.class);
					startActivity(intent);
					finish();
				}
			});
			TextView tv_link = (TextView) view1.findViewById(R.id.tv_link);
			tv_link.setText(getResources().getString(R.string.SystemManagement));
			tv_link.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pop1.dismiss();
					Intent intent = new Intent(LinkActivity.this,
							ConfigActivity.class);
					startActivity(intent);
					finish();
				}
			});
			TextView tv_scene = (TextView) view1.findViewById(R.id.tv_scene);
			tv_scene.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pop1.dismiss();
					Intent intent = new Intent(LinkActivity.this,
							SceneActivity.class);
					startActivity(intent);
					finish();
				}
			});
			TextView tv_device = (TextView) view1.findViewById(R.id.tv_device);
			tv_device.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pop1.dismiss();
					// Only "admins" may open the device screen; other users get a toast and stay
					// here.
					if ("admins".equals(userType)) {
						Intent intent = new Intent(LinkActivity.this,
								DeviceActivity.class);
						startActivity(intent);
						finish();
					} else {
						UIUtils.toast(LinkActivity.this,
								getResources().getString(R.string.operate));
					}

				}
			});

			TextView tv_location = (TextView) view1
					.findViewById(R.id.tv_location);
			tv_location.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pop1.dismiss();
					if ("admins".equals(userType)) {
						Intent intent = new Intent(LinkActivity.this,
								LocationActivity.class);
						startActivity(intent);
						finish();
					} else {
						UIUtils.toast(LinkActivity.this,
								getResources().getString(R.string.operate));
					}

				}
			});
			break;

		case R.id.ib_add:
			saveScene();

			break;
		case R.id.bu_select:

			// The button toggles between ticking every receiver row and clearing them all, and its
			// icon switches between the two drawables to show which.
			if (!select) {
				selectselectsR();
				rightSectionedAdapter.notifyDataSetChanged();
				bu_select.setImageDrawable(getResources().getDrawable(
						R.drawable.iconfontblue_25));
				if (selectedT != null) {
					dao.findById(selectedT.getId());
				}
				select = true;

			} else {
				clearselectsR();
				rightSectionedAdapter.notifyDataSetChanged();
				bu_select.setImageDrawable(getResources().getDrawable(
						R.drawable.iconfontblue_26));
				select = false;
			}

			break;

		case R.id.bu_link:

			// A link needs a transmitter; without one the user is told to pick one and nothing is
			// sent.
			if (selectedT == null) {
				UIUtils.toast(LinkActivity.this,
						getResources().getString(R.string.selectatransmitter));
				return;
			}
			String Tid = selectedT.getId();
			// Each copy holds a single channel, so get(0) is the channel the selected row stands
			// for.
			String TchannelId = selectedT.getChannels().get(0).getId();

			List<MediaLink> list = new ArrayList<MediaLink>();
			List<Device> sl = rightSectionedAdapter.getSelectDevices();
			if (sl != null && sl.size() > 0) {
				for (int j = 0; j < sl.size(); j++) {
					String Rid = sl.get(j).getId();
					String RchannelId = sl.get(j).getChannels().get(0).getId();
					// Builds one link per ticked receiver, each with a new UUID, all from the same
					// transmitter channel. If no receiver is ticked, a toast is shown and nothing
					// is sent.
					MediaLink bean = new MediaLink(UIUtils.MakeUUID(), Tid, Rid,
							TchannelId, RchannelId);
					list.add(bean);
				}
			} else {
				UIUtils.toast(LinkActivity.this,
						getResources().getString(R.string.selectareceiver));
			}
			if (list != null && list.size() > 0) {
				// All the links go in one add command, and the handler processes the reply.
				String cmd = new MediaLink().getMediaLinkAdd(list);

				LoginActivity.client.sendMessage(handler, cmd);
			}

			break;
		case R.id.ib_tool1s:
			// 选择场景图标

			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View view = mLayoutInflater.inflate(R.layout.item_scene_change, null);
			final PopupWindow pop = new PopupWindow(this);
			pop.setContentView(view);
			pop.setWidth(400);
			pop.setHeight(LayoutParams.WRAP_CONTENT);
			pop.setOutsideTouchable(true);
			pop.setFocusable(true);
			pop.showAsDropDown(ib_tools, -80, 5);

			// The rows are built in the same order as scenes, so a clicked row index selects the
			// matching scene.
			final List<Scene> scenes = ParseUtil.result.getMessage()
					.getScenes();

			List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();

			if (scenes != null) {

				for (Scene scene : scenes) {

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("key", scene.getName());
					list1.add(map);
				}

			}

			final ListView dialog_listview2 = (ListView) view
					.findViewById(R.id.dialog_listview2);
			dialog_listview2.setAdapter(new SimpleAdapter(LinkActivity.this, list1,
					R.layout.common_row2, new String[] { "key" },
					new int[] { R.id.row_text }));
			dialog_listview2
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {

							final List<Scene> tscenes = new ArrayList<Scene>();
							tscenes.add(scenes.get(position));
							// The chosen scene is kept so that, once its links come back, the
							// handler can send the command to apply it.
							selectedScene = tscenes.get(0);
							LoginActivity.client.sendMessage(handler, selectedScene.getFindSceneById());
							pop.dismiss();
						}
					});

			break;
		}

	}

	/**
	 * A dialog version of the scene picker. Choosing a scene stores it in selectedScene and sends
	 * the same find request as the popup.
	 */
	protected void bu_select() {

		final List<Scene> scenes = ParseUtil.result.getMessage()
				.getScenes();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		if (scenes != null) {

			for (Scene scene : scenes) {

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("key", scene.getName());
				list.add(map);
			}

		}
		final AlertDialog alertDialog = new AlertDialog.Builder(LinkActivity.this)
				.create();
		alertDialog.show();

		LayoutInflater inflater = LayoutInflater.from(LinkActivity.this);
		View inflate = inflater.inflate(R.layout.dialog_list, null);
		ListView listview = (ListView) inflate.findViewById(R.id.dialog_listview);
		ImageButton ib_quxiao = (ImageButton) inflate
				.findViewById(R.id.ib_quxiao);
		ib_quxiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

			}
		});
		Button btn = (Button) inflate.findViewById(R.id.dialog_btn);
		btn.setVisibility(View.GONE);
		TextView d_name = (TextView) inflate.findViewById(R.id.dialog_title);
		d_name.setText("选择场景");
		listview.setAdapter(new SimpleAdapter(LinkActivity.this, list,
				R.layout.common_row, new String[] { "key" },
				new int[] { R.id.row_text }));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				final List<Scene> tscenes = new ArrayList<Scene>();
				tscenes.add(scenes.get(position));
				selectedScene = tscenes.get(0);
				LoginActivity.client.sendMessage(handler, selectedScene.getFindSceneById());
				alertDialog.dismiss();
			}
		});

		alertDialog.setContentView(inflate);
	}

	/**
	 * True while every receiver row has been ticked through bu_select; clicking a transmitter
	 * resets it.
	 */
	private boolean select = false;

	private void saveScene() {

		dialog = new AlertDialog.Builder(LinkActivity.this).create();
		dialog.show();
		// Clearing these flags lets the EditText in the custom layout take focus and bring up the
		// keyboard, which an AlertDialog otherwise blocks when its initial content has no input
		// field.
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.getWindow().setContentView(R.layout.dialog_queren);
		dialog.getWindow().findViewById(R.id.ib_quxiao)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		TextView dialog_name = (TextView) dialog.getWindow().findViewById(
				R.id.dialog_name);
		dialog_name.setText(getResources().getString(R.string.Newscene));
		final EditText tv_mes = (EditText) dialog.getWindow().findViewById(
				R.id.tv_mes);
		tv_mes.setHint(R.string.scene);
		ImageView ig_location1 = (ImageView) dialog.getWindow().findViewById(
				R.id.ig_location1);
		ig_location1.setVisibility(View.INVISIBLE);
		Button dialog_btn = (Button) dialog.getWindow().findViewById(
				R.id.dialog_btn);
		dialog_btn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = tv_mes.getText().toString().trim();

				// Names must be non-empty after trimming and must not contain "&". A valid name is
				// sent as a new scene with a new UUID, and the dialog closes without waiting for
				// the reply.
				if (TextUtils.isEmpty(name)) {
					UIUtils.toast(getApplicationContext(),
							getResources().getString(R.string.scenarionamecannotbeempty));
					return;
				}
				if (name.contains("&")) {
					UIUtils.toast(getApplicationContext(),
							getResources().getString(R.string.Namecontainsillegalcharacters));
					return;
				}
				Scene scene = new Scene(UIUtils.MakeUUID(), name);
				LoginActivity.client.sendMessage(handler, scene.getSceneAdd());
				dialog.dismiss();

			}
		});
	}

	/**
	 * Set in onResume and cleared in onDestroy; the handler ignores every reply while it is false.
	 */
	private boolean alive = false;

	private Handler handler = new BaseHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			// Replies are Result objects in msg.obj; a null Result, or one without a message, is
			// dropped without reaching the base handler.
			Result result = (Result) msg.obj;
			if (result != null && result.getMessage() != null) {
				String status = result.getMessage().getStatus();

				if (alive) {
					if (msg.what == MethodInt.medialink_add) {
						if ("Success".equals(status)) {

							// Old links to the same receivers are removed before the new ones are
							// added, so the fresh links are not deleted with the old. The counts
							// and the transmitter's highlights are then rebuilt from the table.
							deleteMedialinkByDest(result);
							addMedialinksDB(result);
							loadMediaLinks();
							if (selectedT != null) {
								List<String> destid = dao.findById(selectedT.getId());
								rightSectionedAdapter.setDestid(destid);
								rightSectionedAdapter.notifyDataSetChanged();
							}

							// Scrolls the right lists back to the section of the last ticked row,
							// read from the preferences. Reading -1 means nothing was ever ticked.
							int sectionp = sharedPreferences.getInt("section", -1);

							int positionp = sharedPreferences.getInt("position", -1);
							if (sectionp != -1 && positionp != -1) {
								rightSectionedAdapter.changeSelected(sectionp);
								right_list.setSelection(sectionp);

								rightlinkListviewAdapter.changeSelected(sectionp);

								// The flat position of a section header counts the rows plus one
								// header for each earlier section. With sections of 3 and 2 rows
								// and sectionp 2, i = (3+1)+(2+1) = 7.
								int i = 0;
								for (int j = 0; j < sectionp; j++) {
									i += rightSectionedAdapter.getCountForSection(j) + 1;
								} 
								pinnedListViewright.setSelection(i);
							}

							UIUtils.toast(getApplicationContext(),
									getResources().getString(R.string.connectionissuccessful));
						} else if ("Failed".equals(status)) {
							UIUtils.toast(getApplicationContext(),
									getResources().getString(R.string.connectionfails));
							// On any failure status the display is redrawn from the local table,
							// which this reply did not change.
							loadMediaLinks();
						} else if ("Medialink already exist".equals(status)) {

							UIUtils.toast(getApplicationContext(),
									getResources().getString(R.string.connectionalreadyexists));
							loadMediaLinks();

						} else if ("Invalid medialink".equals(status)) {
							UIUtils.toast(getApplicationContext(),
									getResources().getString(R.string.Unreasonableconnection));
							loadMediaLinks();
						}

					} else if (msg.what == MethodInt.medialink_get_all) {
						if ("Success".equals(status)) {

							// The links in the reply are added to the table and applied directly,
							// and then the sections are regrouped.
							if (result.getMessage().getMedialinks() != null) {
								// 把连接同步到sqllite
								addMedialinksDB(result);

								setMediaLinksByID(result);
								initGrids();
							}

						} else if ("Failed".equals(status)) {
							UIUtils.toast(getApplicationContext(),
									getResources().getString(R.string.queryfails));
						}
					} else if (msg.what == MethodInt.medialink_delete) {
						if ("Success".equals(status)) {
							// Deleted links leave the table first, so loadMediaLinks and the
							// lookup below no longer see them.
							deleteMedialinksDB(result);
							 
							loadMediaLinks();
							clearselectsR();
							if (selectedT != null) {
								List<String> destid = dao.findById(selectedT.getId());
								rightSectionedAdapter.setDestid(destid);
								rightSectionedAdapter.notifyDataSetChanged();
							}

							UIUtils.toast(getApplicationContext(),
									getResources().getString(R.string.Deletesuccess));

						}

						else if ("Failed".equals(status)) {
							loadMediaLinks();
							UIUtils.toast(getApplicationContext(),
									getResources().getString(R.string.Deletefailed));

						}
					} else if (msg.what == MethodInt.scene_get) {
						if ("Success".equals(status)) {
							// A non-empty scene replaces the whole local table with its links. It
							// also shows ll_zaijia, clears the transmitter selection, highlights
							// and ticks, and then asks for the stored scene to be applied. An
							// empty reply only shows a toast and leaves the table as it was.
							if (result.getMessage().getMedialinks() != null
									&& result.getMessage().getMedialinks().size() > 0) {
								ll_zaijia.setVisibility(View.VISIBLE);
								dao.deleteAll();
								// 把连接同步到sqllite
								addMedialinksDB(result);

								setMediaLinksByID(result);

								initGrids();

								testSectionedAdapter.changeSelected(-1, -1);
								rightSectionedAdapter.setDestid(null);

								rightSectionedAdapter.notifyDataSetChanged();
								clearselectsR();

								UIUtils.toast(getApplicationContext(),
										getResources().getString(R.string.Loadsuccess));
								if (selectedScene != null) {
									LoginActivity.client.sendMessage(handler, selectedScene.getSceneApply());
								}

							} else {
								UIUtils.toast(getApplicationContext(),
										getResources().getString(R.string.sceneisempty));

							}
						} else if ("Failed".equals(status)) {

							UIUtils.toast(getApplicationContext(),
									getResources().getString(R.string.queryfails));
						}
					} else if (msg.what == MethodInt.scene_get_all) {
						if ("Success".equals(status)) {

						} else if ("Failed".equals(status)) {
							UIUtils.toast(getApplicationContext(),
									getResources().getString(R.string.queryfails));

						}
					} else if (msg.what == MethodInt.scene_add) {
						if ("Success".equals(status)) {

							UIUtils.toast(getApplicationContext(),
									getResources().getString(R.string.Hasbeensaved));

						} else if ("Failed".equals(status)) {

							UIUtils.toast(getApplicationContext(),
									getResources().getString(R.string.Savefailed));

						} else if ("Scene name has been exist".equals(status)) {
							UIUtils.toast(getApplicationContext(),
									getResources().getString(R.string.Scenarionamealreadyexists));
						} 
					} else if (msg.what == MethodInt.scene_delete) {
						if ("Success".equals(status)) {
							UIUtils.toast(getApplicationContext(),
									getResources().getString(R.string.Deletesuccess));
						} else if ("Failed".equals(status)) {
							UIUtils.toast(getApplicationContext(),
									getResources().getString(R.string.Deletefailed));
						}
					} else if (msg.what == MethodInt.scene_apply) {
						if ("Success".equals(status)) {
							// Once the scene has been applied, ll_zaijia, which loading the scene
							// showed, is hidden again.
							ll_zaijia.setVisibility(View.INVISIBLE);
							UIUtils.toast(getApplicationContext(),
									getResources().getString(R.string.Successfulapplicationscenarios));

						} else if ("Failed".equals(status)) {
							UIUtils.toast(getApplicationContext(),
									getResources().getString(R.string.Scenarioapplicationfailure));

						}

					} else if (msg.what == MethodInt.device_scan) {
						if ("Success".equals(status)) {
							UIUtils.toast(getApplicationContext(),
									getResources().getString(R.string.Scansuccess));

						} else if ("Success and device list changed"
								.equals(status)) {
							UIUtils.toast(getApplicationContext(),
									getResources().getString(R.string.Scansuccess));

						} else if ("Failed".equals(status)) {
							UIUtils.toast(getApplicationContext(),
									getResources().getString(R.string.Scanfail));

						}

					}

					else if (msg.what == MethodInt.device_get_all) {
						if ("Success".equals(status)) {

							// Rebuilds the copies and link counts from the parsed result.
							load();
							UIUtils.toast(getApplicationContext(),
									getResources().getString(R.string.Equipmentlistupdated));

						}
					} else if (msg.what == MethodInt.icon_get_all) {
						if ("Success".equals(status)) {
							List<Image> images = result.getMessage()
									.getIcons();
							// Asks for every listed icon again by its id alone; nothing is sent
							// when the reply lists none.
							List<Image> images2 = new ArrayList<Image>();
							for (int i = 0; i < images.size(); i++) {
								Image image = images.get(i);
								String id = image.getId();
								image.getTime();

								Image image2 = new Image(id);
								images2.add(image2);

							}

							if (images2.size() > 0) {
								LoginActivity.client.sendMessage(handler,
										new Image().getIcons(images2));
							}
						}
					} else if (msg.what == MethodInt.icon_get) {
						if ("Success".equals(status)) {

							// An empty icon list returns here, before the base handler is called.
							List<Image> images = result.getMessage()
									.getIcons();
							if (images == null || images.size() <= 0) {
								return;
							}

							for (int i = 0; i < images.size(); i++) {
								Image image = images.get(i);
								String id = image.getId();
								String base64 = image.getContent();
								String time = image.getTime();

								// Entries missing their id, content or time are skipped, and so is
								// content that BitmapFactory cannot turn into a bitmap.
								if (base64 == null || time == null
										|| id == null) {
									continue;
								}
								byte[] bytes = Base64.decode(base64,
										Base64.DEFAULT);
								Bitmap bitmap = BitmapFactory
										.decodeByteArray(bytes, 0,
												bytes.length);
								if (bitmap == null) {
									continue;
								}
								File file = new File(
										Constant.imageFilePath);
								if (!file.exists()) {
									file.mkdirs();
								}
								// Earlier files for this id are removed before the new one is
								// written as id_time.jpg.
								removeOldImage(Constant.imageFilePath, id);
								FileOutputStream fos;
								try {
									File jpegFile = new File(file, id + "_"
											+ time + ".jpg");
									// If the id or time would place the file outside the image
									// folder, for example because it contains a path separator,
									// the canonical parent differs and the entry is skipped.
									File jpegParent = jpegFile
											.getCanonicalFile().getParentFile();
									if (jpegParent == null
											|| !jpegParent.equals(file
													.getCanonicalFile())) {
										bitmap.recycle();
										continue;
									}
									if (!jpegFile.exists()) {
										jpegFile.createNewFile();
									}
									fos = new FileOutputStream(jpegFile);

									// Writes the bitmap as a JPEG at quality 100; an I/O error is
									// printed and the loop moves to the next icon.
									bitmap.compress(
											Bitmap.CompressFormat.JPEG, 100,
											fos);
									fos.close();
									bitmap.recycle();
								} catch (Exception e) {

									e.printStackTrace();
								}

							}

							// Reloads the device copies once all icons have been written.
							load();

						}

					}
				}

				// Only reached for a non-null Result that has a message, whatever the value of
				// alive.
				super.handleMessage(msg);
			}
		}

	};

	/**
	 * Deletes every file in the folder named <id>_<suffix>. If the folder is missing or cannot
	 * be read, listFiles returns null and nothing happens.
	 */
	public void removeOldImage(String path, String id) {
		File file = new File(path);
		File[] files = file.listFiles();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File imgfile = files[i];
				if (imgfile.getName().startsWith(id + "_")) {
					imgfile.delete();
				}
			}
		}
	}

	/**
	 * Keeps the left index list in step with the left pinned list: the section of the first
	 * visible row is highlighted while scrolling. On every change of scroll state, the last
	 * section seen is selected and shown in the index list.
	 */
	class OnListViewScroll implements OnScrollListener {
		private int section = 0;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (isScroll) {
				// firstVisibleItem is a flat position that includes header rows; the adapter maps
				// it to its section.
				section = testSectionedAdapter.getSectionForPosition(firstVisibleItem);
				testSectionedAdapter.changeSelectedSection(section);
			} else {
				isScroll = true;
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 当不滚动时
			case OnScrollListener.SCROLL_STATE_IDLE:

				linkListviewAdapter.changeSelected(section);
				left_listview.setSelection(section);

				break;
			// 当拖动时，或者滚动时
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

				linkListviewAdapter.changeSelected(section);
				left_listview.setSelection(section);
				break;
			// 当拖动以后，手指离开的惯性滚动过程
			case OnScrollListener.SCROLL_STATE_FLING:

				linkListviewAdapter.changeSelected(section);
				left_listview.setSelection(section);
				break;
			}

		}

	}

	/**
	 * Clicking a room in the left index list scrolls the pinned list to that section's header and
	 * highlights it in both lists.
	 */
	class OnListViewClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			int i = 0;
			// The header's flat position: each earlier section adds its row count plus one for its
			// header. For rooms with 4 and 1 rows, position 2 gives (4+1)+(1+1) = 7.
			for (int j = 0; j < position; j++) {
				i += testSectionedAdapter.getCountForSection(j) + 1;
			}

			testSectionedAdapter.changeSelectedSection(position);
			pinnedListViewleft.setSelection(i);

			linkListviewAdapter.changeSelected(position);

		}
	}

	/**
	 * The same scroll syncing as OnListViewScroll, for the receiver lists and the isScrollright
	 * flag.
	 */
	class OnListRightViewScroll implements OnScrollListener {
		private int section = 0;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (isScrollright) {
				section = rightSectionedAdapter.getSectionForPosition(firstVisibleItem);
				rightSectionedAdapter.changeSelected(section);

			} else {
				isScrollright = true;
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 当不滚动时
			case OnScrollListener.SCROLL_STATE_IDLE:

				rightlinkListviewAdapter.changeSelected(section);
				right_list.setSelection(section);

				break;
			// 当拖动时，或者滚动时
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				rightlinkListviewAdapter.changeSelected(section);
				right_list.setSelection(section);
				break;
			// 当拖动以后，手指离开的惯性滚动过程
			case OnScrollListener.SCROLL_STATE_FLING:

				rightlinkListviewAdapter.changeSelected(section);
				right_list.setSelection(section);
				break;
			}

		}

	}

	/**
	 * The same jump-to-section as OnListViewClick, for the receiver lists.
	 */
	class OnListRightViewClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			int i = 0;
			for (int j = 0; j < position; j++) {
				i += rightSectionedAdapter.getCountForSection(j) + 1;
			}
			rightSectionedAdapter.changeSelected(position);
			pinnedListViewright.setSelection(i);

			rightlinkListviewAdapter.changeSelected(position);

		}
	}

}
