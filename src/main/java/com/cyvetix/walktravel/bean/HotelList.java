/*
 * Builds a list of Hotel beans from a JSON array read off a stream, keeping array order. parse
 * joins the stream's lines into one string, parses it as a JSONArray and copies twelve keys per
 * object into a new Hotel, with Price, Grade and RecommendLevel kept as strings rather than
 * numbers.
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
 * 住宿服务实体列表
 *
 */
public class HotelList extends Entity {

	private static final long serialVersionUID = 1L;
	private List<Hotel> hotelList = new ArrayList<Hotel>();

	/**
	 * Returns the live list, so edits through it affect this instance.
	 */
	public List<Hotel> getHotelList() {
		return hotelList;
	}

	public static HotelList parse(InputStream inputStream) throws IOException, JSONException
	{
		StringBuilder sBuilder = new StringBuilder();
		HotelList hotelList = new HotelList();
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		String line = br.readLine();
		while(line!=null){
			sBuilder.append(line);
			line = br.readLine();
		}
		// Requires the whole text to be one JSON array; empty input throws JSONException.
		JSONArray jsonArray = new JSONArray(sBuilder.toString());
		for(int i=0;i<jsonArray.length();i++){
			JSONObject hotelinfo = jsonArray.getJSONObject(i);
			Hotel hotel = new Hotel();
			hotel.setPreview(hotelinfo.getString("Preview"));
			hotel.setId(hotelinfo.getString("ID"));
			hotel.setAreaID(hotelinfo.getString("AreaID"));
			hotel.setName(hotelinfo.getString("Name"));
			hotel.setGrade(hotelinfo.getString("Grade"));
			hotel.setIntroduction(hotelinfo.getString("Introduction"));
			hotel.setTelephone(hotelinfo.getString("Telephone"));
			hotel.setRecommendLevel(hotelinfo.getString("RecommendLevel"));
			hotel.setAddress(hotelinfo.getString("Address"));
			hotel.setGeography(hotelinfo.getString("Geography"));
			hotel.setServiceFacility(hotelinfo.getString("ServiceFacility"));
			hotel.setPrice(hotelinfo.getString("Price"));
			hotelList.getHotelList().add(hotel);
		}
		return hotelList;
	}
}
