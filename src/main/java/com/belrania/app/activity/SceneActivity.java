/*
 * SceneActivity lists the saved scenes and, for the selected scene, draws a grid of which
 * receivers each transmitter is linked to. On every resume, setSceneGrid sorts the devices from
 * ParseUtil.result into transmitter and receiver lists, and setSceneList fills the adapter's
 * backing list and requests the first scene by id. Replies come back through handler. A successful
 * reply with what 28 that carries media links stores selectedScene and calls makeItems, which
 * rebuilds the grid inside ll_view. The alive field, set in onResume and cleared in onDestroy,
 * decides whether handler reacts to replies at all. The two HScrollViews are kept at the same
 * horizontal offset through onScrollChanged.
 */
package com.belrania.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrania.app.BaseHandler;
import com.belrania.app.Constant.MethodInt;
import com.belrania.app.MyAppLication;
import com.belrania.app.R;
import com.belrania.app.adapter.SceneAdapter;
import com.belrania.app.domain.Device;
import com.belrania.app.domain.MediaLink;
import com.belrania.app.domain.Result;
import com.belrania.app.domain.Scene;
import com.belrania.app.domain.User;
import com.belrania.app.utils.DensityUtil;
import com.belrania.app.utils.ParseUtil;
import com.belrania.app.utils.UIUtils;
import com.belrania.app.view.HScrollView;
import com.belrania.app.view.OnScrollChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener for the title-bar buttons and OnScrollChangedListener so the scroll
 * views it creates can report back to it.
 */
public class SceneActivity extends BaseActivity implements OnClickListener,OnScrollChangedListener{

	private ListView list_view;

	/**
	 * Rebuilt from scratch by makeItems; it is emptied when a scene row is clicked or a delete
	 * succeeds, so it stays blank until the next media-link reply arrives.
	 */
	private LinearLayout ll_view;//显示场景模式的linearlayout

	private TextView tv_name;
	
	/**
	 * One detector is shared by both HScrollViews; it is created in init, which always runs before
	 * makeItems.
	 */
	private GestureDetector mGestureDetector = null;
	/**
	 * mItemRoom and mTimeItem are mirrored by onScrollChanged, so scrolling either one moves the
	 * other to the same x.
	 */
	private HScrollView mItemRoom = null;
	private HScrollView mTimeItem = null;
	private ScrollView mVertical = null;
	
	private SceneAdapter sceneAdapter;
	
	/**
	 * Devices whose type is exactly "TX"; rebuilt by setSceneGrid on each resume and walked as the
	 * outer loop of makeItems.
	 */
	private ArrayList<Device> list_T;
	
	/**
	 * Devices whose type is exactly "RX"; walked once for every transmitter in makeItems.
	 */
	private ArrayList<Device> list_R;

	/**
	 * Stays null until a successful what 28 reply with links arrives; until then the ib_add button
	 * sends nothing.
	 */
	private Scene selectedScene;
	/**
	 * 标记
	 */
	private boolean alive = false;
	
	/**
	 * Each map has the keys "id" and "name". The same list object is handed to SceneAdapter, so
	 * setSceneList clears and refills it in place and then notifies the adapter.
	 */
	private List<Map<String,String>> sceneList = new ArrayList<Map<String,String>>();

	private TextView tv_table_name;//表头的一个TextView
	
	/**
	 * Needs ParseUtil.result to be filled already, because the user group is read from it with no
	 * null check. The group is kept in userType and later gates the device and location menu
	 * entries.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene);
		
		MyAppLication.getInstance().addActivity(this);

		//获取用户类型，根据不同的人具有相应的权限
		User user = ParseUtil.result.getMessage().getUser();
		
		userType  = user.getGroup();

	}

	/**
	 * alive is set before init because setSceneList sends a request, and handler ignores replies
	 * while alive is false. Views, adapter and device lists are all rebuilt on every resume, not
	 * only the first.
	 */
	protected void onResume() {
		alive = true;
		inittitle();
		init();
		super.onResume();
	}

