/*
 * The body of a request or reply. Gson uses the field names as the JSON names, and leaves null
 * fields out, so a request carries its action and the one payload that is set. A reply echoes the
 * action and adds a status and the lists the screens read.
 */
package com.belrania.app.domain;

import java.util.List;

public class Message {
	private String action;
	private List<User> users;
	private List<Device> devices;
	private List<Location> locations;
	private List<MediaLink> medialinks;
	private User user;
	private Server system;
	private String status;
	private List<Scene> scenes;
	private List<Image> icons;
	private List<Device> offLineDevices;
	private List<Device> locationDevices;

	public Message() {
	}

	public Message(String action, List<User> users, List<Device> devices,
			List<Location> locations, List<MediaLink> medialinks, User user,
			Server system, String status) {
		this.action = action;
		this.users = users;
		this.devices = devices;
		this.locations = locations;
		this.medialinks = medialinks;
		this.user = user;
		this.system = system;
		this.status = status;
	}

	public Message(String action, List<User> users, List<Device> devices,
			List<Location> locations, List<MediaLink> medialinks, User user,
			Server system, String status, List<Scene> scenes) {
		this(action, users, devices, locations, medialinks, user, system, status);
		this.scenes = scenes;
	}

	public Message(String action, List<Image> icons) {
		this.action = action;
		this.icons = icons;
	}

	public String getAction() {
		return action;
	}

	public String getStatus() {
		return status;
	}

	public List<User> getUsers() {
		return users;
	}

	public User getUser() {
		return user;
	}

	public List<Device> getDevices() {
		return devices;
	}

	public void setDevices(List<Device> devices) {
		this.devices = devices;
	}

	public List<Device> getOffLineDevices() {
		return offLineDevices;
	}

	public void setOffLineDevices(List<Device> offLineDevices) {
		this.offLineDevices = offLineDevices;
	}

	public List<Device> getLocationDevices() {
		return locationDevices;
	}

	public void setLocationDevices(List<Device> locationDevices) {
		this.locationDevices = locationDevices;
	}

	public List<Location> getLocations() {
		return locations;
	}

	public void setLocations(List<Location> locations) {
		this.locations = locations;
	}

	public List<MediaLink> getMedialinks() {
		return medialinks;
	}

	public List<Scene> getScenes() {
		return scenes;
	}

	public void setScenes(List<Scene> scenes) {
		this.scenes = scenes;
	}

	public Server getSystem() {
		return system;
	}

	public List<Image> getIcons() {
		return icons;
	}
}
