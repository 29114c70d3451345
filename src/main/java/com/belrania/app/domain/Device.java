/*
 * Holds one device's attributes plus link-related fields and turns them into newline-terminated
 * JSON requests. Each request method copies fields into a fresh Device through one of the three
 * constructors, wraps it in a one-element list inside a Message carried by a Result, and
 * serializes the Result with Gson. The constructor chosen decides which fields go out; for
 * example, status is sent only by the modify request. getDeviceById matches by id against a list,
 * and deepClone copies the whole object graph through Java serialization, which
 * MediaLink.getSrcDevice relies on.
 */
package com.belrania.app.domain;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
* @Description 类描述:设备实体
* @param   
	id:设备Id
	name:设备名称
	type:设备类型;
	mac:设备MAC地址
	location:该设备所在的位置
	net:联网类型、无线或者有线
	channels:设备连接的通道，通道和设备是一对多
	linkStatus:连接状态
	linkNumb:连接编号
	linkId:连接Id
	deleteMode:设备删除时的模式，删除设备同时删除连接delete_with_link，或者同时删除场景delete_with_scene
	srcDevice:连接的源设备
	destDevice:连接的目的设备
 */
public class Device implements Serializable {

	
	//设备删除类型——删除时同时删除链接
	public static String DELET_WITH_LINK = "delete_with_link";
	//设备删除类型——删除时同时删除场景
	public static String DELET_WITH_SCENE = "delete_with_scene";
	
	/*
	 * 设备属性
	 * */
	private String id;
	/**
	 * name is public, unlike the other fields, so it can be written directly as well as through
	 * setName.
	 */
	public String name;
	private String type;
	private String mac;
	/**
	 * Location, Net and Channel objects are reached by deepClone, so each must be serializable for
	 * a copy to succeed.
	 */
	private Location location;
	private Net net;
	private List<Channel> channels;
	private String linkStatus;
	/**
	 * Primitive, so it defaults to 0 rather than null and is always present in Gson output.
	 */
	private int linkNumb;
	private String linkId;
	/**
	 * Expected to hold DELET_WITH_LINK or DELET_WITH_SCENE; only the delete and modify requests
	 * copy it.
	 */
	private String deleteMode;
	/**
	 * Only the third constructor and setStatus fill it, so getDeviceModify is the only request
	 * that carries it.
	 */
	private String status;
	
	/*
	 * 系综链接属性
	 * */
	private Device srcDevice;
	/**
	 * srcDevice and destDevice nest whole Device objects, so toString, Gson and deepClone all
	 * follow them recursively.
	 */
	private Device destDevice;
	

	/**
	 * 1.
	 * 该构造函数描述：构造设备————添加设备
	 *
	 * @param id设备唯一ID
	 * @param name设备名
	 * @param type设备类型 
	 * @param mac设备MAC地址
	 * @param location  所处位置
	 * @param net 联网类型
	 * @param channels通道集合
 	 */
	public Device(String id, String name, String type, String mac, Location location, Net net, 
			List<Channel> channels) {
		// Leaves deleteMode, status and the link fields null, and Gson omits null fields by
		// default, so requests built from this constructor do not send them.
		super();
		this.id = id;
		this.name = name;
		this.type = type;
		this.mac = mac;
		this.location = location;
		this.net = net;
		this.channels = channels;
	}
	
	/**
	 * 2.
	 * 该构造函数描述：构造设备————删除设备
	 *
	 * @param id设备唯一ID
	 * @param name设备名
	 * @param type设备类型 
	 * @param mac设备MAC地址
	 * @param location  所处位置
	 * @param net 联网类型
	 * @param channels通道集合
	 * @param deleteMode 设备删除的级联方式
	 */
	public Device(String id, String name, String type, String mac, Location location, Net net, 
			List<Channel> channels, String deleteMode) {
		super();
		this.id = id;
		this.name = name;
		this.type = type;
		this.mac = mac;
		this.location = location;
		this.net = net;
		this.channels = channels;
		this.deleteMode = deleteMode;
	}
	
