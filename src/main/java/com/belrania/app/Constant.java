/*
 * Shared constants grouped into nested classes: user group names, SharedPreferences keys, device
 * type codes, server reply strings, connection states, and paired request names and numeric codes.
 * Reply strings are compared with equals against what the server sends, so their spelling and case
 * must match exactly. MethodName gives the text name of each request, and MethodInt gives the
 * number used as android.os.Message.what when the reply reaches a Handler such as BaseHandler,
 * which also switches on NetState values. imageFilePath is built once, when this class is first
 * loaded.
 */
package com.belrania.app;

import android.os.Environment;

public class Constant {

	/**
	 * Group names as the server sends them; MainActivity compares a user's group against these.
	 */
	public class UserType {
		public static final String UserType = "UserType";
		public static final String admins = "admins";
		public static final String operators = "operators";
		/**
		 * The value is "views", not "viewers", and MainActivity compares against the same literal,
		 * so both must change together.
		 */
		public static final String viewers = "views";
	}

	/**
	 * Keys into the SharedPreferences file named by setting, which MyAppLication opens in private
	 * mode. Renaming a key loses any value already stored under the old one.
	 */
	public class SharedPref {
		public static final String setting = "setting";
		public static final String lanage = "lanage";
		public static final String username = "username";
		public static final String password = "password";
		public static final String isRememberPwd = "isRememberPwd";
		public static final String serverPort = "serverPort";
		public static final String serverIp = "serverIp";

	}

	public class DeviceType {
		public static final String SCAT_HSDA_120R = "RX";
		public static final String SCAT_HSDA_120T = "TX";
		public static final String N_MIX = "N_MIX";
	}

	/**
	 * The string states are reply texts. loginSuccess and loginFailed are integer codes, and 3
	 * equals NetState.connectOff, so they must not share a switch with NetState values.
	 */
	public class LoginState {
		public static final String Failed = "Failed";
		public static final String Success = "Success";
		public static final String Password_Error = "Password Error";
		public static final String User_does_not_exist = "User does not exist";
		public static final int loginSuccess = 3;
		public static final int loginFailed = 4;

	}

	public class DeviceLinkState {
		public static final String linked = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
		public static final String unlinked = "\u03b4\ufffd\ufffd\ufffd\ufffd";
		public static final String linking = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
	}

	/**
	 * Reply texts the server returns for add, modify and delete requests. The three int modes at
	 * the end choose whether a screen views, edits or adds an item.
	 */
	public class Operation {
		public static final String operation = "operation";
		public static final String User_already_exist = "User already exist";
		public static final String Device_already_exist = "Device already exist";
		public static final String Location_already_exist = "Location already exist";
		public static final String Medialink_already_exist = "Medialink already exist";
		public static final String Device_has_been_used_in_scenes = "Device has been used in scene";
		public static final String Invalid_medialink = "Invalid medialink";

		public static final String Editable = "Editable";
		public static final String SceneNameHasBeenExist = "Scene name has been exist";
		public static final String AdminDefaultLocationCanNotChange = "Admin default location can not change";

		public static final String No_permission_to_operate = "No permission to operate";
		public static final String Failed = "Failed";
		public static final String Success = "Success";
		public static final String Success_and_device_list_changed = "Success and device list changed";

		public static final int view = 0; // 查看模式
		public static final int edit = 1; // 修改模式
		public static final int add = 2; // 添加模式

	}

	/**
	 * Integer codes for connection outcomes. BaseHandler receives them as msg.what and sends the
	 * user back to login for 1, 2 and 3, while 0 falls to its default branch.
	 */
	public class NetState {
		public static final int connectSuccess = 0;
		public static final int connectFailed = 1;
		public static final int connectTimeout = 2;
		public static final int connectOff = 3;

	}

	public class MethodName {
		public static final String device_scan = "device_scan";

		public static final String user_add = "user_add";
		public static final String user_get_all = "user_get_all";
		public static final String user_modify = "user_modify";
		public static final String user_delete = "user_delete";

		public static final String user_login = "user_login";

		public static final String device_add = "device_add";
		public static final String device_delete = "device_delete";
		public static final String device_modify = "device_modify";
		public static final String device_get = "device_get";
		public static final String device_get_all = "device_get_all";
		public static final String device_get_by_location = "device_get_by_location";
		public static final String device_offline_get_all = "device_offline_get_all";

		public static final String location_get_all = "location_get_all";
		public static final String location_add = "location_add";
		public static final String location_modify = "location_modify";
		public static final String location_delete = "location_delete";

		public static final String medialink_add = "medialink_add";
		public static final String medialink_get_all = "medialink_get_all";
		public static final String medialink_delete = "medialink_delete";

		public static final String password_modify = "password_modify";

		public static final String system_modify = "system_modify";
		public static final String system_get = "system_get";

		public static final String scene_get_all = "scene_get_all";
		public static final String scene_get = "scene_get";
		public static final String scene_add = "scene_add";
		public static final String scene_delete = "scene_delete";
		public static final String scene_apply = "scene_apply";

		public static final String icon_add = "icon_add";
		public static final String icon_modify = "icon_modify";
		public static final String icon_get = "icon_get";
		public static final String icon_get_all = "icon_get_all";

	}

	/**
	 * Numeric code for each request in MethodName. The numbering is not sequential (8 is skipped,
	 * and scene_add is 25 while scene_get_all is 27), so look values up here rather than computing
	 * them. Every value must stay unique and outside the NetState range 0 to 3 so that a switch
	 * over both, such as BaseHandler's, compiles.
	 */
	public class MethodInt {

		public static final int device_scan = 100;

		public static final int user_login = 5;
		public static final int user_add = 6;
		public static final int user_delete = 7;
		public static final int user_modify = 9;
		public static final int user_get_all = 10;

		public static final int location_add = 11;
		public static final int location_delete = 12;
		public static final int location_modify = 13;
		public static final int location_get_all = 14;

		public static final int device_add = 15;
		public static final int device_delete = 16;
		public static final int device_modify = 17;
		public static final int device_get_all = 18;
		public static final int device_get = 19;
		public static final int device_get_by_location = 102;
		public static final int device_offline_get_all = 101;

		public static final int medialink_add = 22;
		public static final int medialink_get_all = 20;
		public static final int medialink_delete = 21;

		public static final int password_modify = 23;

		public static final int system_modify = 24;
		public static final int system_get = 30;

		public static final int scene_get_all = 27;
		public static final int scene_get = 28;
		public static final int scene_add = 25;
		public static final int scene_delete = 26;
		public static final int scene_apply = 29;

		public static final int icon_get = 31;
		public static final int icon_get_all = 32;
		public static final int icon_add = 33;
		public static final int icon_modify = 34;

	}

	/**
	 * Resolved once, at class load, from the external storage root. It ends in a slash so a file
	 * name can be appended directly.
	 */
	public static final String imageFilePath = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/device_pic/";

}
