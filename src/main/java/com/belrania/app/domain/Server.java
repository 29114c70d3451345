/*
 * The gateway's own network settings, as the system requests read and write them.
 */
package com.belrania.app.domain;

import com.google.gson.Gson;

public class Server {
	private String ip;
	private String netmask;
	private String gateway;

	public Server() {
	}

	public Server(String ip, String netmask, String gateway) {
		this.ip = ip;
		this.netmask = netmask;
		this.gateway = gateway;
	}

	public String getIp() {
		return ip;
	}

	public String getNetmask() {
		return netmask;
	}

	public String getGateway() {
		return gateway;
	}

	/*****************请求消息——读取网络设置*******************/
	public String getServerGet() {
		// Only the action is sent, since no system is given.
		return request("system_get", null);
	}

	/*****************请求消息——修改网络设置*******************/
	public String getServerModify() {
		// The copy carries only ip, netmask and gateway, placed in the message's system field.
		return request("system_modify", new Server(ip, netmask, gateway));
	}

	private static String request(String action, Server system) {
		Result resultToJson = new Result();
		resultToJson.setMessage(new Message(action, null, null, null, null, null, system, null));
		// The trailing newline ends the request line; the gateway reads requests one line at a
		// time.
		return new Gson().toJson(resultToJson, Result.class) + "\n";
	}
}