	/**
	 * 3.
	 * 该构造函数描述：构造设备————修改设备(用于修改设备在线状态)
	 *
	 * @param id设备唯一ID
	 * @param name设备名
	 * @param type设备类型 
	 * @param mac设备MAC地址
	 * @param location 所处位置
	 * @param net 联网类型
	 * @param channels通道集合
	 * @param deleteMode 设备删除的级联方式
	 * @param status 设备在线状态
	 */
	public Device(String id, String name, String type, String mac, Location location, Net net, 
			List<Channel> channels, String deleteMode, String status) {
		super();
		this.id = id;
		this.name = name;
		this.type = type;
		this.mac = mac;
		this.location = location;
		this.net = net;
		this.channels = channels;
		this.deleteMode = deleteMode;
		this.status = status;
	}
	
	public Device(){
		
	}
	
	/**
	 * 
	 * Get：
	 * 在设备集合中查找与本设备Id相同的设备
	 * @param list :设备集合
	 * @return 找到的设备，未找到返回null
	 */
	
	public Device getDeviceById(List<Device> list)
	{
		Device tmpDev = null;
		String tmpId = null;
		
		// A null list or a null own id returns null at once instead of comparing.
		if(list == null || id == null)
		{
			return null;
		}
		// Scans in list order and returns the first hit. For example, with own id "d2" and list
		// [d1, null, d2], the null is skipped and the third element is returned.
		for(int i = 0; i < list.size(); i++)
		{
			tmpDev = list.get(i);
			if(tmpDev == null)
				continue;
			
			tmpId = tmpDev.getId();
			
			// Calling equals on the non-null own id means an element with a null id never matches
			// and does not throw.
			if(id.equals(tmpId))
			{
				return tmpDev;
			}
		}
			
		return null;
	}
	
	/*****************请求消息——设备发现*******************/
	public String getDeviceScan() {
		Result resultToJson = new Result();
		
		// The scan request carries no device, so every payload position of the Message is null and
		// only the action name is meaningful.
		Message responseMessage = new Message("device_scan", null, null, null, null, null, null,null);	
		resultToJson.setMessage(responseMessage);
		Gson gson = new Gson();
		// The trailing newline ends each request, so every serialized request occupies exactly one
		// line of text; all request methods here do the same.
		return gson.toJson(resultToJson, Result.class) + "\n";

	}

	/*****************请求信息——设备添加********************/
	public String getDeviceAdd() {
		// The copy comes from the add constructor, so deleteMode, status and link fields set on
		// this object are not sent.
		Device newDevice = new Device(id,name,type,mac,location,net,channels);
		List<Device> newDeviceList = new ArrayList<Device>();
		newDeviceList.add(newDevice);
		Result resultToJson = new Result();
		
		Message responseMessage = new Message("device_add", null, newDeviceList, null, null, null, null,null);	
		resultToJson.setMessage(responseMessage);
		Gson gson = new Gson();
		return gson.toJson(resultToJson, Result.class) + "\n";

	}
	
	/****************请求消息——设备删除********************/
	public String getDeviceDelete() {
		// The delete copy adds deleteMode, one of the DELET_WITH_ constants, on top of the add
		// fields.
		Device newDevice = new Device(id,name,type,mac,location,net,channels,deleteMode);
		List<Device> newDeviceList = new ArrayList<Device>();
		newDeviceList.add(newDevice);
		Result resultToJson = new Result();
		
		Message responseMessage = new Message("device_delete", null, newDeviceList, null, null, null, null,null);	
		resultToJson.setMessage(responseMessage);
		Gson gson = new Gson();
		return gson.toJson(resultToJson, Result.class) + "\n";
	}
		
