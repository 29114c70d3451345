/*
 * A device's network settings. The port is kept as text, as the forms enter it.
 */
package com.belrania.app.domain;

import java.io.Serializable;

public class Net implements Serializable {
	private String ip;
	private String port;
	private String netmask;
	private String gateway;

	public Net(String ip, String port, String netmask, String gateway) {
		this.ip = ip;
		this.port = port;
		this.netmask = netmask;
		this.gateway = gateway;
	}

	public String getIp() {
		return ip;
	}

	public String getPort() {
		return port;
	}

	public String getNetmask() {
		return netmask;
	}

	public String getGateway() {
		return gateway;
	}
}
