/*
 * Central place for opening the app's screens and for running data requests in the background.
 * Each show method packs its arguments into Intent extras under the key names its target activity
 * reads, then starts that activity from the given context. The traffic list screens get no extras,
 * and the traffic detail screens get one selection under "s". The get methods wrap an AppContext
 * call in a Query and hand it to post, which runs the call on a new thread and reports to the
 * caller's Handler with a fixed arg2 code per request, so one handler can serve several requests.
 * getRoutes turns the route files of a scene folder into JSON.
 */
package com.cyvetix.walktravel.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyvetix.walktravel.AppContext;
import com.cyvetix.walktravel.AppException;
import com.cyvetix.walktravel.AppManager;
import com.cyvetix.walktravel.ui.HotPointGuideDetail;
import com.cyvetix.walktravel.ui.Nearby;
import com.cyvetix.walktravel.ui.PoiBusinessDetail;
import com.cyvetix.walktravel.ui.PoiCommodity;
import com.cyvetix.walktravel.ui.PoiHotelDetail;
import com.cyvetix.walktravel.ui.PoiInfrastructureDetail;
import com.cyvetix.walktravel.ui.PoiMapNavi;
import com.cyvetix.walktravel.ui.PoiRestaurantDetail;
import com.cyvetix.walktravel.ui.PoiSpotAreaDetail;
import com.cyvetix.walktravel.ui.PoiSpotAreaDetail2DMap;
import com.cyvetix.walktravel.ui.PoiSpotAreaDetail3DMap;
import com.cyvetix.walktravel.ui.TrafficBus;
import com.cyvetix.walktravel.ui.TrafficBusDetail;
import com.cyvetix.walktravel.ui.TrafficCoach;
import com.cyvetix.walktravel.ui.TrafficCoachDetail;
import com.cyvetix.walktravel.ui.TrafficFlight;
import com.cyvetix.walktravel.ui.TrafficFlightDetail;
import com.cyvetix.walktravel.ui.TrafficRailway;
import com.cyvetix.walktravel.ui.TrafficRailwayDetail;
import com.cyvetix.walktravel.ui.VoiceGuideDetail;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用程序UI工具包：封装UI相关的一些操作
 */
public class UIHelper {

	/** 本地文件根目录及其下的地图、场景、语音、许可目录（以"/"结尾） */
	public final static String walkTravelRootPath = Environment.getExternalStorageDirectory() + "/walktravel/";
	/**
	 * Every folder path ends with "/", so callers append a bare name; for example, mapPath +
	 * "park" gives the external storage root followed by /walktravel/map/park.
	 */
	public final static String mapPath = walkTravelRootPath + "map/";
	public final static String scenePath = walkTravelRootPath + "scene/";
	public final static String audioPath = walkTravelRootPath + "audio/";
	public final static String licensePath = walkTravelRootPath + "license/";

	/** 弹出Toast消息 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/** 退出程序 */
	public static void Exit(final Activity cont) {
		// Ends the app by finishing the activities tracked by AppManager, which BaseActivity adds
		// in onCreate and removes in onDestroy.
		AppManager.getAppManager().finishAllActivity();
	}

	/**
	 * The four extra keys must match what PoiSpotAreaDetail reads, since Intent extras are looked
	 * up by exact key.
	 */
	public static void showPoiSpotAreaDetail(Context context, String id, String name, String wkt, String preview) {
		Intent intent = new Intent(context, PoiSpotAreaDetail.class);
		intent.putExtra("spot_id", id);
		intent.putExtra("spot_name", name);
		intent.putExtra("spot_wkt", wkt);
		intent.putExtra("spot_preview", preview);
		context.startActivity(intent);
	}

	public static void showPoiHotelDetail(Context context, String id, String name, String wkt) {
		Intent intent = new Intent(context, PoiHotelDetail.class);
		// The id key is spelled hotel_Id with a capital I, unlike the lowercase _id keys of the
		// other detail screens, and the receiver must use the same spelling.
		intent.putExtra("hotel_Id", id);
		intent.putExtra("hotel_name", name);
		intent.putExtra("hotel_wkt", wkt);
		context.startActivity(intent);
	}

	public static void showPoiRestaurantDetail(Context context, String id, String name, String wkt) {
		Intent intent = new Intent(context, PoiRestaurantDetail.class);
		intent.putExtra("restaurant_id", id);
		intent.putExtra("restaurant_name", name);
		intent.putExtra("restaurant_wkt", wkt);
		context.startActivity(intent);
	}

	public static void showPoiBusinessDetail(Context context, String id, String name, String wkt) {
		Intent intent = new Intent(context, PoiBusinessDetail.class);
		intent.putExtra("business_id", id);
		intent.putExtra("business_name", name);
		intent.putExtra("business_wkt", wkt);
		context.startActivity(intent);
	}