	/**
	 * Clearing alive first makes any reply that is still queued skip its UI work. list_T and list_R
	 * are created in setSceneGrid, which runs from onResume.
	 */
	protected void onDestroy() {
		alive = false;
		finish();
		handler = null;

		list_T.clear();
		list_T = null;
		
		list_R.clear();
		list_R = null;
		
		sceneList.clear();
		ll_view.removeAllViews();
		ll_view.destroyDrawingCache();
		System.gc();
		super.onDestroy();
	}
	private TextView title_name5;
	/**
	 * Adapts the shared title bar for this screen: title_name5 and ib_tools are hidden, ib_add
	 * becomes the scene-apply button with its own image, and tool_menu opens the navigation popup.
	 */
	private void inittitle(){

		iv_back = (TextView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		title_name5 = (TextView)findViewById(R.id.title_name5);
		title_name5.setVisibility(View.INVISIBLE);

		title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.SceneManagemen));
		
		ib_user = (ImageButton)findViewById(R.id.ib_user);

		ib_user.setImageResource(R.drawable.iconfont_gray775);
		
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_name.setText(getResources().getString(R.string.Allscenarios));
		
		ib_add = (ImageButton)findViewById(R.id.ib_add);
		ib_add.setBackgroundDrawable(null);
		ib_add.setImageResource(R.drawable.scene_change_button);
		ib_add.setOnClickListener(this);
		
		ib_tools = (ImageButton)findViewById(R.id.ib_tools);
		
		ib_tools.setVisibility(View.INVISIBLE);
		
