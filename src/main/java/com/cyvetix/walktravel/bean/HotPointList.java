/*
 * Builds and searches a list of HotPoint beans taken from a JSON array on a stream. parse joins
 * the stream's lines, parses them as a JSONArray and, unlike the other list parsers here, converts
 * five coordinate and orientation values to double and Type to int. getHotPointById then scans
 * that list linearly.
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
 * 景点实体列表
 *
 */
public class HotPointList extends Entity {

	private static final long serialVersionUID = 1L;
	private List<HotPoint> hotPointList = new ArrayList<HotPoint>();

	public List<HotPoint> getHotPointList() {
		return hotPointList;
	}
	
	/**
	 * Returns the first element whose id equals the argument, or null when none does or when id is
	 * null; each stored element needs a non-null id because getId() is dereferenced.
	 */
	public HotPoint getHotPointById(String id){
		HotPoint hotPoint = null;
		for(Iterator<HotPoint> it = hotPointList.iterator(); it.hasNext();){
			hotPoint = it.next();
			if(hotPoint.getId().equals(id)){
				return hotPoint;
			}
		}
		return null;
	}

	public static HotPointList parse(InputStream inputStream) throws IOException, JSONException
	{
		StringBuilder sBuilder = new StringBuilder();
		HotPointList hotPointList = new HotPointList();
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		String line = br.readLine();
		while(line!=null){
			sBuilder.append(line);
			line = br.readLine();
		}
		JSONArray jsonArray = new JSONArray(sBuilder.toString());
		for(int i=0;i<jsonArray.length();i++){
			JSONObject hotPointInfo = jsonArray.getJSONObject(i);
			HotPoint hotPoint = new HotPoint();
			hotPoint.setId(hotPointInfo.getString("ID"));
			hotPoint.setName(hotPointInfo.getString("Name"));
			hotPoint.setContent(hotPointInfo.getString("Content"));
			// The value must be a string holding a number; text such as "abc" makes parseDouble
			// throw NumberFormatException, which is unchecked and absent from the throws clause.
			hotPoint.setLongitude(Double.parseDouble(hotPointInfo.getString("Longitude")));
			hotPoint.setLatitude(Double.parseDouble(hotPointInfo.getString("Latitude")));
			hotPoint.setAltitude(Double.parseDouble(hotPointInfo.getString("Altitude")));
			hotPoint.setHeading(Double.parseDouble(hotPointInfo.getString("Heading")));
			hotPoint.setTile(Double.parseDouble(hotPointInfo.getString("Tile")));
			// Integer.parseInt accepts "2" but throws on "2.0".
			hotPoint.setType(Integer.parseInt(hotPointInfo.getString("Type")));
			hotPointList.getHotPointList().add(hotPoint);
		}
		return hotPointList;
	}
}
