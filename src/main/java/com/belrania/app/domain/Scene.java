/*
 * Groups a set of media links under a scene id and name and builds newline-terminated JSON scene
 * requests. Each request method puts a list of scenes in the ninth payload position of a Message,
 * using a nine-argument constructor rather than the eight-argument one used by device, location
 * and link requests. The Message is wrapped in a Result and serialized with Gson. Single-scene
 * requests send a copy built from id and name only, so they never carry the scene's links.
 */
package com.belrania.app.domain;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
* @Description 类描述:场景的实体,由id、name、List<MediaLink>组成
* @param   
	id:场景Id
	name:场景名称
	mediaLinks:内部链接
 */
public class Scene implements Serializable{
	private String id;
	private String name;
	/**
	 * Gson uses field names by default, so this field appears in JSON as medialinks, not as
	 * mediaLinks as the accessors are named.
	 */
	private List<MediaLink> medialinks;
	


	public Scene()
	{
		super();
	}
	/**
	 * 1.
	 * 该构造函数描述：场景对象的构造
	 *
	 * @param id  场景id  
	 * @param name  场景名称
 	 */
	public Scene(String id, String name) {
		super();
		this.id = id;
		this.name = name;
	}
	
	/**
	 * 2.
	 * 该构造函数描述：场景对象的构造
	 *
	 * @param id   场景id  
	 * @param name  场景名称
	 * @param mediaLinks  内部链接
 	 */	
	public Scene(String id, String name, List<MediaLink> mediaLinks) {
		super();
		this.id = id;
		this.name = name;
		this.medialinks = mediaLinks;
	}


	



	/*****************请求消息——添加场景*******************/
	public String getSceneAdd() {
		// The add copy drops medialinks, so the request creates a scene with id and name only.
		Scene copy = new Scene(id,name);
		List<Scene> scenes = new ArrayList<Scene>();
		scenes.add(copy);
		Result resultToJson = new Result();
		
		Message responseMessage = new Message("scene_add", null, null, null, null, null, null, null,scenes);	
		resultToJson.setMessage(responseMessage);
		Gson gson = new Gson();
		return gson.toJson(resultToJson, Result.class) + "\n";

	}
	/*****************请求消息——应用场景*******************/
	public String getSceneApply()
	{
		// The apply request names the scene by id and name; its links are not included.
		Scene copy = new Scene(id,name);
		List<Scene> scenes = new ArrayList<Scene>();
		scenes.add(copy);
		Result resultToJson = new Result();
		
		Message responseMessage = new Message("scene_apply", null, null, null, null, null, null, null,scenes); 
		resultToJson.setMessage(responseMessage);
		Gson gson = new Gson();
		return gson.toJson(resultToJson,Result.class) + "\n";
	}

	/*****************请求消息——删除场景*******************/
	public String getSceneDelete()
	{
		Scene copy = new Scene(id,name);
	    List<Scene> scenes = new ArrayList<Scene>();
	    scenes.add(copy);
	    Result resultToJson  = new Result();
	    Message responseMessage = new Message("scene_delete", null, null, null, null, null, null, null,scenes);
	    resultToJson.setMessage(responseMessage);
	    Gson gson = new Gson();
	    
	    return gson.toJson(resultToJson,Result.class) + "\n";
	}
	
	
	/*****************请求消息——有多个场景要删除*******************/
	
	public static String getScenesDelete(List<Scene> scenes)
	{
	    // Static and takes the caller's list as is, so several scenes go out in one scene_delete
	    // request. Unlike the single delete, each scene is sent with whatever links it holds.
	    Result resultToJson  = new Result();
	    Message responseMessage = new Message("scene_delete", null, null, null, null, null, null, null,scenes);
	    resultToJson.setMessage(responseMessage);
	    Gson gson = new Gson();
	    
	    return gson.toJson(resultToJson,Result.class) + "\n";
	}


	/*************************请求消息——列出所有场景********************************/
	public String getFindSceneAll()
	{
		Result resultToJson = new Result();
		// Every payload position is null, so only the action name is sent.
		Message responseMessage = new Message("scene_get_all", null, null, null, null, null, null,null, null); 
		resultToJson.setMessage(responseMessage);
		Gson gson = new Gson();
		return gson.toJson(resultToJson,Result.class) + "\n";

	}

	/*************************请求消息——列出某个场景********************************/
	public String getFindSceneById()
	{
		// Requests one scene; as in the other single-scene requests, the copy carries id and name
		// only.
		Scene copy = new Scene(id,name);
		List<Scene> scenes = new ArrayList<Scene>();
		scenes.add(copy);
		Result resultToJson = new Result();
		Message responseMessage = new Message("scene_get", null, null, null, null, null, null, null,scenes); 
		resultToJson.setMessage(responseMessage);
		Gson gson = new Gson();
		return gson.toJson(resultToJson,Result.class) + "\n";
	}




	
	

	public List<MediaLink> getMediaLinks() {
		return medialinks;
	}

	public void setMediaLinks(List<MediaLink> mediaLinks) {
		this.medialinks = mediaLinks;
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
		// The links are printed through MediaLink.toString, one entry per link.
		return "Scene [id=" + id + ", name=" + name + ", mediaLinks=" + medialinks + "]";
	}
	
	
}
