/*
 * Builds a list of Area beans from a JSON array read off a stream, one bean per array element in
 * array order. parse drains the stream into a single string, parses it as a JSONArray and copies
 * eleven string-valued keys from each object into a new Area before appending it.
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
 * 分区实体列表
 *
 */
public class AreaList extends Entity {
	
	private static final long serialVersionUID = 1L;
	private List<Area> areaList = new ArrayList<Area>();
	
	/**
	 * Returns the live backing list, not a copy, so changes made through it change this instance.
	 */
	public List<Area> getAreaList() {
		return areaList;
	}
	
	public static AreaList parse(InputStream inputStream) throws IOException, JSONException
	{
		StringBuilder sBuilder = new StringBuilder();
		AreaList areaList = new AreaList();
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		String line = br.readLine();
		while(line!=null){
			// readLine drops line terminators, so lines are joined with nothing between them.
			sBuilder.append(line);
			line = br.readLine();
		}
		JSONArray jsonArray = new JSONArray(sBuilder.toString());
		for(int i=0;i<jsonArray.length();i++){
			JSONObject areainfo = jsonArray.getJSONObject(i);
			Area area = new Area();
			// A missing key throws JSONException and aborts the whole parse.
			area.setId(areainfo.getString("ID"));
			area.setName(areainfo.getString("Name"));
			area.setPreview(areainfo.getString("Preview"));
			area.setGrade(areainfo.getString("Grade"));
			area.setPrice(areainfo.getString("Price"));
			area.setIntroduction(areainfo.getString("Introduction"));
			area.setTelephone(areainfo.getString("Telephone"));
			area.setRecommend(areainfo.getString("Recommend"));
			area.setAddress(areainfo.getString("Address"));
			area.setCenterGeo(areainfo.getString("CenterGeo"));
			area.setGeography(areainfo.getString("Geography"));
			areaList.getAreaList().add(area);
		}
		return areaList;
	}
}
