/*
 * Builds a list of Multimedia beans from a JSON array read off a stream, in array order. parse
 * joins the stream's lines, parses them as a JSONArray and copies eight string keys from each
 * object, among them ScenicAreaId, SpotId and HotPointId.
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
 * 多媒体信息实体列表
 *
 */
public class MultimediaList extends Entity {
	
	
	private static final long serialVersionUID = 1L;
	private List<Multimedia> multimediaList = new ArrayList<Multimedia>();
	
	/**
	 * Callers get the live list that parse filled, not a copy.
	 */
	public List<Multimedia> getMultimediaList() {
		return multimediaList;
	}

	public static MultimediaList parse(InputStream inputStream) throws IOException, JSONException
	{
		StringBuilder sBuilder = new StringBuilder();
		MultimediaList multimediaList = new MultimediaList();
		// Uses the platform default charset and leaves the stream open for the caller to close.
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		String line = br.readLine();
		while(line!=null){
			sBuilder.append(line);
			line = br.readLine();
		}
		JSONArray jsonArray = new JSONArray(sBuilder.toString());
		for(int i=0;i<jsonArray.length();i++){
			JSONObject multimediainfo = jsonArray.getJSONObject(i);
			Multimedia multimedia = new Multimedia();
			multimedia.setId(multimediainfo.getString("ID"));
			multimedia.setType(multimediainfo.getString("Type"));
			multimedia.setPath(multimediainfo.getString("Path"));
			multimedia.setScenicAreaId(multimediainfo.getString("ScenicAreaId"));
			multimedia.setSpotId(multimediainfo.getString("SpotId"));
			multimedia.setHotPointId(multimediainfo.getString("HotPointId"));
			multimedia.setName(multimediainfo.getString("Name"));
			// UploadTime and Path are stored as raw text, without date parsing or path checks.
			multimedia.setUploadTime(multimediainfo.getString("UploadTime"));
			multimediaList.getMultimediaList().add(multimedia);
		}
		return multimediaList;
	}


}
