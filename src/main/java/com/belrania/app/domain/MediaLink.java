/*
 * Holds one connection from a source device channel to a destination device channel, identified by
 * its own id, and is the row type MediaLinkDao reads from the mediaLink table. Its request methods
 * place lists of links in the fifth payload position of a Message, wrap it in a Result and
 * serialize it with Gson into newline-terminated JSON. getSrcDevice resolves srcchanid against a
 * device list and returns a cloned device trimmed to that one channel.
 */
package com.belrania.app.domain;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
* @Description 类描述: mediaLink的实体 ,本地维护内部设备connection
* @param   
    id:connection唯一标识,srcdevid:连接到的源设备id,destdevid:连接的目的设备id,srcchanid:连接到源设备通道id,destchanid:连接到的目的设备通道id
 */

public class MediaLink implements Serializable
{
    
    /**
     * Matches the primary key column of the mediaLink table.
     */
    private String id;
    private String srcdevid;
    private String destdevid;
    private String srcchanid;
    private String destchanid;
    
    
    /**
     * 该构造函数描述：内部连接的构造
     * 
     * @param id MediaLink唯一ID
     * @param srcdevid 连接到的源设备id
     * @param destdevid 连接的目的设备id
     * @param srcchanid 连接到源设备通道id
     * @param destchanid 连接到的目的设备通道id
     * 
     */
    public MediaLink(String id, String srcdevid, String destdevid, String srcchanid, String destchanid)
    {
        super();
        this.id = id;
        this.srcdevid = srcdevid;
        this.destdevid = destdevid;
        this.srcchanid = srcchanid;
        this.destchanid = destchanid;
        
    }
    
    
    /**
     * MediaLinkDao.findAll uses this form and then fills every field through the setters.
     */
    public MediaLink()
    {
        super();
    }
   
    
    

    
   
    public String getId()
    {
        return id;
    }
    public void setId(String id)
    {
        this.id = id;
    }
    public String getSrcdevid()
    {
        return srcdevid;
    }
    public void setSrcdevid(String srcdevid)
    {
        this.srcdevid = srcdevid;
    }
    public String getDestdevid()
    {
        return destdevid;
    }
    public void setDestdevid(String destdevid)
    {
        this.destdevid = destdevid;
    }
    public String getSrcchanid()
    {
        return srcchanid;
    }
    public void setSrcchanid(String srcchanid)
    {
        this.srcchanid = srcchanid;
    }
    public String getDestchanid()
    {
        return destchanid;
    }
    public void setDestchanid(String destchanid)
    {
        this.destchanid = destchanid;
    }
    @Override
    public String toString()
    {
        return "Link [id=" + id + ", srcdevid=" + srcdevid + ", destdevid=" + destdevid
                + ", srcchanid=" + srcchanid + ", destchanid=" + destchanid + "]";
    }
    

    /*****************请求消息——列出所有的内部连接***************************/
    public String getMediaLinkAll()
	{
    	Result resultToJson = new Result();

		//发送到服务器端的请求消息
    	Message responseMessage = new Message("medialink_get_all", null, null, null, null, null, null,null);	
		// With every payload position null, only the action name is sent.
		resultToJson.setMessage(responseMessage);
		Gson gson = new Gson();
		return gson.toJson(resultToJson, Result.class) + "\n";
	}
    
    
    /*****************请求消息——删除某个内部链接*******************/
    public String getLinkDelete() {
    	// Only the id is copied, so the delete request names the link and leaves its device and
    	// channel ids null, which Gson omits.
    	MediaLink link = new MediaLink();
    	link.setId(id);
    	List<MediaLink> medialinks = new ArrayList<MediaLink>();
    	medialinks.add(link);
    	
    	Result resultToJson = new Result();
    	
    	Message responseMessage = new Message("medialink_delete", null, null, null, medialinks, null, null,null); 
    	resultToJson.setMessage(responseMessage);
		Gson gson = new Gson();
		return gson.toJson(resultToJson, Result.class) + "\n";
		
	}
    /****************请求消息——添加内部连接************************/
    public  String getMediaLinkAdd() 
	{
    	Result resultToJson = new Result();
		 
    	List<MediaLink> medialinks = new ArrayList<MediaLink>();
    	// A fresh copy holding all five fields is sent as a one-element list.
    	medialinks.add(new MediaLink(this.id,this.srcdevid,this.destdevid,this.srcchanid,this.destchanid));
    	
    	//发送到服务器端的请求消息
    	Message responseMessage = new Message("medialink_add", null, null, null, medialinks, null, null,null);	
		resultToJson.setMessage(responseMessage);
		Gson gson = new Gson();
		return gson.toJson(resultToJson, Result.class) + "\n";
	}
    /**
     * Batch form: the caller's list goes out unchanged under the same medialink_add action.
     */
    public String getMediaLinkAdd(List<MediaLink> medialinks) 
	{
    	Result resultToJson = new Result();
		 
    	//发送到服务器端的请求消息
    	Message responseMessage = new Message("medialink_add", null, null, null, medialinks, null, null,null);	
		resultToJson.setMessage(responseMessage);
		Gson gson = new Gson();
		return gson.toJson(resultToJson, Result.class) + "\n";
	}

	
	
    /**
     * 在设备集合中查找含有源通道的设备，返回其副本，副本只保留该通道
     */
    public Device getSrcDevice(List<Device> devices){
    	// Scans devices in list order and each device's channels in order, returning at the first
    	// channel whose id equals srcchanid. Null devices, null channel lists and null channels
    	// are skipped, and if nothing matches the result is null.
    	Device deviceToReturn = null;
		if(devices != null){
			
			for(int m=0;m<devices.size();m++){
				Device d = devices.get(m);
				if(d != null){
					List<Channel> cs = d.getChannels();
					if(cs != null){
						for(int n=0;n<cs.size();n++){
							Channel c = cs.get(n);
							if(c != null){
								// This local id shadows the field id, so the comparison below uses
								// the channel's id, not the link's.
								String id = c.getId();
								if(id.equals(srcchanid)){
									// The clone leaves the input device untouched, and its channel
									// list is replaced by a one-element list. For example, a
									// device with channels c1, c2 and c3 and srcchanid c2 comes
									// back with only c2. That kept channel is the original object
									// from the input device, not a cloned one, so changes to it
									// show in both devices.
									deviceToReturn = (Device) d.deepClone();
									List<Channel> chas = new ArrayList<Channel>();
									chas.add(c);
									deviceToReturn.setChannels(chas);																
									return deviceToReturn;
								}
							}
						}
					}
				}
			}
		}
		return deviceToReturn;
	}
    
}