	/******************请求消息——修改设备************************/
	public String getDeviceModify() {
		
		// Built with all nine constructor arguments, this is the only request that sends status.
		Device newDevice = new Device(id,name,type,mac,location,net,channels,deleteMode,status);
		List<Device> newDeviceList = new ArrayList<Device>();
		newDeviceList.add(newDevice);
		Result resultToJson = new Result();
		
		Message responseMessage = new Message("device_modify", null, newDeviceList, null, null, null, null,null);	
		resultToJson.setMessage(responseMessage);
		Gson gson = new Gson();
		return gson.toJson(resultToJson, Result.class) + "\n";
	}
	/**************************请求消息——列出全部设备****************************/
	public String getDeviceAll() {
		Result resultToJson = new Result();
		
		// Like the scan request, this message has every payload position null, so the receiver
		// gets only the action name.
		Message responseMessage = new Message("device_get_all", null, null, null, null, null, null,null);	
		resultToJson.setMessage(responseMessage);
		Gson gson = new Gson();
		return gson.toJson(resultToJson, Result.class) + "\n";

	}
	/**************************请求消息——列出所有离线设备****************************/
	public String getDeviceOffLineAll() {
		Result resultToJson = new Result();	
		
		Message responseMessage = new Message("device_offline_get_all", null, null, null, null, null, null,null);	
		resultToJson.setMessage(responseMessage);
		Gson gson = new Gson();
		return gson.toJson(resultToJson, Result.class) + "\n";
	}		
	/**************************请求消息——列出某位置的全部设备****************************/
	public String getDeviceByLocationId() {
		Device newDevice = new Device(id,name,type,mac,location,net,channels);
		List<Device> newDeviceList = new ArrayList<Device>();
		newDeviceList.add(newDevice);
		Result resultToJson = new Result();
		
		// The device copy goes in the third payload position, the same slot used by the add,
		// delete and modify requests, and includes its location.
		Message responseMessage = new Message("device_get", null, newDeviceList, null, null, null, null,null);	
		resultToJson.setMessage(responseMessage);
		Gson gson = new Gson();
		return gson.toJson(resultToJson, Result.class) + "\n";
	}
	
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDeleteMode() {
		return deleteMode;
	}


	public void setDeleteMode(String deleteMode) {
		this.deleteMode = deleteMode;
	}


	public Device getSrcDevice() {
		return srcDevice;
	}


	public void setSrcDevice(Device srcDevice) {
		this.srcDevice = srcDevice;
	}


	public Device getDestDevice() {
		return destDevice;
	}


	public void setDestDevice(Device destDevice) {
		this.destDevice = destDevice;
	}

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public String getLinkStatus() {
		return linkStatus;
	}


	public void setLinkStatus(String linkStatus) {
		this.linkStatus = linkStatus;
	}

	public int getLinkNumb() {
		return linkNumb;
	}


	public void setLinkNumb(int linkNumb) {
		this.linkNumb = linkNumb;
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


	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}


	public String getMac() {
		return mac;
	}


	public void setMac(String mac) {
		this.mac = mac;
	}


	public Location getLocation() {
		return location;
	}


	public void setLocation(Location location) {
		this.location = location;
	}


	public Net getNet() {
		return net;
	}


	public void setNet(Net net) {
		this.net = net;
	}


	public List<Channel> getChannels() {
		return channels;
	}


	public void setChannels(List<Channel> channels) {
		this.channels = channels;
	}


	/**
	 * Writes this device with ObjectOutputStream into a byte array and reads it back, so the
	 * nested Location, Net, channel list and linked devices are new objects as well. If any
	 * reachable object cannot be serialized or reading fails, the stack trace is printed and null
	 * is returned, so callers must handle a null result.
	 */
	public Object deepClone() {
        Object o = null;
        try {
            // Write the object out to a byte array
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(this);
            // Retrieve an input stream from the byte array and read
            // a copy of the object back in.
            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);
            o = oi.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

	@Override
	public String toString() {
		// Nested source and destination devices are printed in full through their own toString.
		return "Device [id=" + id + ", name=" + name + ", type=" + type + ", mac=" + mac + ", location=" + location + ", net=" + net + ", channels=" + channels
				+ ", linkStatus=" + linkStatus + ", linkNumb=" + linkNumb + ", linkId=" + linkId+ ", srcDevice=" + srcDevice
				+ ", destDevice=" + destDevice + ", deleteMode="+deleteMode+", status="+status+"" + "]";
	}
	
	
	
	
	
}
