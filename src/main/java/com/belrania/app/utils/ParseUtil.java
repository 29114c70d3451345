/*
 * Keeps what the gateway has said. tResult is the latest reply, whole. result gathers the session:
 * a successful user_login starts it (the signed-in user, locations, devices, scenes), and later list
 * replies replace their part of it, so screens can read lists they never asked for. Replies to add,
 * modify, delete and single-item requests change only tResult.
 */
package com.belrania.app.utils;

import com.belrania.app.Constant.MethodName;
import com.belrania.app.domain.Message;
import com.belrania.app.domain.Result;
import com.google.gson.Gson;

public class ParseUtil {

	public static Result result = new Result();
	public static Result tResult;

	static {
		result.setMessage(new Message());
	}

	/**
	 * Parses one reply line, merges it into result and returns it; it runs on the main thread,
	 * right before the reply is handed to a screen.
	 */
	public static Result parse(String line) {
		tResult = new Gson().fromJson(line, Result.class);
		Message reply = tResult.getMessage();
		Message session = result.getMessage();
		String action = reply.getAction();
		if (action == null || !"Success".equals(reply.getStatus())) {
			return tResult;
		}
		if (action.equals(MethodName.user_login)) {
			result = tResult;
		} else if (action.equals(MethodName.device_offline_get_all)) {
			session.setOffLineDevices(reply.getOffLineDevices());
		} else if (action.equals(MethodName.device_get_by_location)) {
			// This reply carries one location's devices in its devices list.
			session.setLocationDevices(reply.getDevices());
		} else if (action.equals(MethodName.scene_get_all)) {
			session.setScenes(reply.getScenes());
		} else if (action.equals(MethodName.device_get_all)
				|| action.equals(MethodName.user_get_all)
				|| action.equals(MethodName.location_get_all)) {
			if (action.equals(MethodName.device_get_all)) {
				session.setDevices(reply.getDevices());
			}
			if (reply.getLocations() != null) {
				session.setLocations(reply.getLocations());
			}
		}
		return tResult;
	}
}
