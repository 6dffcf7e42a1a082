/*
 * Fetches the weather service's city list over HTTP GET and derives two lists from it: the
 * distinct provinces, and the area ids of one province's cities. Each province or city lookup
 * requests the full list again, and any network or parse failure comes back as null.
 */
package com.cyvetix.walktravel.common;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 天气服务访问工具
 */
public class WeatherWebServiceUtil {

	/**
	 * 以GET方式请求 url?param，返回响应内容；失败时返回null
	 */
	public static String request(String url, String param) {
		HttpURLConnection conn = null;
		try {
			// param is appended after "?" exactly as given, so callers must URL-encode values
			// first, for example with getUTF8XMLString.
			conn = (HttpURLConnection) new URL(url + "?" + param).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200, including a redirect, returns null without reading the
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			return StringUtils.getString(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * 按UTF-8编码为URL参数
	 */
	public static String getUTF8XMLString(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			return str;
		}
	}

	/**
	 * 省份列表：取自城市查询（空城市名）结果中的 province_cn；失败时返回null
	 */
	public static List<String> getProvinceList() {
		JSONArray cities = getCityList();
		if (cities == null)
			return null;
		List<String> provinces = new ArrayList<String>();
		for (int i = 0; i < cities.length(); i++) {
			// The contains check drops repeats and keeps provinces in first-seen order, at the
			// cost of one linear search per city.
			String province = cities.optJSONObject(i).optString("province_cn");
			if (!provinces.contains(province))
				provinces.add(province);
		}
		return provinces;
	}

	/**
	 * 省内城市的 area_id 列表（用作天气查询的cityid）；失败时返回null
	 */
	public static List<String> getCityListByProvince(String province) {
		JSONArray cities = getCityList();
		if (cities == null)
			return null;
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < cities.length(); i++) {
			JSONObject city = cities.optJSONObject(i);
			// Matching is an exact, case-sensitive comparison with province_cn.
			if (province.equals(city.optString("province_cn")))
				ids.add(city.optString("area_id"));
		}
		return ids;
	}

	private static JSONArray getCityList() {
		// The host comes from the walktravel.weather.host system property, with a built-in
		// default. An empty cityname asks for every city, and the body must hold a retData array,
		// or null is returned.
		String result = request("http://" + System.getProperty("walktravel.weather.host", "apis.baidu.com")
				+ "/apistore/weatherservice/citylist", "cityname=");
		if (result == null)
			return null;
		try {
			return new JSONObject(result).getJSONArray("retData");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
