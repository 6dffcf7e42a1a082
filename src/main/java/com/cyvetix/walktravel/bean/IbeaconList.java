/*
 * Builds and searches a list of Ibeacon beans taken from a JSON array on a stream. parse joins the
 * stream's lines, parses them as a JSONArray and stores ID, UUID, Major, Minor and HotPointId of
 * each object as strings; getIbeaconById then finds an entry by ID.
 */
package com.cyvetix.walktravel.bean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ibeacon配置表实体列表
 *
 */
public class IbeaconList extends Entity {

	private static final long serialVersionUID = 1L;
	private List<Ibeacon> ibeaconList = new ArrayList<Ibeacon>();

	public List<Ibeacon> getIbeaconList() {
		return ibeaconList;
	}
	
	/**
	 * Linear scan returning the first match or null; every stored element needs a non-null id
	 * since getId() is dereferenced.
	 */
	public Ibeacon getIbeaconById(String id){
		Ibeacon ibeacon = null;
		for(Iterator<Ibeacon> it = ibeaconList.iterator(); it.hasNext();){
			ibeacon = it.next();
			if(ibeacon.getId().equals(id)){
				return ibeacon;
			}
		}
		return null;
	}

	public static IbeaconList parse(InputStream inputStream) throws IOException, JSONException
	{
		StringBuilder sBuilder = new StringBuilder();
		IbeaconList ibeaconList = new IbeaconList();
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		String line = br.readLine();
		while(line!=null){
			sBuilder.append(line);
			line = br.readLine();
		}
		JSONArray jsonArray = new JSONArray(sBuilder.toString());
		for(int i=0;i<jsonArray.length();i++){
			JSONObject ibeaconInfo = jsonArray.getJSONObject(i);
			Ibeacon ibeacon = new Ibeacon();
			ibeacon.setId(ibeaconInfo.getString("ID"));
			ibeacon.setUuid(ibeaconInfo.getString("UUID"));
			// Major and Minor stay strings, so "01" and "1" are different values here.
			ibeacon.setMajor(ibeaconInfo.getString("Major"));
			ibeacon.setMinor(ibeaconInfo.getString("Minor"));
			ibeacon.setHotPointId(ibeaconInfo.getString("HotPointId"));
			ibeaconList.getIbeaconList().add(ibeacon);
		}
		return ibeaconList;
	}
}