	public static void showPoiInfrastructureDetail(Context context, String id, String name, String wkt) {
		Intent intent = new Intent(context, PoiInfrastructureDetail.class);
		intent.putExtra("infrastructure_id", id);
		intent.putExtra("infrastructure_name", name);
		intent.putExtra("infrastructure_wkt", wkt);
		context.startActivity(intent);
	}

	/** 商家的商品列表 */
	public static void showPoiCommodity(Activity context, String businessId, String name, String telephone,
			String address) {
		Intent intent = new Intent(context, PoiCommodity.class);
		// Reuses the business_id and business_name keys of the business detail screen.
		// PoiCommodity reads these two keys to load its list and set its title.
		intent.putExtra("business_id", businessId);
		intent.putExtra("business_name", name);
		intent.putExtra("business_telephone", telephone);
		intent.putExtra("business_address", address);
		context.startActivity(intent);
	}

	/** 地图及线路：geoWkt为目标的点或面，centerGeoWkt为面的中心点（点目标时为""） */
	public static void showPoiMapNaviDetail(Activity context, String name, String geoWkt, String centerGeoWkt) {
		Intent intent = new Intent(context, PoiMapNavi.class);
		intent.putExtra("name", name);
		intent.putExtra("geoWkt", geoWkt);
		intent.putExtra("centerGeoWkt", centerGeoWkt);
		context.startActivity(intent);
	}

	/** 某地周边 */
	public static void showPoiNearby(Activity context, String name, double longitude, double latitude) {
		Intent intent = new Intent(context, Nearby.class);
		intent.putExtra("name", name);
		// Coordinates go in as double extras, so the receiver must read them with getDoubleExtra.
		intent.putExtra("longitude", longitude);
		intent.putExtra("latitude", latitude);
		context.startActivity(intent);
	}

	/** 热点详情，auto为真时自动播放语音 */
	public static void showHotPointDetail(Activity context, String hotPointId, boolean auto) {
		Intent intent = new Intent(context, HotPointGuideDetail.class);
		intent.putExtra("hotPointId", hotPointId);
		// The auto argument is stored under the key "flag", not "auto".
		intent.putExtra("flag", auto);
		context.startActivity(intent);
	}

	/** 景点二维地图，mapName为mapPath下的地图目录名 */
	public static void showSpot2DMap(Activity context, String spotId, String spotName, String mapName) {
		Intent intent = new Intent(context, PoiSpotAreaDetail2DMap.class);
		intent.putExtra("spot_id", spotId);
		intent.putExtra("spot_name", spotName);
		// The key is mapPath, but the value is only the folder name under UIHelper.mapPath, not a
		// full path.
		intent.putExtra("mapPath", mapName);
		context.startActivity(intent);
	}

	/** 景点三维场景，sceneName为scenePath下的场景目录名 */
	public static void showSpot3DScene(Activity context, String spotId, String spotName, String sceneName) {
		Intent intent = new Intent(context, PoiSpotAreaDetail3DMap.class);
		intent.putExtra("spot_id", spotId);
		intent.putExtra("spot_name", spotName);
		// As with the 2D map, the key is scenePath, but the value is only the folder name under
		// UIHelper.scenePath.
		intent.putExtra("scenePath", sceneName);
		context.startActivity(intent);
	}

	public static void showVoiceGuideDetail(Context context, String id, String name, String wkt, String centerWkt) {
		Intent intent = new Intent(context, VoiceGuideDetail.class);
		intent.putExtra("area_id", id);
		intent.putExtra("area_name", name);
		intent.putExtra("area_wkt", wkt);
		intent.putExtra("area_center_wkt", centerWkt);
		context.startActivity(intent);
	}

	/** 景区的离线地图，与景点二维地图同用一个界面 */
	public static void showVoiceGuideDetailMap(Activity context, String areaId, String name, String wkt,
			String centerWkt, String mapName) {
		// Only the id, name and map name reach the map screen, and the area id travels as spot_id.
		showSpot2DMap(context, areaId, name, mapName);
	}

	public static void showTrafficFlight(Activity context) {
		context.startActivity(new Intent(context, TrafficFlight.class));
	}

	public static void showTrafficRailway(Activity context) {
		context.startActivity(new Intent(context, TrafficRailway.class));
	}

	public static void showTrafficCoach(Activity context) {
		context.startActivity(new Intent(context, TrafficCoach.class));
	}

	public static void showTrafficBus(Activity context) {
		context.startActivity(new Intent(context, TrafficBus.class));
	}

	public static void showTrafficFlightDetail(Context context, String selection) {
		// The selection is the only extra, under the key "s". The four detail methods differ only
		// in their target class.
		context.startActivity(new Intent(context, TrafficFlightDetail.class).putExtra("s", selection));
	}

