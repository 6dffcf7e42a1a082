/*
 * List of beacons to monitor, built from the server's JSON response, with a lookup by udid.
 */
package com.elvinor.sdk.model;

import com.elvinor.sdk.DropException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DropBeaconList extends ArrayList<DropBeacon> {

	private static final long serialVersionUID = 1L;
	
	public DropBeaconList() {
		
	}
	/**
	 * 解析DropBeaconList
	 * @param json
	 * @return
	 * @throws JSONException
	 * @throws DropException
	 */
	public static DropBeaconList parseRegionListFromJSON(JSONObject json)throws JSONException, DropException {
		DropBeaconList dropRegionList = new DropBeaconList();
		
		// check the error status
		if (!json.getString("ret").equals("1"))
			throw new DropException();
		
		// parse region one by one
		JSONArray jsArray= json.getJSONArray("data");
		// Only the listed fields are read; distance, rssi and time stay at their defaults, and the
		// UUID is stored without normalization.
		for (int i = 0 ; i < jsArray.length() ; i ++) {
			DropBeacon dropBeacon = new DropBeacon();
			JSONObject jObject = jsArray.getJSONObject(i);

			dropBeacon.setUuid(jObject.getString("uuid"));
			dropBeacon.setMajor(jObject.getInt("major"));
			dropBeacon.setMinor(jObject.getInt("minor"));
			dropBeacon.setUdid(jObject.getString("udid"));		
			dropBeacon.setValidDistance(jObject.getInt("valid_distance"));
			dropBeacon.setValidSuspendTime(jObject.getInt("valid_suspend_time"));
			dropBeacon.setRenotifyInterval(jObject.getInt("renotify_interval"));
			dropRegionList.add(dropBeacon);
		}	
		return dropRegionList;
	}

	/**
	 * 获取当前扫描到的beacon在可注册列表中的位置
	 * @param dropBeacon
	 * @return 如果不存在 return -1 ,否则return index
	 */
	public int find(DropBeacon dropBeacon){
		// Linear scan that returns the first index with an equal udid; dropBeacon.udid must be
		// non-null, since equals is called on it.
		for(int i=0; i<this.size(); i++){
			DropBeacon cuurentDropBeacon = this.get(i);
			if(dropBeacon.udid.equals(cuurentDropBeacon.udid)){
				return i;
			}
		}
		return -1;
	}
}
