/*
 * A gateway account: id, name, password, group (admins, operators or views) and the locations it
 * may control. It builds the newline-terminated JSON user requests; each sends a copy of the user
 * in a one-element list in the second payload position of a Message. User is Serializable because
 * UserActivity hands it to UserEditActivity in an Intent.
 */
package com.belrania.app.domain;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class User implements Serializable {
	private String id;
	private String name;
	private String password;
	private String group;
	private List<Location> locations;
	private String icon;

	public User() {
	}

	/**
	 * The sign-in form: name and password only.
	 */
	public User(String name, String password) {
		this.name = name;
		this.password = password;
	}

	public User(String id, String name, String password, String group,
			List<Location> locations, String icon) {
		this.id = id;
		this.name = name;
		this.password = password;
		this.group = group;
		this.locations = locations;
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public String getGroup() {
		return group;
	}

	public List<Location> getLocations() {
		return locations;
	}

	/*****************请求消息——登录*******************/
	public String getLogin() {
		return request("user_login", new User(name, password));
	}

	/*****************请求消息——列出所有用户*******************/
	public String getUserAll() {
		return request("user_get_all", null);
	}

	/*****************请求消息——添加用户*******************/
	public String getUserAdd() {
		return request("user_add", new User(id, name, password, group, locations, icon));
	}

	/*****************请求消息——修改用户*******************/
	public String getUserModify() {
		return request("user_modify", new User(id, name, password, group, locations, icon));
	}

	/*****************请求消息——删除用户*******************/
	public String getUserDelete() {
		return request("user_delete", new User(id, name, null, null, null, null));
	}

	/**
	 * With a null user the list is left out, so only the action name is sent.
	 */
	private static String request(String action, User user) {
		List<User> users = null;
		if (user != null) {
			users = new ArrayList<User>();
			users.add(user);
		}
		Result resultToJson = new Result();
		resultToJson.setMessage(new Message(action, users, null, null, null, null, null, null));
		return new Gson().toJson(resultToJson, Result.class) + "\n";
	}
}