	public static void showTrafficRailwayDetail(Context context, String selection) {
		context.startActivity(new Intent(context, TrafficRailwayDetail.class).putExtra("s", selection));
	}

	public static void showTrafficCoachDetail(Context context, String selection) {
		context.startActivity(new Intent(context, TrafficCoachDetail.class).putExtra("s", selection));
	}

	public static void showTrafficBusDetail(Context context, String selection) {
		context.startActivity(new Intent(context, TrafficBusDetail.class).putExtra("s", selection));
	}

	/** 一次AppContext数据请求 */
	private interface Query {
		/**
		 * One AppContext call, wrapped so that post can run it off the UI thread and catch its
		 * AppException in one place.
		 */
		Object run(AppContext appContext) throws AppException;
	}

	/**
	 * Runs the query on a new thread and posts what=1, arg1=action, arg2=code, obj=result, or
	 * what=-1, obj=the AppException.
	 */
	private static void post(final Handler handler, final int action, final int code, final Query query) {
		// Each call starts its own thread, so replies arrive in the order the requests finish, not
		// the order they were made.
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				// arg1 is set before the call so that both the success message and the failure
				// message carry the caller's action value.
				msg.arg1 = action;
				try {
					msg.obj = query.run(AppContext.getInstance());
					msg.what = 1;
					// arg2 is set only on success and stays 0 on failure, so handlers must check
					// what before they read arg2.
					msg.arg2 = code;
				} catch (AppException e) {
					// Only AppException is caught. Any other exception from the query ends the
					// thread, and no message is sent.
					msg.what = -1;
					msg.obj = e;
				}
				// The message is handled on the thread whose looper owns the handler, so a handler
				// built on the UI thread can update views.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 景点的热点列表（arg2=10） */
	public static void getHotPointListBySpotId(final int pageIndex, final String spotId, Handler handler, int action) {
		// Code 10 lets a shared handler tell this hot point list apart from the beacon replies,
		// which use 11, 12 and 13.
		post(handler, action, 10, new Query() {
			public Object run(AppContext appContext) throws AppException {
				return appContext.getHotPointListBySpotId(pageIndex, spotId);
			}
		});
	}

	/** 信标对应的信标记录（arg2=11） */
	public static void getIbeaconListByIbeaconId(final String uuid, final String major, final String minor,
			Handler handler, int action) {
		post(handler, action, 11, new Query() {
			public Object run(AppContext appContext) throws AppException {
				return appContext.getIbeaconListByIbeaconId(uuid, major, minor);
			}
		});
	}

	/** 信标所在景点的二维地图（arg2=12） */
	public static void getSpot2DMapByIbeaconId(final String uuid, final String major, final String minor,
			Handler handler, int action) {
		post(handler, action, 12, new Query() {
			public Object run(AppContext appContext) throws AppException {
				return appContext.getSpot2DMapByIbeaconId(uuid, major, minor);
			}
		});
	}

	/** 信标所在景点的三维场景（arg2=13） */
	public static void getSpot3DSceneByIbeaconId(final String uuid, final String major, final String minor,
			Handler handler, int action) {
		post(handler, action, 13, new Query() {
			public Object run(AppContext appContext) throws AppException {
				return appContext.getSpot3DSceneByIbeaconId(uuid, major, minor);
			}
		});
	}

	/**
	 * 场景的飞行路线：scenePath+sceneName+"/route/"下的路线文件（首行为路线名），
	 * 返回[{"routename":..,"routepath":..}]，没有路线时返回""
	 */
	public static String getRoutes(String sceneName) {
		// listFiles returns null when the folder is missing or unreadable, and an empty array when
		// the folder is empty; both cases give "".
		File[] files = new File(scenePath + sceneName + "/route/").listFiles();
		if (files == null || files.length == 0)
			return "";
		// Sorting by path gives a stable route order, since listFiles guarantees no order.
		Arrays.sort(files);
		JSONArray routes = new JSONArray();
		try {
			for (File file : files) {
				JSONObject route = new JSONObject();
				// The route name is the first line of the file, trimmed, so a trailing \r from
				// CRLF line endings is dropped; for example, "Lake loop\r\nrest of file" gives
				// "Lake loop".
				route.put("routename", StringUtils.getString(new FileInputStream(file)).split("\\n")[0].trim());
				// routepath is the bare file name, not a full path.
				route.put("routepath", file.getName());
				routes.put(route);
			}
		} catch (Exception e) {
			// Any failure, such as an unreadable file or a JSON error, discards the routes
			// gathered so far and returns "", the same result as having no routes.
			return "";
		}
		return routes.toString();
	}
}