		tool_menu = (ImageButton)findViewById(R.id.tool_menu);
		tool_menu.setOnClickListener(this);
	}

	/**
	 * Order matters here. The adapter must be attached before setSceneList calls
	 * notifyDataSetChanged, and setSceneGrid must fill list_T and list_R before the request sent
	 * by setSceneList can lead to makeItems.
	 */
	private void init() {
		ll_view = (LinearLayout)findViewById(R.id.ll_view);
		
		list_view = (ListView)findViewById(R.id.list_view);
		
		list_view.setOnItemClickListener(new ListViewOnItemClick());
		
		list_view.setOnItemLongClickListener(new ListViewOnItemLongClick());
		
		mGestureDetector = new GestureDetector(mGestureListener);
		
	    sceneAdapter = new SceneAdapter(this,sceneList,handler);
	    
	    list_view.setAdapter(sceneAdapter);
		
		setSceneGrid();
		
		setSceneList();

	}
	/**
	 * Online devices are added first and offline ones after them; a null list is skipped. A device
	 * of any type other than "TX" or "RX" is dropped.
	 */
	private void setSceneGrid() {

		List<Device> onLinedevices = ParseUtil.result.getMessage().getDevices();
		
		List<Device> offLineDevices = ParseUtil.result.getMessage().getOffLineDevices();
		
		List<Device> devices = new ArrayList<Device>();
		if(onLinedevices!=null){
			devices.addAll(onLinedevices);
		}
		
		if(offLineDevices!=null){
			devices.addAll(offLineDevices);
		}
		
		list_T = new ArrayList<Device>();
		list_R = new ArrayList<Device>();
		/**
		 * 把设备放到发射和接收队列
		 */
		for(int i = 0; i < devices.size(); i++){
			Device device = devices.get(i);
			String type = device.getType();
			if("TX".equals(type)){
				list_T.add(device);
			}else if("RX".equals(type)){
				list_R.add(device);
			}
		}
		
	}
	private TextView iv_back;
	
	private TextView title_name;

	private ImageButton ib_user;

	private ImageButton ib_add;

	private ImageButton ib_tools;

	private ImageButton tool_menu;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tool_menu:
			// A new popup is built on every click. Its width is a fixed 400 px, its height is 260
			// dip converted to pixels, and it sits 80 px left of and 30 px below the menu button.
			LayoutInflater menu = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = menu.inflate(R.layout.tools_menu, null);
			final PopupWindow pop = new PopupWindow(this);
			pop.setContentView(view);
			pop.setWidth(400);
			pop.setHeight(DensityUtil.dip2px(this, 260));
	        pop.setOutsideTouchable(true);
	        pop.setFocusable(true);
	        pop.showAsDropDown(tool_menu, -80 , 30);
	        TextView tv_user = (TextView)view.findViewById(R.id.tv_user);
			// Each popup entry dismisses the popup, opens its screen and finishes this activity,
			// so back navigation does not return here.
			tv_user.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					pop.dismiss();
					startActivity(new Intent(SceneActivity.this,UserActivity.class));
					finish();
				}
			});
			TextView tv_link = (TextView)view.findViewById(R.id.tv_link);
			tv_link.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					pop.dismiss();
					startActivity(new Intent(SceneActivity.this,LinkActivity.class));
					finish();
				}
			});
			TextView tv_scene = (TextView)view.findViewById(R.id.tv_scene);
			// This entry is relabelled at run time and opens ConfigActivity.
			tv_scene.setText(getResources().getString(R.string.SystemManagement));
			tv_scene.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					pop.dismiss();
					startActivity(new Intent(SceneActivity.this,ConfigActivity.class));
					finish();
				}
			});
			TextView tv_device = (TextView)view.findViewById(R.id.tv_device);
			tv_device.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					pop.dismiss();
					// Only the group "admins" may open the device screen; any other group,
					// including the empty default, gets a toast.
					if("admins".equals(userType)){
						startActivity(new Intent(SceneActivity.this,DeviceActivity.class));
						finish();
					}else{
						UIUtils.toast(SceneActivity.this, getResources().getString(R.string.operate));
					}
				}
			});
			TextView tv_location = (TextView)view.findViewById(R.id.tv_location);
			tv_location.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					pop.dismiss();
					// Gated on the "admins" group in the same way as the device entry.
					if("admins".equals(userType)){
						startActivity(new Intent(SceneActivity.this,LocationActivity.class));
						finish();
					}else{
						UIUtils.toast(SceneActivity.this, getResources().getString(R.string.operate));
					}
				}
			});
			 
			break;
		case R.id.ib_add:
			// Sends the apply string of the scene stored by the last media-link reply; the answer
			// is handled in handler.
			if(selectedScene!=null){
				LoginActivity.client.sendMessage(handler, selectedScene.getSceneApply());
			}
			break;
		default:
			break;
		}

	}

	@SuppressLint("ResourceAsColor")
	private void makeItems(List<MediaLink> medialinks) {

		if(medialinks!=null){
			
			// Old views are removed first so that picking another scene replaces the grid instead
			// of stacking a second one under it.
			ll_view.removeAllViews();
			
			ll_view.destroyDrawingCache();
			
			// Transmitter labels, which become the fixed left column.
			List<String> list = new ArrayList<String>();
			
			// One list of receiver labels per transmitter, which become the rows of the scrolling
			// grid.
			List<List<String>> listRR = new ArrayList<List<String>>();
			
			
			mItemRoom = new HScrollView(this, mGestureDetector);
			mItemRoom.setListener(this);
			
			for(Device deviceT : list_T){
				String idT = deviceT.getId();
				List<String> listR = new ArrayList<String>();
				//循环接收设备
				for (Device deviceR: list_R) {
					boolean isOk = false;
					String idR = deviceR.getId();
					// A linear search over every link for each transmitter and receiver pair; the
					// first match is enough.
					for(int k = 0; k < medialinks.size();k++){
						MediaLink mediaLink = medialinks.get(k);
						if(mediaLink!=null){
							String srcdevid = mediaLink.getSrcdevid();
							String destdevid = mediaLink.getDestdevid();
							if(srcdevid.equals(idT) && destdevid.equals(idR)){
								isOk = true;
								break;
							}
						}
					}
					if(isOk){
						String statue = "";
						// A transmitter linked to several receivers is added once, whether it was
						// stored plain or with the suffix.
						if(!list.contains(deviceT.getName())&&!list.contains(deviceT.getName()+"::::::::::")){
							System.out.println(deviceT.getName());
							statue = deviceT.getStatus();
							if("on".equals(statue)){
								list.add(deviceT.getName());
							}else if("off".equals(statue)){
								list.add(deviceT.getName()+"::::::::::");
							}
						}
						if(!listR.contains(deviceR.getName())&&!listR.contains(deviceR.getName()+"::::::::::")){
							statue = deviceR.getStatus();
							if("on".equals(statue)){
								listR.add(deviceR.getName());
							}else if("off".equals(statue)){
								listR.add(deviceR.getName()+"::::::::::");
							}
						}
					}
				}
				if(listR!=null&&listR.size()>0){
					// One row per transmitter label, even when two rows hold the same receivers.
					listRR.add(listR);
				}
			}
				
				// One horizontal layout per row; every cell is 180 by 60 dip.
				LinearLayout VLayout = new LinearLayout(this);
				VLayout.setOrientation(LinearLayout.VERTICAL);
				
				for (int i = 0; i < listRR.size(); i++) {
					List<String> list2 = listRR.get(i);
					LinearLayout HLayout = new LinearLayout(this);
					for (String string : list2) {
						LinearLayout layout1 = new LinearLayout(this);
						LayoutParams params1 = new LayoutParams(DensityUtil.dip2px(this, 180), DensityUtil.dip2px(this, 60));
						TextView item = new TextView(this);
						item.setGravity(Gravity.CENTER);
						// The suffix only marks an offline device; it is stripped from the shown
						// text, which is drawn in red instead.
						if(string.contains("::::::::::")){
							item.setText(string.split("::::::::::")[0]);
							item.setTextColor(Color.RED);
						}else{
							item.setText(string);
							item.setTextColor(getResources().getColor(R.color.common_font_color_2));
						}
						layout1.setBackgroundResource(R.drawable.scene_textview2);
						layout1.setGravity(Gravity.CENTER);
						item.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(this, 8));
						item.setMaxEms(10);//最多显示几个字
			            item.setMaxLines(2);//最多显示2 行 剩下的为...
			            // Same as TruncateAt.END: the text is cut with an ellipsis at the end
			            // after two lines.
			            item.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
						LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						layout1.addView(item, params);
						HLayout.addView(layout1, params1);
					}
					VLayout.addView(HLayout);
				}
				/**
				 * 添加当前行所有显示布局到最终视图中
				 */
				mItemRoom.addView(VLayout);

		     /**
		     * 创建垂直滚动视图
		    */
		    mVertical = new ScrollView(this);

		    // The transmitter column sits left of mItemRoom inside one horizontal layout, so both
		    // scroll together vertically in mVertical while only the grid scrolls sideways.
		    LinearLayout hlayout = new LinearLayout(this);
			LinearLayout vlayout = new LinearLayout(this);
			vlayout.setOrientation(LinearLayout.VERTICAL);
			for (int i = 0; i < list.size(); i++) {
				LinearLayout layout1 = new LinearLayout(this);
				LayoutParams params1 = new LayoutParams(DensityUtil.dip2px(this, 180), DensityUtil.dip2px(this, 60));
				TextView item = new TextView(this);
				if(list.get(i).contains("::::::::::")){
					item.setText(list.get(i).split("::::::::::")[0]);
					item.setTextColor(Color.RED);
				}else{
					item.setText(list.get(i));
					item.setTextColor(getResources().getColor(R.color.common_font_color_1));

				}
				item.setGravity(Gravity.CENTER);
				layout1.setBackgroundResource(R.drawable.scene_textview2);
				layout1.setGravity(Gravity.CENTER);
				item.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(this, 8));
				item.setMaxEms(10);//最多显示几个字
	            item.setMaxLines(2);//最多显示2 行 剩下的为...
	            item.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layout1.addView(item, params);
				vlayout.addView(layout1, params1);
			}
			hlayout.addView(vlayout);

			
			hlayout.addView(mItemRoom);
			
			/**
			 * 将主布局放到垂直滚动视图中
			 */
			mVertical.addView(hlayout);

			mTimeItem = new HScrollView(this, mGestureDetector);
			mTimeItem.setListener(this);
			
			/**
			 * 第一行接收设备
			 */
			LinearLayout layout = new LinearLayout(this);
			TextView item;
			if(listRR!=null&&listRR.size()>0){
				List<String> list3 = listRR.get(0);
				for (String string : list3) {
					LinearLayout layout1 = new LinearLayout(this);
					LayoutParams params1 = new LayoutParams(DensityUtil.dip2px(this, 180), DensityUtil.dip2px(this, 60));
					item = new TextView(this);
					LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					layout1.setGravity(Gravity.CENTER);
					item.setGravity(Gravity.CENTER);
					if(string.contains("::::::::::")){
						item.setText(string.split("::::::::::")[0]);
						item.setTextColor(Color.RED);
					}else{
						item.setText(string);
						item.setTextColor(getResources().getColor(R.color.common_font_color_2));
					}
					layout1.setBackgroundResource(R.drawable.scene_textview2);
					item.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(this, 8));
					item.setMaxEms(9);//最多显示几个字
		            item.setMaxLines(2);//最多显示2 行 剩下的为...
		            item.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
					layout1.addView(item,params);
					layout.addView(layout1, params1);
				}
			}
			
			if(list.size()>0){
				LinearLayout layout1 = new LinearLayout(this);
				item = new TextView(this);
				layout1.setGravity(Gravity.CENTER);
				layout1.setBackgroundResource(R.drawable.scene_textview2);
				item.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(this, 8));
				item.setGravity(Gravity.CENTER);
				if(list.get(0).contains("::::::::::")){
					item.setText(list.get(0).split("::::::::::")[0]);
					item.setTextColor(Color.RED);
				}else{
					item.setText(list.get(0));
					item.setTextColor(getResources().getColor(R.color.common_font_color_1));
				}
				item.setMaxEms(10);//最多显示几个字
	            item.setMaxLines(2);//最多显示2 行 剩下的为...
	            item.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layout1.addView(item, params);
			}

			// ll_view gets only mVertical, which already holds the label column and the grid.
			ll_view.setOrientation(LinearLayout.VERTICAL);
			ll_view.addView(mVertical);

		}
	}

	/**
	 * msg.obj is cast to Result with no check, so every message sent to this handler must carry
	 * one. Status strings are compared exactly, and a status not listed for a code does nothing.
	 */
	private BaseHandler handler = new BaseHandler(this){
		public void handleMessage(android.os.Message msg) {
			Result result = (Result)msg.obj;
			com.belrania.app.domain.Message message = result.getMessage();
			String status = message.getStatus();
			if(alive){
				// Media links are read from this reply, but selectedScene is taken from the first
				// scene in ParseUtil.tResult. With no links, the grid stays as it is, which after
				// a row click means empty.
				if(msg.what == MethodInt.scene_get){
					if("Success".equals(status)){
						UIUtils.toast(SceneActivity.this, getResources().getString(R.string.Loadsuccess));
						if(result.getMessage().getMedialinks()!=null&&result.getMessage().getMedialinks().size()>0){
							selectedScene = ParseUtil.tResult.getMessage().getScenes().get(0);
							makeItems(result.getMessage().getMedialinks());
						}
					}else if("Failed".equals(status)){
						UIUtils.toast(SceneActivity.this, getResources().getString(R.string.queryfails));
					}
				}else if(msg.what == MethodInt.scene_get_all){
					if("Success".equals(status)){
						setSceneList();
					}else if("Failed".equals(status)){
						UIUtils.toast(SceneActivity.this, getResources().getString(R.string.queryfails));
					}
				}else if(msg.what == MethodInt.scene_add){
					if("Success".equals(status)){
						UIUtils.toast(SceneActivity.this, getResources().getString(R.string.Hasbeensaved));
					}else if("Failed".equals(status)){
						UIUtils.toast(SceneActivity.this, getResources().getString(R.string.Savefailed));
					}else if("Scene name has been exist".equals(status)){
						UIUtils.toast(SceneActivity.this, getResources().getString(R.string.Scenarionamealreadyexists));
					}
				}else if(msg.what == MethodInt.scene_delete){
					if("Success".equals(status)){
						ll_view.removeAllViews();
						UIUtils.toast(SceneActivity.this, getResources().getString(R.string.Deletesuccess));
					}else if("Failed".equals(status)){
						UIUtils.toast(SceneActivity.this, getResources().getString(R.string.Deletefailed));
					}
				}else if(msg.what == MethodInt.scene_apply){
					if("Success".equals(status)){
						UIUtils.toast(SceneActivity.this, getResources().getString(R.string.Successfulapplicationscenarios));
					}else if("Failed".equals(status)){
						UIUtils.toast(SceneActivity.this, getResources().getString(R.string.Scenarioapplicationfailure));
					}
				}
			}
			// The base handler runs for every message, even when alive is false.
			super.handleMessage(msg);
		}
	};

	/**
	 * Marks the tapped row as selected, clears any long-press mark with -1, empties the grid and
	 * asks for that scene by id; the reply is handled under what 28.
	 */
	class ListViewOnItemClick implements OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			sceneAdapter.changeSelected(position);
			sceneAdapter.changeLong(-1);
			String sceneId = sceneList.get(position).get("id");
			Scene scene = new Scene(sceneId, null);
			ll_view.removeAllViews();
			LoginActivity.client.sendMessage(handler,scene.getFindSceneById());
		}
		
	}
	
	/**
	 * Swaps the marks: nothing is selected and the long-pressed row is marked. Returning true
	 * consumes the event, so the normal click does not also fire.
	 */
	class ListViewOnItemLongClick implements OnItemLongClickListener {

		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			sceneAdapter.changeSelected(-1);
			sceneAdapter.changeLong(position);
			return true;
		}
		
	}
	
	/**
	 * 设置场景列表
	 */
	private void setSceneList() {
		// Cleared first so that a reload does not add the scenes a second time.
		sceneList.clear();
		ll_view.postInvalidate();
		List<Scene> scenes = ParseUtil.result.getMessage().getScenes();
		if(scenes!=null){
			for(Scene scene : scenes){
				HashMap<String,String> map = new HashMap<String, String>();
				map.put("id", scene.getId());
				map.put("name", scene.getName());
				sceneList.add(map);
			}
			
			sceneAdapter.notifyDataSetChanged();
			
			// The first scene is requested right away so the grid is filled as soon as the screen
			// opens, without a tap.
			if(sceneList!=null && sceneList.size()>0){
				String sceneId = sceneList.get(0).get("id");
				Scene scene = new Scene(sceneId, null);
				LoginActivity.client.sendMessage(handler,scene.getFindSceneById());
			}
		}
		
		
	}

	/**
	 * Only the x offset matters in practice, because these views scroll sideways; each one copies
	 * the other's position.
	 */
	public void onScrollChanged(HScrollView scroll, int x, int y, int oldx,
			int oldy) {
		if (scroll == mItemRoom) {
			mTimeItem.scrollTo(x, y);
		}else if (scroll == mTimeItem) {
			mItemRoom.scrollTo(x, y);
		}
	}
	/**
	 * Reports true only when horizontal movement is larger than vertical; for example distanceX 10
	 * and distanceY 3 gives true, while 3 and 10 gives false.
	 */
	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return Math.abs(distanceX) > Math.abs(distanceY);
		}
	};
	/**
	 * Empty until onCreate reads the user group, so every gated menu entry is refused until then.
	 */
	private String userType = "";
	
}
