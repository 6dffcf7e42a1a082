/*
 * Holds process-wide Application state and turns each screen's data request into one blocking HTTP
 * GET. onCreate stores the instance that getInstance returns, creates the ranging BeaconManager
 * and registers the DropBeacon SDK. Each data method passes an XxxList::parse reference, an
 * address and name/value pairs to get. get builds the query string, requires status 200 and parses
 * the body, and detail methods then pass the list to first to unwrap a one-item reply. Since get
 * waits for the network, callers must run these methods off the main thread.
 */
package com.cyvetix.walktravel;

import android.app.Application;
import android.preference.PreferenceManager;

import com.aprilbrother.aprilbrothersdk.BeaconManager;
import com.cyvetix.walktravel.bean.Area;
import com.cyvetix.walktravel.bean.AreaList;
import com.cyvetix.walktravel.bean.Business;
import com.cyvetix.walktravel.bean.BusinessList;
import com.cyvetix.walktravel.bean.CommodityList;
import com.cyvetix.walktravel.bean.GeoPushMessageList;
import com.cyvetix.walktravel.bean.HotPointList;
import com.cyvetix.walktravel.bean.Hotel;
import com.cyvetix.walktravel.bean.HotelList;
import com.cyvetix.walktravel.bean.IbeaconList;
import com.cyvetix.walktravel.bean.Infrastructure;
import com.cyvetix.walktravel.bean.InfrastructureList;
import com.cyvetix.walktravel.bean.MultimediaList;
import com.cyvetix.walktravel.bean.RegionList;
import com.cyvetix.walktravel.bean.Restaurant;
import com.cyvetix.walktravel.bean.RestaurantList;
import com.cyvetix.walktravel.bean.SpotArea;
import com.cyvetix.walktravel.bean.SpotAreaList;
import com.cyvetix.walktravel.bean.URLs;
import com.cyvetix.walktravel.service.AppBeaconNotifier;
import com.elvinor.sdk.DropBeaconManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 全局应用程序类：用于保存和调用全局应用配置及访问服务器数据
 *
 * Every data method GETs its URLs address with its arguments as query parameters and parses the
 * reply with the bean's own parser; any failure comes out as AppException.
 */
public class AppContext extends Application {

	/**
	 * get applies these to every request: 10000 ms (10 s) to connect and 20000 ms (20 s) of
	 * silence while reading. Exceeding either raises SocketTimeoutException, which AppException.io
	 * reports as a socket error.
	 */
	private static final int TIMEOUT_CONNECTION = 10000;
	private static final int TIMEOUT_SOCKET = 20000;
	/**
	 * Preference key that isCheckUp reads from the default shared preferences.
	 */
	private static final String CONF_CHECKUP = "perf_checkup";

	/**
	 * Assigned in onCreate; until the platform has created the Application, getInstance returns
	 * null.
	 */
	private static AppContext instance;

	/** iBeacon 最近处理时刻等，HotPointGuideList 使用 */
	public static Map<String, Object> times = new HashMap<String, Object>();

