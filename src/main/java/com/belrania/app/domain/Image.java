/*
 * Holds an icon's id, content and time and builds newline-terminated JSON icon requests. Each
 * method puts a list of images, or null, into a two-argument Message, wraps it in a Result and
 * serializes it with Gson. Unlike the other domain types here, Image does not implement
 * Serializable.
 */
package com.belrania.app.domain;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
* @Description 类描述:
* @param id:Icon的Id
* @param content:Icon内容
* @param time:Icon时间
 */
public class Image {
  /*************Image属性**************/	
  private String id;
  private String content;
  private String time;

  
  public Image() {
		super();
	}

	public Image(String id) {
		super();
		this.id = id;
	}

	public Image(String id, String content) {
	super();
	this.id = id;
	this.content = content;
}
	
	public Image(String id, String content, String time) {
	super();
	this.id = id;
	this.content = content;
	this.time = time;
}

	public String getId() {
	return id;
}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
	return content;
}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

   /*****************请求消息——获取图片***************************/ 
   public String getIcon()
   {
    Result resultToJson = new Result();
    // The copy keeps id and content but not time, so this request never carries the time field.
    Image image = new Image(this.id, this.content);
    List<Image> icons = new ArrayList<Image>();
		icons.add(image);
    
    Message responseMessage = new Message("icon_get",icons);
    resultToJson.setMessage(responseMessage);
    
    Gson gson = new Gson();
    return gson.toJson(resultToJson,Result.class) + "\n";
	   
   }
	   
   /**
    * Sends the caller's list unchanged under the same icon_get action as getIcon, so several icons
    * go in one request. An empty or null list is passed through as given.
    */
   public String getIcons(List<Image> icons)
		{
		    Result resultToJson = new Result();    
		    
		    Message responseMessage = new Message("icon_get",icons);
		    resultToJson.setMessage(responseMessage);
		    
		    Gson gson = new Gson();
		    return gson.toJson(resultToJson,Result.class) + "\n";
			   
		}



   /**********************请求消息——获取所有图片********************/
   public String getIconAll()
   {
	   Result resultToJson = new Result();
	   
	   // With a null payload, only the action name is sent.
	   Message responseMessage = new Message("icon_get_all",null);
	   resultToJson.setMessage(responseMessage);
	   
	   Gson gson = new Gson();
	   return gson.toJson(resultToJson,Result.class) + "\n";
   }
   
   /************请求消息——添加图片****************/
   public String getIconAdd()
   {
	   Result resultToJson = new Result();
	   
	   // The add request carries this icon whole: id, content and time.
	   List<Image> icons = new ArrayList<Image>();
	   icons.add(new Image(this.id, this.content, this.time));
	   Message responseMessage = new Message("icon_add",icons);
	   resultToJson.setMessage(responseMessage);
	   
	   Gson gson = new Gson();
	   return gson.toJson(resultToJson,Result.class) + "\n";
   }
   /*****************请求消息——更新某个图片***************************/ 
    public String getIconModify()
   {
	    Result resultToJson = new Result();
	    // As in getIcon, the modify request sends id and content and leaves out time.
	    Image image = new Image(this.id, this.content);
	    List<Image> icons = new ArrayList<Image>();
		icons.add(image);
	    
	    Message responseMessage = new Message("icon_modify",icons);
	    resultToJson.setMessage(responseMessage);
	   
	    Gson gson = new Gson();
	    return gson.toJson(resultToJson,Result.class) + "\n";
   }
}
