/*
 * One channel of a device; media links join a source channel to a destination channel by id.
 */
package com.belrania.app.domain;

import java.io.Serializable;

public class Channel implements Serializable {
	private String id;
	private String name;

	public Channel(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