	/** iBeacon 测距，HotPointGuideList 使用 */
	public BeaconManager beaconManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance reads this static, so it is non-null from this point for the rest of the
		// process.
		instance = this;
		beaconManager = new BeaconManager(this);
		// 信标SDK：注册、认证信息（设置）、开始监测
		DropBeaconManager dropBeaconManager = DropBeaconManager.register(this, new AppBeaconNotifier());
		// register may return null; then authentication and ranging are skipped, while
		// beaconManager above is already set.
		if (dropBeaconManager != null) {
			// The credentials come from JVM system properties, and an unset property passes null;
			// they are set before ranging starts.
			dropBeaconManager.setAuthenticationInfo(System.getProperty("walktravel.beacon.authToken"),
					System.getProperty("walktravel.beacon.authSecret"));
			dropBeaconManager.startRangingRegions();
		}
	}

	public static AppContext getInstance() {
		return instance;
	}

	/** 是否启动时检查更新（默认是） */
	public boolean isCheckUp() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(CONF_CHECKUP, true);
	}

	/** 一个 XxxList.parse */
	interface Parser<T> {
		/**
		 * Matches the static parse methods of the bean lists, which are passed as references such
		 * as HotelList::parse; the parser reads the stream and get closes it afterwards.
		 */
		T parse(InputStream inputStream) throws IOException, JSONException;
	}

	/**
	 * GET url?name=value&..., parse the reply and close the stream. The screens URL-encode the
	 * search condition themselves; the other values are ids, codes and numbers.
	 */
	static <T> T get(Parser<T> parser, String url, Object... params) throws AppException {
		// params are name/value pairs: even indexes are names and odd indexes values, each
		// appended via String.valueOf. For example get(p, URLs.HOTEL_DETAIL, "id", "12") requests
		// HOTEL_DETAIL + "?id=12", the first pair getting '?' and later ones '&'. With no params
		// the address is used unchanged, and a null value goes out as the text null.
		StringBuilder sb = new StringBuilder(url);
		try {
			for (int i = 0; i < params.length; i += 2) {
				sb.append(i == 0 ? '?' : '&').append(params[i]).append('=')
						.append(params[i + 1]);
			}
			// A malformed address throws MalformedURLException, an IOException, so it is reported
			// through AppException.io.
			HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
			conn.setConnectTimeout(TIMEOUT_CONNECTION);
			conn.setReadTimeout(TIMEOUT_SOCKET);
			int code = conn.getResponseCode();
			// getResponseCode sends the request. Any status but 200, other 2xx codes included,
			// becomes AppException.http with that code. That exception passes the catches below
			// untouched, since AppException is neither an IOException nor a RuntimeException.
			if (code != HttpURLConnection.HTTP_OK)
				throw AppException.http(code);
			InputStream inputStream = conn.getInputStream();
			// The finally closes the stream whether parse returns or throws.
			try {
				return parser.parse(inputStream);
			} finally {
				inputStream.close();
			}
		} catch (IOException e) {
			// AppException.io sorts the IOException further into network, socket, protocol or
			// other IO failures.
			throw AppException.io(e);
		} catch (JSONException | NumberFormatException e) {
			// NumberFormatException is caught ahead of the RuntimeException clause, so a bad
			// number in the reply counts as a parse failure, not a run error.
			throw AppException.xml(e);
		} catch (RuntimeException e) {
			// Any other unchecked exception from building, sending or parsing becomes a run error.
			throw AppException.run(e);
		}
	}

	/** 详情接口返回只有一项的列表 */
	private static <T> T first(List<T> list) {
		// An empty list gives null, so every detail method can return null; items after the first
		// are ignored.
		return list.isEmpty() ? null : list.get(0);
	}

	// 景点
	public SpotAreaList getSpotAreaList(int pageIndex, String condition, boolean isRefresh) throws AppException {
		// Search list, one page per call; the hotel, restaurant, business and infrastructure
		// searches send the same pageIndex and condition pair.
		return get(SpotAreaList::parse, URLs.SPOTAREA_LIST, "pageIndex", pageIndex, "condition", condition);
	}

	public SpotAreaList getSpotAreaListByFilter(int pageIndex, String spotAreaId, String grade, String recommend,
			boolean isRefresh) throws AppException {
		// All four keys are always sent; a null filter value goes out as the text null.
		return get(SpotAreaList::parse, URLs.SPOTAREA_FILTER_LIST, "pageIndex", pageIndex,
				"spotAreaId", spotAreaId, "grade", grade, "recommend", recommend);
	}

	public SpotAreaList getSpotAreaListNearby(int pageIndex, double lon, double lat, double radius,
			boolean isRefresh) throws AppException {
		// All nearby lists send pageIndex plus lon, lat and radius as the decimal text of each
		// double, e.g. lon=116.4.
		return get(SpotAreaList::parse, URLs.SPOTAREA_NEARBY_LIST, "pageIndex", pageIndex,
				"lon", lon, "lat", lat, "radius", radius);
	}

	public SpotArea getSpotAreaDetail(String id, boolean isRefresh) throws AppException {
		// Detail lookup: requests one id, parses the reply as a list and returns its first item or
		// null.
		return first(get(SpotAreaList::parse, URLs.SPOTAREA_DETAIL, "id", id).getSpotAreaList());
	}

	// 酒店
	public HotelList getHotelList(int pageIndex, String condition, boolean isRefresh) throws AppException {
		return get(HotelList::parse, URLs.HOTEL_LIST, "pageIndex", pageIndex, "condition", condition);
	}

	public HotelList getHotelListByFilter(int pageIndex, String areaId, String grade, String recommend,
			boolean isRefresh) throws AppException {
		return get(HotelList::parse, URLs.HOTEL_FILTER_LIST, "pageIndex", pageIndex,
				"areaId", areaId, "grade", grade, "recommend", recommend);
	}

	public HotelList getHotelListNearby(int pageIndex, double lon, double lat, double radius,
			boolean isRefresh) throws AppException {
		return get(HotelList::parse, URLs.HOTEL_NEARBY_LIST, "pageIndex", pageIndex,
				"lon", lon, "lat", lat, "radius", radius);
	}

	public Hotel getHotelDetail(String id, boolean isRefresh) throws AppException {
		return first(get(HotelList::parse, URLs.HOTEL_DETAIL, "id", id).getHotelList());
	}

	// 餐饮
	public RestaurantList getRestaurantList(int pageIndex, String condition, boolean isRefresh) throws AppException {
		return get(RestaurantList::parse, URLs.RSTAURANT_LIST, "pageIndex", pageIndex, "condition", condition);
	}

	public RestaurantList getRestaurantListByFilter(int pageIndex, String areaId, String recommend,
			boolean isRefresh) throws AppException {
		// Restaurants are filtered by areaId and recommend only; there is no grade key as there is
		// for hotels.
		return get(RestaurantList::parse, URLs.RSTAURANT_FILTER_LIST, "pageIndex", pageIndex,
				"areaId", areaId, "recommend", recommend);
	}

	public RestaurantList getRestaurantListNearby(int pageIndex, double lon, double lat, double radius,
			boolean isRefresh) throws AppException {
		return get(RestaurantList::parse, URLs.RSTAURANT_NEARBY_LIST, "pageIndex", pageIndex,
				"lon", lon, "lat", lat, "radius", radius);
	}

	public Restaurant getRestaurantDetail(String id, boolean isRefresh) throws AppException {
		return first(get(RestaurantList::parse, URLs.RSTAURANT_DETAIL, "id", id).getRestaurantList());
	}

	// 购物
	public BusinessList getBusinessList(int pageIndex, String condition, boolean isRefresh) throws AppException {
		return get(BusinessList::parse, URLs.BUSINESS_LIST, "pageIndex", pageIndex, "condition", condition);
	}

	public BusinessList getBusinessListByFilter(int pageIndex, String areaId, boolean isRefresh) throws AppException {
		// Businesses are filtered by areaId alone.
		return get(BusinessList::parse, URLs.BUSINESS_FILTER_LIST, "pageIndex", pageIndex, "areaId", areaId);
	}

	public BusinessList getBusinessListNearby(int pageIndex, double lon, double lat, double radius,
			boolean isRefresh) throws AppException {
		return get(BusinessList::parse, URLs.BUSINESS_NEARBY_LIST, "pageIndex", pageIndex,
				"lon", lon, "lat", lat, "radius", radius);
	}

	public Business getBusinessDetail(String id, boolean isRefresh) throws AppException {
		return first(get(BusinessList::parse, URLs.BUSINESS_DETAIL, "id", id).getBusinessList());
	}

	/**
	 * One request returns the commodities of a business; no pageIndex is sent.
	 */
	public CommodityList getCommodityList(String businessId) throws AppException {
		return get(CommodityList::parse, URLs.COMMODITY_LIST, "businessId", businessId);
	}

	// 公共服务
	public InfrastructureList getInfrastructureList(int pageIndex, String condition, boolean isRefresh)
			throws AppException {
		return get(InfrastructureList::parse, URLs.INFRASTRUCTURE_LIST, "pageIndex", pageIndex,
				"condition", condition);
	}

	public InfrastructureList getInfrastructureListByFilter(int pageIndex, String spotsId, boolean isRefresh)
			throws AppException {
		// Infrastructure is filtered by spotsId rather than areaId.
		return get(InfrastructureList::parse, URLs.INFRASTRUCTURE_FILTER_LIST, "pageIndex", pageIndex,
				"spotsId", spotsId);
	}

	public InfrastructureList getInfrastructureListNearby(int pageIndex, double lon, double lat, double radius,
			boolean isRefresh) throws AppException {
		return get(InfrastructureList::parse, URLs.INFRASTRUCTURE_NEARBY_LIST, "pageIndex", pageIndex,
				"lon", lon, "lat", lat, "radius", radius);
	}

	public Infrastructure getInfrastructureDetail(String id, boolean isRefresh) throws AppException {
		return first(get(InfrastructureList::parse, URLs.INFRASTRUCTURE_DETAIL, "id", id)
				.getInfrastructureList());
	}

	// 景区与行政区
	public AreaList getAllAreaList() throws AppException {
		// Same address as getAreaListByFilter, but requested with no query string.
		return get(AreaList::parse, URLs.AREA_FILTER_LIST);
	}

	public AreaList getAreaListByFilter(int pageIndex, String areaId, String grade, String recommend,
			boolean isRefresh) throws AppException {
		return get(AreaList::parse, URLs.AREA_FILTER_LIST, "pageIndex", pageIndex,
				"areaId", areaId, "grade", grade, "recommend", recommend);
	}

	/** 所在景区；不在任何景区内时为 null */
	public Area getLocatedArea(double lon, double lat, boolean isRefresh) throws AppException {
		// Only the first area in the reply is used if several come back.
		return first(get(AreaList::parse, URLs.AREA_LOCATION_LIST, "lon", lon, "lat", lat).getAreaList());
	}

	public Area getAreaDetail(String id, boolean isRefresh) throws AppException {
		return first(get(AreaList::parse, URLs.AREA_DETAIL, "id", id).getAreaList());
	}

	public RegionList getRegionList() throws AppException {
		return get(RegionList::parse, URLs.REGION_LIST);
	}

	// 多媒体（type 为 "" 时不限类型）
	public MultimediaList getSpotMultimediaList(String spotId, String type) throws AppException {
		return get(MultimediaList::parse, URLs.SPOTMULTIMEDIA_LIST, "spotId", spotId, "type", type);
	}

	public MultimediaList getScenicAreaMultimediaList(String scenicAreaId, String type) throws AppException {
		return get(MultimediaList::parse, URLs.SCENICAREAMULTIMEDIA_LIST, "scenicAreaId", scenicAreaId,
				"type", type);
	}

	public MultimediaList getHotPointMultimediaList(String hotPointId, String type) throws AppException {
		return get(MultimediaList::parse, URLs.HOTPOINTMULTIMEDIA_LIST, "hotPointId", hotPointId, "type", type);
	}

	/** iBeacon 所在热点的景点的二维电子地图 */
	public MultimediaList getSpot2DMapByIbeaconId(String uuid, String major, String minor) throws AppException {
		// The uuid, major and minor triple identifies one beacon and is sent as text, as in the
		// other two beacon lookups.
		return get(MultimediaList::parse, URLs.SPOTMULTIMEDIA_2D_MAP_LIST, "uuid", uuid, "major", major,
				"minor", minor);
	}

	/** iBeacon 所在热点的景点的三维场景 */
	public MultimediaList getSpot3DSceneByIbeaconId(String uuid, String major, String minor) throws AppException {
		return get(MultimediaList::parse, URLs.SPOTMULTIMEDIA_3D_SCENE_LIST, "uuid", uuid, "major", major,
				"minor", minor);
	}

	// 热点与 iBeacon
	public HotPointList getHotPointListBySpotId(int pageIndex, String spotId) throws AppException {
		return get(HotPointList::parse, URLs.HOTPOINT_LIST, "pageIndex", pageIndex, "spotId", spotId);
	}

	public HotPointList getHotPointByHotPointId(String hotPointId) throws AppException {
		// Unlike the detail methods, this returns the whole parsed list; the caller takes the hot
		// point from it.
		return get(HotPointList::parse, URLs.HOTPOINT_DETAIL, "id", hotPointId);
	}

	public IbeaconList getIbeaconListByIbeaconId(String uuid, String major, String minor) throws AppException {
		// Each Ibeacon in the reply carries a hotPointId, which is the argument
		// getHotPointByHotPointId takes.
		return get(IbeaconList::parse, URLs.IBEACON_LIST, "uuid", uuid, "major", major, "minor", minor);
	}

	// 地理围栏推送
	public GeoPushMessageList getGeoPushMessageList(double lon, double lat) throws AppException {
		return get(GeoPushMessageList::parse, URLs.GEOPUSHMESSAGE_LIST, "lon", lon, "lat", lat);
	}
}
