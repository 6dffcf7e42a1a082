/*
 * Builds a list of Commodity beans from a JSON array read off a stream, in array order. parse
 * joins the stream's lines into one string, parses it as a JSONArray and copies seven string keys
 * from each object, ShopID and Price among them, into a new Commodity.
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
 * 特产实体列表
 *
 */
public class CommodityList extends Entity {
	
	private static final long serialVersionUID = 1L;
	private List<Commodity> commodityList = new ArrayList<Commodity>();
	
	/**
	 * Hands out the backing ArrayList itself, so callers can add to or clear it.
	 */
	public List<Commodity> getCommodityList() {
		return commodityList;
	}

	public static CommodityList parse(InputStream inputStream) throws IOException, JSONException
	{
		StringBuilder sBuilder = new StringBuilder();
		CommodityList commodityList = new CommodityList();
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		String line = br.readLine();
		while(line!=null){
			sBuilder.append(line);
			line = br.readLine();
		}
		JSONArray jsonArray = new JSONArray(sBuilder.toString());
		for(int i=0;i<jsonArray.length();i++){
			JSONObject commodityinfo = jsonArray.getJSONObject(i);
			Commodity commodity = new Commodity();
			// Each getString throws JSONException if its key is absent, so one incomplete object
			// fails the whole call.
			commodity.setPreview(commodityinfo.getString("Preview"));
			commodity.setId(commodityinfo.getString("ID"));
			commodity.setName(commodityinfo.getString("Name"));
			commodity.setShopID(commodityinfo.getString("ShopID"));
			commodity.setIntroduce(commodityinfo.getString("Introduce"));
			commodity.setPrice(commodityinfo.getString("Price"));
			commodity.setRecommend(commodityinfo.getString("Recommend"));
			commodityList.getCommodityList().add(commodity);
		}
		return commodityList;
	}
}
