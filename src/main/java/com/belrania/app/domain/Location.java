/*
 * Pairs a location id with a name and builds newline-terminated JSON location requests. Each
 * request method copies the fields into a new Location, places a one-element list in the fourth
 * payload position of a Message, wraps it in a Result and serializes it with Gson. Location is
 * Serializable, which Device.deepClone needs in order to copy a device's location.
 */
package com.belrania.app.domain;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
* @Description 类描述:设备位置
* @param   
	id:位置ID
	name:位置名称
 */
public class Location implements Serializable{
	private String id;
	private String name;
	
	/**
	 * 1.
	 * 该构造函数描述：位置对象的构造，对位置和设备进行映射
	 *
	 * @param id  位置ID  
	 * @param name  位置名称
 	 */
	public Location(String id, String name) {
		super();
		this.id = id;
		this.name = name;
	}
	
	/**
	 * 2.
	 * 该构造函数描述：位置对象的构造，只包含位置ID
	 *
	 * @param id  位置ID  
 	 */
	public Location(String id) {
		// Leaves name null, and Gson omits null fields by default, so an object built this way
		// serializes with its id only.
		super();
		this.id = id;

	}
	
	
	
	
	public Location() {
		super();
	}



	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		// Device.toString embeds this text for the device's location.
		return "Location [id=" + id + ", name=" + name + "]";
	}




	/*****************请求消息——添加位置*******************/
	public String getLocationAdd() {
		Location newLoc = new Location(id,name);
		List<Location> newLocList = new ArrayList<Location>();
		newLocList.add(newLoc);
		Result resultToJson = new Result();
		
		// The location list sits in the fourth payload position, one after the slot that device
		// requests use.
		Message responseMessage = new Message("location_add", null, null, newLocList, null, null, null,null);	
		resultToJson.setMessage(responseMessage);
		Gson gson = new Gson();
		return gson.toJson(resultToJson, Result.class) + "\n";

	}	
	
	

	/*****************请求消息——删除位置*******************/
	public String getLocationDelete() {
		Location newLoc = new Location(id,name);
		List<Location> newLocList = new ArrayList<Location>();
		newLocList.add(newLoc);
		Result resultToJson = new Result();
		
		Message responseMessage = new Message("location_delete", null, null, newLocList, null, null, null,null);	
		resultToJson.setMessage(responseMessage);
		Gson gson = new Gson();
		return gson.toJson(resultToJson, Result.class) + "\n";

	}	
	
	
	/*****************请求消息——更新位置********************/
	
	public String getLocationUpdate()
	{
		Location newLoc = new Location(id, name);
		List<Location> newLocList = new ArrayList<Location>();
		newLocList.add(newLoc);
		Result resultToJson = new Result();
		
		// The update request goes out under the action name location_modify.
		Message responseMessage = new Message("location_modify", null, null, newLocList, null, null, null,null);
		resultToJson.setMessage(responseMessage);
		Gson gson = new Gson();
		return gson.toJson(resultToJson, Result.class) + "\n";
		
	}
	/**************************请求消息—列出位置******************/

	 public String getFindLocation()
	 { 
		Location newLoc = new Location(id,name);
		List<Location> newLocList = new ArrayList<Location>();
		newLocList.add(newLoc);
		 
		Result resultToJson = new Result();
		// The list-all request leaves every payload position null.
		Message responseMessage = new Message("location_get_all", null, null, null, null, null, null,null);
		resultToJson.setMessage(responseMessage);
		Gson gson = new Gson();
		return gson.toJson(resultToJson, Result.class) + "\n";
	 }	

	/**************************请求消息—列出某位置的所有设备******************/
	public String getDeviceByLocation()
	{
		// Built from id alone, so the request carries only the location id and no name.
		Location newLoc = new Location(id);	
		List<Location> newLocList = new ArrayList<Location>();
		newLocList.add(newLoc);
		
		Result resultToJson = new Result();
		Message responseMessage = new Message("device_get_by_location", null, null, newLocList, null, null, null,null);
		resultToJson.setMessage(responseMessage);
		Gson gson = new Gson();
		return gson.toJson(resultToJson, Result.class) + "\n";
		
	}
	
	
}
