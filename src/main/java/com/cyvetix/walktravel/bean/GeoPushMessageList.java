/*
 * Builds a list of GeoPushMessage beans from a JSON array read off a stream, one per element in
 * array order. parse concatenates the stream's lines, parses the result as a JSONArray and copies
 * the ID, GeofenceID, Message and Type keys of each object as strings.
 */
package com.cyvetix.walktravel.bean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息推送实体列表
 *
 */
public class GeoPushMessageList extends Entity {

	private static final long serialVersionUID = 1L;
	private List<GeoPushMessage> geoPushMessageList = new ArrayList<GeoPushMessage>();

	/**
	 * Despite the shorter name, returns this class's own backing list, the one parse fills.
	 */
	public List<GeoPushMessage> getPushMessageList() {
		return geoPushMessageList;
	}

	public static GeoPushMessageList parse(InputStream inputStream) throws IOException, JSONException
	{
		StringBuilder sBuilder = new StringBuilder();
		GeoPushMessageList geoPushMessageList = new GeoPushMessageList();
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		String line = br.readLine();
		while(line!=null){
			sBuilder.append(line);
			line = br.readLine();
		}
		JSONArray jsonArray = new JSONArray(sBuilder.toString());
		for(int i=0;i<jsonArray.length();i++){
			JSONObject messageInfo = jsonArray.getJSONObject(i);
			GeoPushMessage geoPushMessage = new GeoPushMessage();
			geoPushMessage.setId(messageInfo.getString("ID"));
			geoPushMessage.setGeofenceID(messageInfo.getString("GeofenceID"));
			geoPushMessage.setMessage(messageInfo.getString("Message"));
			// Type is stored as the raw string; no conversion or validation happens here.
			geoPushMessage.setType(messageInfo.getString("Type"));
			geoPushMessageList.getPushMessageList().add(geoPushMessage);
		}
		return geoPushMessageList;
	}
}
