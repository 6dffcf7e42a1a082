/*
 * Builds a list of Business beans from a JSON array read off a stream, keeping array order. parse
 * reads every line into one string, turns it into a JSONArray and fills eight string fields per
 * object, including both the AreaID and AreaName keys, before appending each bean.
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
 * 商家实体列表
 *
 */
public class BusinessList extends Entity {

	private static final long serialVersionUID = 1L;
	private List<Business> businessList = new ArrayList<Business>();

	public List<Business> getBusinessList() {
		return businessList;
	}

	public static BusinessList parse(InputStream inputStream) throws IOException, JSONException
	{
		StringBuilder sBuilder = new StringBuilder();
		BusinessList businessList = new BusinessList();
		// Bytes are decoded with the platform default charset, and neither reader nor stream is
		// closed here; closing stays with the caller.
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		String line = br.readLine();
		while(line!=null){
			sBuilder.append(line);
			line = br.readLine();
		}
		// An empty stream or a top-level object instead of an array throws JSONException, while
		// "[]" gives an empty list.
		JSONArray jsonArray = new JSONArray(sBuilder.toString());
		for(int i=0;i<jsonArray.length();i++){
			JSONObject businessinfo = jsonArray.getJSONObject(i);
			Business business = new Business();
			business.setPreview(businessinfo.getString("Preview"));
			business.setId(businessinfo.getString("ID"));
			business.setName(businessinfo.getString("Name"));
			business.setAreaID(businessinfo.getString("AreaID"));
			business.setAreaName(businessinfo.getString("AreaName"));
			business.setTelephone(businessinfo.getString("Telephone"));
			business.setAddress(businessinfo.getString("Address"));
			business.setGeography(businessinfo.getString("Geography"));
			businessList.getBusinessList().add(business);
		}
		return businessList;
	}
}
