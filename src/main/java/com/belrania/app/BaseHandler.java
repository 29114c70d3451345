/*
 * Reacts to network and server-reply messages posted to the UI thread, where each
 * android.os.Message carries a Result in obj and a code in what. handleMessage first reads the
 * reply's status string. On a connection failure, a dropped connection or a timeout, it shows a
 * notice and sends the app back to login through MyAppLication.BackToLogin. For user_modify and
 * user_delete replies that succeeded, it compares the affected user with the signed-in one and
 * forces a new login when they match.
 */
package com.belrania.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.belrania.app.Constant.MethodInt;
import com.belrania.app.Constant.NetState;
import com.belrania.app.domain.Message;
import com.belrania.app.domain.Result;
import com.belrania.app.domain.User;
import com.belrania.app.utils.ParseUtil;
import com.belrania.app.utils.UIUtils;

public class BaseHandler extends Handler {

	/**
	 * These are fields, so when a message has a null obj, or a Result without a Message, message
	 * and status still hold the values from the previous message.
	 */
	private Result result;
	private String status;
	Context context;
	private Message message;

	public BaseHandler(Context context) {
		this.context = context;
	}

	@SuppressLint("ShowToast")
	@Override
	public void handleMessage(android.os.Message msg) {
		result = (Result) msg.obj;
		if (result != null) {
			message = result.getMessage();
		}
		if (message != null) {
			status = message.getStatus();
		}
		// The case labels mix NetState codes (0 to 3) with MethodInt codes (5 and up), so they
		// must stay distinct or this switch will not compile.
		switch (msg.what) {
		case NetState.connectFailed: // 连接服务器失败
			Toast.makeText(context,
					context.getResources().getString(R.string.Connectionfailed),
					2000).show();
			MyAppLication.getInstance().BackToLogin();
			break;
		case NetState.connectOff: // 服务是断开
			UIUtils.toast(context,
					context.getResources().getString(R.string.Tsomewhereelse));
			MyAppLication.getInstance().BackToLogin();
			break;
		case NetState.connectTimeout: // 连接超时
			Toast.makeText(context,
					context.getResources().getString(R.string.Connectionfailed),
					2000).show();
			MyAppLication.getInstance().BackToLogin();
			break;
		case MethodInt.user_modify:
			if ("Success".equals(status)) {
				// The user from ParseUtil.tResult is compared by id with the user from
				// ParseUtil.result, which MainActivity shows as signed in. Equal ids, for example
				// "7" and "7", mean the current account was changed, so the session ends.
				User tuser = ParseUtil.tResult.getMessage().getUser();
				User user = ParseUtil.result.getMessage().getUser();
				String id = user.getId();
				if (tuser != null) {
					String tid = tuser.getId();
					if (id.equals(tid)) {
						Toast.makeText(context,
								context.getResources().getString(
										R.string.amendedbytheadministrator),
								Toast.LENGTH_SHORT).show();
						MyAppLication.getInstance().BackToLogin();
					}
				}
			}
			break;
		// Same check as user_modify, with the deletion notice instead.
		case MethodInt.user_delete:
			if ("Success".equals(status)) {
				User tuser = ParseUtil.tResult.getMessage().getUser();
				User user = ParseUtil.result.getMessage().getUser();
				String id = user.getId();
				if (tuser != null) {
					String tid = tuser.getId();
					if (id.equals(tid)) {
						Toast.makeText(context,
								context.getResources().getString(
										R.string.administratortodelete),
								Toast.LENGTH_SHORT).show();
						MyAppLication.getInstance().BackToLogin();
					}
				}
			}
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}

}
