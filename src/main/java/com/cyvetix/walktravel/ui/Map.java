/*
 * Shows a map that tracks the user's position and places markers for nearby scenic spots, hotels,
 * restaurants, shopping and public-service points, fetched one page at a time from AppContext. A
 * background thread regularly starts the location client for a single fix. Each fix, long press or
 * page button sets the query centre and calls loadPoiDataNearby, which clears the map and starts
 * one worker thread per enabled category. Each worker posts its list to a category Handler on the
 * UI thread; the handler parses each WKT point, adds a marker and packs the item's fields into the
 * marker title. Tapping a marker unpacks that title into an info window that opens the matching
 * detail screen. Setting map_navi's tag makes the next fix plan a route instead of reloading
 * markers.
 */
package com.cyvetix.walktravel.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.cyvetix.walktravel.AppContext;
import com.cyvetix.walktravel.AppException;
import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.bean.Business;
import com.cyvetix.walktravel.bean.BusinessList;
import com.cyvetix.walktravel.bean.Hotel;
import com.cyvetix.walktravel.bean.HotelList;
import com.cyvetix.walktravel.bean.Infrastructure;
import com.cyvetix.walktravel.bean.InfrastructureList;
import com.cyvetix.walktravel.bean.Restaurant;
import com.cyvetix.walktravel.bean.RestaurantList;
import com.cyvetix.walktravel.bean.SpotArea;
import com.cyvetix.walktravel.bean.SpotAreaList;
import com.cyvetix.walktravel.bean.URLs;
import com.cyvetix.walktravel.common.BitmapManager;
import com.cyvetix.walktravel.common.StringUtils;
import com.cyvetix.walktravel.common.UIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own button clicks, which toggle categories, and map taps, which only close the info
 * window. Most state is held in plain fields shared by the UI thread, the polling thread and SDK
 * callbacks.
 */
public class Map extends BaseActivity implements View.OnClickListener,
		BaiduMap.OnMapClickListener {

	/**
	 * Covers the map while the navigation engine initialises. Every category handler and both
	 * route-plan callbacks hide it again.
	 */
	RelativeLayout ProgessBar_layout;
	AppContext appContext;
	MapView mMapView = null; // 地图View
	BaiduMap mBaiduMap;
	/**
	 * Entries use the same comma-joined format as marker titles (type,id,WKT,preview,name).
	 * loadPoiDataNearby empties it, the spot and restaurant handlers append to it, and it is
	 * handed to NearbyPopWindow when the text is tapped.
	 */
	List<String> list=new ArrayList<String>();
	/**
	 * Stays null until the text view is first tapped. The polling thread skips location requests
	 * while it is showing, and handlers refresh its adapter whenever it exists.
	 */
	NearbyPopWindow nearbyPopWindow;
	// UI相关  
	Button module_top_right; // 上方按钮
	Button module_top_left;
	TextView module_top_title;
	Button next,pre;
	Button num;
	TextView text;
	/**
	 * Receives every fix, whether it comes from polling, the location button or the navigation
	 * link.
	 */
	MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocationClient = null;
	// 定位相关
	// 页码
	int curPageIndex = 1;
	// POI查询时的中心点，以此为中心搜索指定范围内的POI信息
	double queryLon = 0;
	/**
	 * Together with queryLon, this is overwritten by each location fix and each long press. The
	 * page buttons reuse the last pair, so paging stays on the same centre.
	 */
	double queryLat = 0;
	// poi查询的范围
	public static double radius = 1000;
	// 定位刷新间隔（毫秒）
	public static int time = 30000;
	// 景点、酒店、餐饮、购物、公共服务点显示标识
	boolean isSpot = true;
	/**
	 * The category flags start true and are flipped by onClick. Only loadPoiDataNearby reads them,
	 * so a change shows at the next load.
	 */
	boolean isHotel = true;
	boolean isRestaurant = true;
	boolean isBusiness = true;
	boolean isInfrastructure = true;

	/**
	 * These are created in onCreate on the UI thread, so messages sent by the loader threads are
	 * handled there, where the map and views may be touched.
	 */
	Handler spotAreaHandler;
	Handler hotelHandler;
	Handler restaurantHandler;
	Handler businessHandler;
	Handler infrastructureHandler;

	// 地图标注
	BitmapDescriptor longClickBit = BitmapDescriptorFactory
			.fromResource(R.drawable.da_marker_red);
	/**
	 * Every category marker is added with zIndex 5, the same as the long-press marker.
	 */
	BitmapDescriptor spotAreaBit = BitmapDescriptorFactory
			.fromResource(R.drawable.tree_t);
	BitmapDescriptor hotelBit = BitmapDescriptorFactory
			.fromResource(R.drawable.hotel_t);
	BitmapDescriptor restaurantBit = BitmapDescriptorFactory
			.fromResource(R.drawable.food_t);
	BitmapDescriptor businessBit = BitmapDescriptorFactory
			.fromResource(R.drawable.buy_t);
	BitmapDescriptor infrastructureBit = BitmapDescriptorFactory
			.fromResource(R.drawable.ent_t);

	// POI 厅或景点浮窗的弹出布局
	LinearLayout popview; // POI 厅或景点浮窗
	ImageView map_icon; // 图标
	TextView map_bubbleTitle; // 标题
	TextView map_bubbleText; // 文本

	/**
	 * Its tag is 0 or 1; 1 means the next location fix plans a route to spotPtWktStr instead of
	 * reloading markers. It always holds the link from the most recently tapped marker's bubble.
	 */
	TextView map_navi;
	
	BitmapManager bmpManager;

	/**
	 * Holds the WKT of the marker whose navigation link was tapped; initListener parses the route
	 * end point from it.
	 */
	String spotPtWktStr;
	/**
	 * Kept across reloads so loadPoiDataNearby can redraw the long-press marker after clearing the
	 * map. Each location fix sets it to null, so a fix drops that marker.
	 */
	OverlayOptions longClickMarkOps;

	// 浮动窗口
	private InfoWindow mInfoWindow;

	// 标记按钮
	Button btn_spot;
	Button btn_hotel;
	Button btn_restaurant;
	Button btn_business;
	Button btn_infrustructure;

	//获得屏幕上当前地图中心位置半径一定距离的POI信息
	Thread thr;
	/**
	 * Builds the title bar, the paging and category buttons and the map listeners. It then sets up
	 * the handlers and location polling, and the navigation engine when external storage is
	 * mounted.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_map);
		appContext=(AppContext)getApplication();
		text = (TextView) findViewById(R.id.textview);

		// Tapping the nearby text opens a popup over list. The text stays hidden until a spot or
		// restaurant reply arrives.
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nearbyPopWindow = new NearbyPopWindow(Map.this,list,0);
				nearbyPopWindow.showPopupWindow(text);
			}
		});
		// 去除文本框
		text.setVisibility(View.GONE);
		// 上方按钮
		module_top_left = (Button) findViewById(R.id.module_top_left);
		module_top_title = (TextView) findViewById(R.id.module_top_title);
		module_top_title.setText("地图");

		module_top_right = (Button) findViewById(R.id.title_right_button);
		Drawable image_location = getResources().getDrawable(
				R.drawable.location_small_icon2);
		image_location.setBounds(0, 0, image_location.getMinimumWidth(),
				image_location.getMinimumHeight());
		module_top_right.setCompoundDrawables(image_location, null, null, null);
		module_top_right.setVisibility(View.VISIBLE);
		module_top_right.setText("我的位置");
		module_top_right.setTag(1); // 设置tag，判断是否点击过定位 1代表可以定位，0代表不
		// 点击定位到当前位置
		module_top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to page 1 and re-arms the recentre tag, so the next fix both moves the
				// camera and reloads markers around the user.
				curPageIndex = 1;
				module_top_right.setTag(1);
				// start() comes first because requestLocation is only issued once the client
				// reports it is started. The listener stops the client again after the fix.
				mLocationClient.start();
				if (mLocationClient != null
						&& mLocationClient.isStarted()) {
					mLocationClient.requestLocation();
				}
			}
		});

		num = (Button) findViewById(R.id.num);
		num.setText("1");

		pre = (Button) findViewById(R.id.pre);
		pre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Keeps the page number at 1 or above; num is updated to match curPageIndex before
				// the reload.
				if (curPageIndex > 1) {
					curPageIndex--;
					num.setText(curPageIndex + "");
					loadPoiDataNearby(queryLon, queryLat);
				} else
					UIHelper.ToastMessage(Map.this, "已是第一页！");
			}
		});
		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No upper bound is checked; the handlers draw whatever each category returns for
				// that page, possibly nothing.
				curPageIndex++;
				num.setText(curPageIndex + "");
				loadPoiDataNearby(queryLon, queryLat);
			}
		});

		// 标注按钮
		btn_spot = (Button) findViewById(R.id.btn_spot);
		btn_spot.setOnClickListener(this);
		btn_hotel = (Button) findViewById(R.id.btn_hotel);
		btn_hotel.setOnClickListener(this);
		btn_restaurant = (Button) findViewById(R.id.btn_restaurant);
		btn_restaurant.setOnClickListener(this);
		btn_business = (Button) findViewById(R.id.btn_business);
		btn_business.setOnClickListener(this);
		btn_infrustructure = (Button) findViewById(R.id.btn_infrustructure);
		btn_infrustructure.setOnClickListener(this);

		ProgessBar_layout = (RelativeLayout) findViewById(R.id.ProgessBar_layout);

		mMapView = (MapView) findViewById(R.id.bmapsView); // 找布局文件上的id

		mBaiduMap = mMapView.getMap(); // 获取到BaiduMap对象
		mBaiduMap.setMyLocationEnabled(true);//设置可以定位
		mBaiduMap.setOnMapClickListener(this);
		// BitmapManager is built with the widget_dface bitmap and later loads bubble thumbnails
		// into map_icon.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				this.getResources(), R.drawable.widget_dface));
		// 地图长按事件：在长按点加标注并查询周边POI
		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng point) {

				// The options are only stored here, not added. loadPoiDataNearby clears the map
				// and then adds them, so the pin survives the reload, but it has no title.
				longClickMarkOps = new MarkerOptions().position(point)
						.icon(longClickBit).zIndex(5);
				// 从第一页开始查询
				curPageIndex = 1;
				// A long press moves the query centre away from the user until the next location
				// fix resets it.
				queryLon = point.longitude;
				queryLat = point.latitude;
				loadPoiDataNearby(queryLon, queryLat);
			}
		});

		// 覆盖物（标注）点击事件监听
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				// The long-pressed point's own marker has no title and no bubble.
				if (marker.getTitle() == null) {
					// Returning false marks the click as not handled here, so no bubble is built
					// for the untitled pin.
					return false;
				}
				// A new bubble layout is inflated on every tap, so map_icon, map_bubbleTitle,
				// map_bubbleText and map_navi always refer to the latest bubble.
				popview = (LinearLayout) getLayoutInflater().inflate(
						R.layout.popview, null);
				map_icon = (ImageView) popview.findViewById(R.id.map_icon);
				map_bubbleTitle = (TextView) popview
						.findViewById(R.id.map_bubbleTitle);
				map_bubbleText = (TextView) popview
						.findViewById(R.id.map_bubbleText);
				map_bubbleText.getPaint().setFlags(
						Paint.UNDERLINE_TEXT_FLAG); // 下划线
				map_bubbleText.getPaint().setAntiAlias(true); // 去掉锯齿
				map_navi = (TextView) popview
						.findViewById(R.id.map_navi);
				map_navi.getPaint().setFlags(
						Paint.UNDERLINE_TEXT_FLAG); // 下划线
				map_navi.getPaint().setAntiAlias(true); // 去掉锯齿
				map_navi.setTag(0); 
				// 标题格式：类型,id,坐标WKT,预览图,名称
				String[] detailInfo = marker.getTitle().split(",", -1);

				// The split limit of -1 keeps trailing empty fields, so a title built by the
				// handlers always yields five elements. The WKT has a space, not a comma, between
				// its coordinates, so it stays one field. Example: "hotel,7,POINT(116.4
				// 39.9),a/b.png,Inn" gives type hotel, id 7, preview a/b.png and name Inn.
				final String type=detailInfo[0];
				final String id = detailInfo[1];
				final String geoWkt=detailInfo[2];
				final String preview = detailInfo[3];
				final String name = detailInfo[4];
				String faceURL=detailInfo[3];
				// Previews that are empty or end in portrait.gif show the bundled img_none image
				// instead of a download.
				if (faceURL.endsWith("portrait.gif")|| StringUtils.isEmpty(faceURL)) {
					map_icon.setImageResource(R.drawable.img_none);

				} else {
					// Drops the extension and requests a _detail.jpg file from the server's
					// thumbnail folder. Example: preview a/b.png requests a path ending in
					// a/b_detail.jpg.
					faceURL = faceURL.substring(0,
							faceURL.lastIndexOf('.'));
					bmpManager.loadBitmap(
							URLs.HTTP + URLs.HOST + "/ExampleSite/Thumbnail/" + faceURL + "_detail.jpg ", map_icon);
				}

				map_bubbleTitle.setText(name);

				map_navi.setFocusable(true);
				// 导航点击事件
				map_navi.setVisibility(View.GONE);
				// Setting the tag to 1 and requesting one fix sends that fix into initListener as
				// the route start, with this marker's WKT as the destination, instead of reloading
				// markers.
				map_navi.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						map_navi.setTag(1);

						spotPtWktStr = geoWkt;
						mLocationClient.start();
						// 单次定位获取当前点至景点间的路线规划
						if (mLocationClient != null
								&& mLocationClient.isStarted()) {
							mLocationClient.requestLocation();
						}
					}
				});
				// Dispatches on the type string to the matching UIHelper detail screen; an unknown
				// type does nothing.
				map_bubbleText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (type.equals("spot")) {
							UIHelper.showPoiSpotAreaDetail(view.getContext(), id,
									name, geoWkt,preview);
						} else if (type.equals("hotel")) {
							UIHelper.showPoiHotelDetail(view.getContext(), id,
									name, geoWkt);
						} else if (type.equals("restaurant")) {
							UIHelper.showPoiRestaurantDetail(
									view.getContext(), id, name,geoWkt);
						} else if (type.equals("business")) {
							UIHelper.showPoiBusinessDetail(view.getContext(),
									id, name,geoWkt);
						} else if (type.equals("infrastructure")) {
							UIHelper.showPoiInfrastructureDetail(
									view.getContext(), id, name,geoWkt);
						}
						
					}
				});
				// Hides the window first, then opens the same detail screen as the text link,
				// using the activity as context.
				InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
					public void onInfoWindowClick() {
						mBaiduMap.hideInfoWindow();
						if (type.equals("spot")) {
							UIHelper.showPoiSpotAreaDetail(Map.this, id,
									name, geoWkt,preview);
						} else if (type.equals("hotel")) {
							UIHelper.showPoiHotelDetail(Map.this, id,
									name, geoWkt);
						} else if (type.equals("restaurant")) {
							UIHelper.showPoiRestaurantDetail(Map.this,
									id, name,geoWkt);
						} else if (type.equals("business")) {
							UIHelper.showPoiBusinessDetail(Map.this, id,
									name,geoWkt);
						} else if (type.equals("infrastructure")) {
							UIHelper.showPoiInfrastructureDetail(Map.this,
									id,
									name,geoWkt);
						}
					}

				};
				// Anchors the window at the marker's position with a y offset of -47; taps on the
				// window are reported through listener.
				mInfoWindow = new InfoWindow(
						BitmapDescriptorFactory.fromView(popview),
						marker.getPosition(), -47, listener);
				// A plain map tap hides this window through onMapClick.
				mBaiduMap.showInfoWindow(mInfoWindow);
				// 点击后弹出文本，不加载marker的点击事件
				return true;
			}
		});

		// initHandler must run before initLocation. The polling thread starts at once, and its
		// first fix calls loadPoiDataNearby, which passes these handler fields to the loader
		// threads.
		initHandler();
		initLocation();
		// 初始化导航相关
		if (initDirs()) {
			initNavi();
		}  
		
	}

	/**
	 * Creates the location client with bd09ll coordinates and starts a thread that asks for one
	 * fix every time ms (30000 = 30 s) until onDestroy interrupts it.
	 */
	private void initLocation() {
		
		// The client is built from the application context, and its one listener, myListener, is
		// registered once.
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener); // 注册监听函数

		// bd09ll matches the map's own coordinates, so a fix can be drawn directly; it is
		// converted by bd_decrypt only for route planning.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setAddrType("all"); // 返回的定位结果包含地址信息
		option.setCoorType("bd09ll"); // 设置坐标类型
		 mLocationClient.setLocOption(option);

		// 程序启动定位相关操作
		thr = new Thread() {
			public void run() {
				while (true) {
					// While the nearby popup is open, polling is skipped so a fix does not clear
					// the list it shows. The loop still sleeps for time ms.
					if(nearbyPopWindow == null || !nearbyPopWindow.isShowing()){
						mLocationClient.start();
						// 单次定位获取当前点经纬度，然后加载周边数据
						if (mLocationClient != null && mLocationClient.isStarted()) {
							mLocationClient.requestLocation();
						}
					}
					// onDestroy interrupts this thread. The interrupt either lands in sleep and
					// ends run through the catch, or sets the flag that makes the next sleep throw
					// at once.
					try {
						Thread.sleep(time);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		
		thr.start();
	}

	/**
	 * Builds one Handler per category. Each receives msg.what as the item count (0 for an empty
	 * page), or -1 with the AppException in obj. Each hides the progress layout in every case and
	 * adds markers only when the count is 0 or more.
	 */
	private void initHandler() {
		spotAreaHandler = new Handler() {
			public void handleMessage(Message msg) {
				ProgessBar_layout.setVisibility(View.GONE);
				// str starts with a space, so appending it changes the text from the bare prefix
				// even for an empty page. Example: "附近:" plus " A,B," gives "附近: A,B,".
				String str=" ";
				if (msg.what >= 0) {
					SpotAreaList spotAreaList = (SpotAreaList) msg.obj;
					for (SpotArea spotArea : spotAreaList.getSpotAreaList()) {
						String geoWKT = spotArea.getGeography();
						// Takes the text between the first '(' and the last ')' and splits it on
						// spaces, so "POINT(116.40 39.91)" gives lon 116.40 and lat 39.91. LatLng
						// takes latitude first.
						String[] geoArr = geoWKT.substring(
								geoWKT.indexOf("(") + 1,
								geoWKT.lastIndexOf(")")).split(" ", -1);
						double lon = Double.parseDouble(geoArr[0]);
						double lat = Double.parseDouble(geoArr[1]);
						OverlayOptions spotAreaOps = new MarkerOptions()
								.position(new LatLng(lat, lon))
								.icon(spotAreaBit).zIndex(5);
						Marker marker = (Marker) mBaiduMap
								.addOverlay(spotAreaOps);
						// The marker click listener reads the item's details back from this title,
						// splitting it on commas in this order.
						marker.setTitle("spot,"+spotArea.getId()+","+spotArea.getGeography()+","+spotArea.getPreview()+","+spotArea.getSpotName());
						str = str + spotArea.getSpotName() + ",";
						String s="spot,"+spotArea.getId()+","+spotArea.getGeography()+","+spotArea.getPreview()+","+spotArea.getSpotName();
						list.add(s);
						// The popup may already be open, so its adapter is told that the list has
						// grown.
						if (nearbyPopWindow != null){
							nearbyPopWindow.adapter.notifyDataSetChanged();
						}
					}
					text.setText(text.getText().toString() + str);
					// Shows the text once anything has been appended. loadPoiDataNearby resets it
					// to the prefix and hides it before each load.
					if (!text.getText().toString().equals("附近:")) {
						text.setVisibility(View.VISIBLE);
					}
				}
			}
		};

		// Uses the same parsing and title format as the spot handler, but adds markers without
		// touching list or text.
		hotelHandler = new Handler() {
			public void handleMessage(Message msg) {
				ProgessBar_layout.setVisibility(View.GONE);
				String str=" ";
				if (msg.what >= 0) {
					HotelList hotelList = (HotelList) msg.obj;
					for (Hotel hotel : hotelList.getHotelList()) {
						String geoWKT = hotel.getGeography();
						String[] geoArr = geoWKT.substring(
								geoWKT.indexOf("(") + 1,
								geoWKT.lastIndexOf(")")).split(" ", -1);
						double lon = Double.parseDouble(geoArr[0]);
						double lat = Double.parseDouble(geoArr[1]);
						OverlayOptions hotelOps = new MarkerOptions()
								.position(new LatLng(lat, lon))
								.icon(hotelBit).zIndex(5);
						Marker marker = (Marker) mBaiduMap.addOverlay(hotelOps);
						marker.setTitle("hotel,"+hotel.getId()+","+hotel.getGeography()+","+hotel.getPreview()+","+hotel.getName());
						str=str+hotel.getName()+",";
					}
				}
			}
		};

		// Follows the same steps as the spot handler, including adding entries to list and
		// appending names to text.
		restaurantHandler = new Handler() {
			public void handleMessage(Message msg) {
				ProgessBar_layout.setVisibility(View.GONE);
				String str=" ";
				if (msg.what >= 0) {
					RestaurantList restaurantList = (RestaurantList) msg.obj;
					for (Restaurant restaurant : restaurantList
							.getRestaurantList()) {
						String geoWKT = restaurant.getGeography();
						String[] geoArr = geoWKT.substring(
								geoWKT.indexOf("(") + 1,
								geoWKT.lastIndexOf(")")).split(" ", -1);
						double lon = Double.parseDouble(geoArr[0]);
						double lat = Double.parseDouble(geoArr[1]);
						OverlayOptions restaurantOps = new MarkerOptions()
								.position(new LatLng(lat, lon))
								.icon(restaurantBit).zIndex(5);
						Marker marker = (Marker) mBaiduMap
								.addOverlay(restaurantOps);
						marker.setTitle("restaurant,"+restaurant.getId()+","+restaurant.getGeography()+","+restaurant.getPreview()+","+restaurant.getName());
						str=str+restaurant.getName()+",";
						String s="restaurant,"+restaurant.getId()+","+restaurant.getGeography()+","+restaurant.getPreview()+","+restaurant.getName();
						list.add(s);
						if (nearbyPopWindow != null){
							nearbyPopWindow.adapter.notifyDataSetChanged();
						}
					}
					text.setText(text.getText().toString() + str);
					if (!text.getText().toString().equals("附近:")) {
						text.setVisibility(View.VISIBLE);
					}
				}
			}
		};

		// Adds business markers with the same title format; like the hotel handler, it leaves list
		// and text as they are.
		businessHandler = new Handler() {
			public void handleMessage(Message msg) {
				ProgessBar_layout.setVisibility(View.GONE);
				if (msg.what >= 0) {
					BusinessList businessList = (BusinessList) msg.obj;
					for (Business business : businessList.getBusinessList()) {
						String geoWKT = business.getGeography();
						String[] geoArr = geoWKT.substring(
								geoWKT.indexOf("(") + 1,
								geoWKT.lastIndexOf(")")).split(" ", -1);
						double lon = Double.parseDouble(geoArr[0]);
						double lat = Double.parseDouble(geoArr[1]);
						OverlayOptions businessOps = new MarkerOptions()
								.position(new LatLng(lat, lon))
								.icon(businessBit).zIndex(5);
						Marker marker = (Marker) mBaiduMap
								.addOverlay(businessOps);
						marker.setTitle("business,"+business.getId()+","+business.getGeography()+","+business.getPreview()+","+business.getName());

					}
				}
			}
		};

		// Adds public-service markers with the same title format, leaving list and text as they
		// are.
		infrastructureHandler = new Handler() {
			public void handleMessage(Message msg) {
				ProgessBar_layout.setVisibility(View.GONE);
				if (msg.what >= 0) {
					InfrastructureList infrastructList = (InfrastructureList) msg.obj;
					for (Infrastructure infrastructure : infrastructList
							.getInfrastructureList()) {
						String geoWKT = infrastructure.getGeography();
						String[] geoArr = geoWKT.substring(
								geoWKT.indexOf("(") + 1,
								geoWKT.lastIndexOf(")")).split(" ", -1);
						double lon = Double.parseDouble(geoArr[0]);
						double lat = Double.parseDouble(geoArr[1]);
						OverlayOptions infrastructureOps = new MarkerOptions()
								.position(new LatLng(lat, lon))
								.icon(infrastructureBit).zIndex(5);
						Marker marker = (Marker) mBaiduMap
								.addOverlay(infrastructureOps);
						marker.setTitle("infrastructure,"+infrastructure.getId()+","+infrastructure.getGeography()+","+infrastructure.getPreview()+","+infrastructure.getName());

					}
				}
			}
		};
	}

	/**
	 * Runs the AppContext query off the UI thread and sends exactly one message to handler, so the
	 * progress layout is hidden even on failure. isRefresh is passed as true on every call.
	 */
	private void loadLvSpotAreaDataNearby(final int pageIndex,
			final double lon, final double lat, final double radius,
			final Handler handler) {
			new Thread() {
				public void run() { 
					Message msg = new Message();
					boolean isRefresh = true;
					try {
						SpotAreaList list = appContext.getSpotAreaListNearby(pageIndex, lon
								, lat, radius, isRefresh);
						// what carries the item count; the handler treats any value of 0 or more
						// as success and casts obj to the list type.
						msg.what = list.getSpotAreaList().size();
						msg.obj = list;
					} catch (AppException e) {
						e.printStackTrace();
						// -1 marks failure. The exception goes into obj, but the handlers do not
						// read obj for negative values.
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}.start();
		
	}

	/**
	 * The hotel counterpart of the spot loader, with the same message protocol.
	 */
	private void loadLvHotelDataNearby(final int pageIndex, final double lon,
			final double lat, final double radius, final Handler handler) {
			new Thread() {
				public void run() {
					Message msg = new Message();
					boolean isRefresh = true;
					try {
						HotelList list = appContext.getHotelListNearby(pageIndex, lon,
								lat, radius, isRefresh);
						msg.what = list.getHotelList().size();
						msg.obj = list;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}.start();
		
	}

	/**
	 * The restaurant counterpart; loadPoiDataNearby passes restaurantHandler as its handler.
	 */
	private void loadLvRestaurantDataNearby(final int pageIndex,
			final double lon, final double lat, final double radius,
			final Handler handler) {
			new Thread() {
				public void run() {
					Message msg = new Message();
					boolean isRefresh = true;
					try {
						RestaurantList list = appContext.getRestaurantListNearby(pageIndex,
								lon, lat, radius, isRefresh);
						msg.what = list.getRestaurantList().size();  
						msg.obj = list;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}.start();
		
	}

	/**
	 * The business counterpart, replying to businessHandler.
	 */
	private void loadLvBusinessDataNearby(final int pageIndex,
			final double lon, final double lat, final double radius,
			final Handler handler) {
			new Thread() {
				public void run() {
					Message msg = new Message();
					boolean isRefresh = true;
					try {
						BusinessList list = appContext.getBusinessListNearby(pageIndex,
								lon, lat, radius, isRefresh);
						msg.what = list.getBusinessList().size();
						msg.obj = list;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}.start();
		
	}

	/**
	 * The public-service counterpart, replying to infrastructureHandler.
	 */
	private void loadLvInfrastructureDataNearby(final int pageIndex,
			final double lon, final double lat, final double radius,
			final Handler handler) {
			new Thread() {
				public void run() {
					Message msg = new Message();
					boolean isRefresh = true;
					try {
						InfrastructureList list = appContext.getInfrastructureListNearby(pageIndex,
								lon, lat, radius, isRefresh);
						msg.what = list.getInfrastructureList().size();
						msg.obj = list;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}.start();		
	}

	/**
	 * Reloads every enabled category around (curLon, curLat) for curPageIndex. The map is cleared
	 * at once, then up to five threads run in parallel. Replies can arrive in any order, so the
	 * order of markers and of names in the text is not fixed.
	 */
	private void loadPoiDataNearby(double curLon, double curLat) {
		text.setText("附近:");
		text.setVisibility(View.GONE);
		// Calling removeAll with the list itself empties it, the same as clear().
		list.removeAll(list);
		// Clears every overlay, including the previous page's markers and the long-press pin,
		// which is re-added next.
		mBaiduMap.clear();
		// 弹出标记为长按marker
		if (longClickMarkOps != null) {
			mBaiduMap.addOverlay(longClickMarkOps);
		}
		// The page index is read now, so a page button pressed later starts a separate load.
		if (isSpot) {
			loadLvSpotAreaDataNearby(curPageIndex,curLon, curLat, radius, spotAreaHandler);
		}
		if (isHotel) {
			loadLvHotelDataNearby(curPageIndex, curLon, curLat, radius,hotelHandler);
		}
		if (isRestaurant) {
			loadLvRestaurantDataNearby(curPageIndex, curLon, curLat, radius,
					restaurantHandler);
		}
		if (isBusiness) {
			loadLvBusinessDataNearby(curPageIndex, curLon, curLat, radius,
					businessHandler);
		}
		if (isInfrastructure) {
			loadLvInfrastructureDataNearby(curPageIndex, curLon, curLat, radius,
					infrastructureHandler);
		}
	}

	/**
	 * Each category button keeps its state in its tag text, and getTag() must be non-null because
	 * toString() is called on it. A tag equal to the "关闭…" label turns the category off; any other
	 * value turns it on. Nothing is reloaded here.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_spot:
			if (v.getTag().toString().equals("关闭景点")) {
				v.setBackgroundResource(R.drawable.tree_black);
				v.setTag("开启景点");
				isSpot = false;
			} else {
				v.setBackgroundResource(R.drawable.tree_normal);
				v.setTag("关闭景点");
				isSpot = true;
			}
			break;
		case R.id.btn_hotel:
			if (v.getTag().toString().equals("关闭酒店")) {
				v.setBackgroundResource(R.drawable.hotel_black);
				v.setTag("开启酒店");
				isHotel = false;
			} else {
				v.setBackgroundResource(R.drawable.hotel_nor);
				v.setTag("关闭酒店");
				isHotel = true;
			}
			break;
		case R.id.btn_restaurant:
			if (v.getTag().toString().equals("关闭餐饮")) {
				v.setBackgroundResource(R.drawable.food_black);
				v.setTag("开启餐饮");
				isRestaurant = false;
			} else {
				v.setBackgroundResource(R.drawable.food_nor);
				v.setTag("关闭餐饮");
				isRestaurant = true;
			}
			break;
		case R.id.btn_business:
			if (v.getTag().toString().equals("关闭购物")) {
				v.setBackgroundResource(R.drawable.buy_black);
				v.setTag("开启购物");
				isBusiness = false;
			} else {
				v.setBackgroundResource(R.drawable.buy_nor);
				v.setTag("关闭购物");
				isBusiness = true;
			}
			break;
		case R.id.btn_infrustructure:
			if (v.getTag().toString().equals("关闭公共服务")) {
				v.setBackgroundResource(R.drawable.ent_black);
				v.setTag("开启公共服务");
				isInfrastructure = false;
			} else {
				v.setBackgroundResource(R.drawable.ent_nor);
				v.setTag("关闭公共服务");
				isInfrastructure = true;
			}
			break;
		default:
			break;
		} 
	}

	@Override
	protected void onPause() {

		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// 恢复地图
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * Destroys the map view, then interrupts the polling thread and stops the client so no more
	 * fixes are requested. mMapView is set to null, and MyLocationListenner checks for that before
	 * touching the map.
	 */
	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		// 定位服务及时释放，避免耗电
		thr.interrupt(); // ends the polling thread
		mLocationClient.stop(); // 关闭定位服务
		mBaiduMap.setMyLocationEnabled(false);//关闭定位图层
		mMapView = null;
		super.onDestroy();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener { 

		/**
		 * Each fix first updates the query centre. While the map view is alive, it then moves the
		 * location dot, recentres once if requested, and either plans a route or reloads markers.
		 * Finally it stops the client, so the next start() leads to a new single fix.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			queryLon = location.getLongitude();
			queryLat = location.getLatitude();
				if (location != null && mMapView != null) {
					MyLocationData locData = new MyLocationData.Builder()
							.accuracy(location.getRadius())
							.direction(100)
							.latitude(location.getLatitude())
							.longitude(location.getLongitude())
							.build();
					mBaiduMap.setMyLocationData(locData);	
					
					LatLng centerPt = new LatLng(location.getLatitude(),location.getLongitude());
					//定义地图状态
			        MapStatusUpdate u=MapStatusUpdateFactory
			        		.newLatLng(centerPt);
			        // The tag is the Integer set in onCreate and by the location button. After one
			        // recentre it becomes 0, so periodic fixes update the dot without moving the
			        // camera.
			        if((Integer)module_top_right.getTag() == 1){
			        	//改变地图状态
						mBaiduMap.animateMapStatus(u);
						module_top_right.setTag(0);
			        }
					
					// Any long-press pin is dropped, so the reload below centres on the user
					// without it.
					longClickMarkOps=null;
					// The tag is compared as text because it holds an Integer; "1" means the fix
					// came from a navigation tap. Resetting it to 0 makes later fixes reload
					// markers again.
					if(map_navi != null && map_navi.getTag().toString().equals("1")){
						initListener(queryLon,queryLat);
						map_navi.setTag(0);
					}else{
						//周边数据加载
						loadPoiDataNearby(queryLon, queryLat);
					}
					// 单次定位完成后停止定位服务
					if (mLocationClient != null) {
						mLocationClient.stop(); // 关闭定位服务
					}
				} 
		}
		
				

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	/**
	 * A tap on empty map closes the marker bubble.
	 */
	@Override
	public void onMapClick(LatLng point) {
		mBaiduMap.hideInfoWindow();
	}

	/**
	 * Returning false leaves taps on the map's built-in POIs unhandled here.
	 */
	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}

	// 导航部分
	private static final String APP_FOLDER_NAME = "WalkTravel";

	/**
	 * Holds the root of mounted external storage, or null. The navigation folder and its native
	 * library path are both built under it.
	 */
	private String mSDCardPath = null;

	/**
	 * The Bundle key under which the start node is passed to BNDemoGuideActivity.
	 */
	public static final String ROUTE_PLAN_NODE = "routePlanNode";

	public static final String TAG = "NaviSDkDemo";

	/**
	 * Returns true when external storage is mounted and creating WalkTravel under it did not
	 * throw. A false result skips initNavi, so no navigation engine is set up.
	 */
	private boolean initDirs() {

		boolean initnSuccess = false;
		mSDCardPath = getSdcardDir();
		if (mSDCardPath != null) {
			File f = new File(mSDCardPath, APP_FOLDER_NAME);
			if (!f.exists()) {
				try {
					f.mkdir();
				} catch (Exception e) {
					e.printStackTrace();
					return initnSuccess;
				}
			}
			initnSuccess = true;
		}
		return initnSuccess;
	}

	/**
	 * Sets the native library path and starts the engine's initialisation. initStart shows the
	 * progress layout, and initSuccess or initFailed hides it. initListener checks isNaviInited,
	 * so route planning does nothing until this finishes.
	 */
	private void initNavi() {

		BaiduNaviManager.getInstance().setNativeLibraryPath(
				mSDCardPath + "/" + APP_FOLDER_NAME);
		BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME,
				new BaiduNaviManager.NaviInitListener() {

					@Override
					public void onAuthResult(int status, String msg) {
						String result;
						if (0 == status) {
							result = "key校验成功!";
						} else {
							result = "key校验失败, " + msg;
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
							}
						});
					}

					public void initStart() {
						ProgessBar_layout.setVisibility(View.VISIBLE);
					}

					public void initSuccess() {
						ProgessBar_layout.setVisibility(View.GONE);
					}

					public void initFailed() {
						Toast.makeText(Map.this, "百度导航引擎初始化失败",
								Toast.LENGTH_SHORT).show();
						ProgessBar_layout.setVisibility(View.GONE);
					}

				}, null);

	}

	/**
	 * Returns null whenever the storage state is anything other than mounted, including read-only.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * Receives the outcome of launchNavigator and keeps the start node so it can be handed to the
	 * guidance screen.
	 */
	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			Intent intent = new Intent(Map.this, BNDemoGuideActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
			intent.putExtras(bundle);
			ProgessBar_layout.setVisibility(View.GONE);
			// Any running guidance is quit without a dialog before the guide activity starts with
			// the new route.
			BNRouteGuideManager.getInstance().forceQuitNaviWithoutDialog();
			startActivity(intent);
		}

		/**
		 * On failure the map screen stays as it was, apart from the toast and hiding the progress
		 * layout.
		 */
		@Override
		public void onRoutePlanFailed() {
			Toast.makeText(Map.this, "路线规划失败", Toast.LENGTH_SHORT).show();
			ProgessBar_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing unless the navigation engine has finished initialising. Both ends arrive in
	 * bd09ll, one from the fix and one from the marker WKT, and are converted to GCJ02 before the
	 * nodes are built.
	 */
	private void initListener(double startLon, double startLat) {

		if (BaiduNaviManager.isNaviInited()) {

			// 起点坐标
			double[] bd_startLatLng = bd_decrypt(startLon, startLat);
			// bd_decrypt returns {lon, lat}, the same order as the node constructor's arguments.
			startLon = bd_startLatLng[0];
			startLat = bd_startLatLng[1];
			BNRoutePlanNode sNode = new BNRoutePlanNode(startLon, startLat,
					"当前位置", null, BNRoutePlanNode.CoordinateType.GCJ02);

			// 终点坐标
			String[] centerArr = spotPtWktStr.substring(
					spotPtWktStr.indexOf("(") + 1, spotPtWktStr.lastIndexOf(")"))
					.split(" ", -1);
			// Uses the same '(' … ')' parsing as the handlers: the first token is longitude, the
			// second is latitude.
			double targetLon = Double.parseDouble(centerArr[0]);
			double targetLat = Double.parseDouble(centerArr[1]);
			double[] bd_targetLatLng = bd_decrypt(targetLon, targetLat);
			targetLon = bd_targetLatLng[0];
			targetLat = bd_targetLatLng[1];
			BNRoutePlanNode eNode = new BNRoutePlanNode(targetLon, targetLat,
					"", null, BNRoutePlanNode.CoordinateType.GCJ02);

			if (sNode != null && eNode != null) {
				List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
				// Start first, then end; the listener also keeps the start node for the guide
				// screen.
				list.add(sNode);
				list.add(eNode);
				// 启动线路规划
				BaiduNaviManager.getInstance().launchNavigator(
						this,
						list,
						1,
						true,
						new DemoRoutePlanListener(sNode));
			}
		}
	}

	/**
	 * 经纬度bd09ll_2_国测局gcj02
	 * 
	 * @param bd_lon
	 *            :百度地图经度
	 * @param bd_lat
	 *            ：百度地图纬度
	 */
	public static double[] bd_decrypt(double bd_lon, double bd_lat) {
		// Returns {lon, lat}. Example: (1.0065, 0.006) gives x = 1, y = 0, z = 1, theta =
		// 0.0000015, so the result is about (1.0, 0.0000015).
		double[] d = new double[2];
		double gg_lat;
		double gg_lon;
		final double x_pi = Math.PI * 3000.0 / 180.0;
		// Shifts the point, turns it into polar form (z, theta) with small position-dependent
		// corrections to radius and angle, then turns it back into lon and lat.
		double x = bd_lon - 0.0065;
		double y = bd_lat - 0.006;
		// Example: input (0.0065, 0.106) gives x = 0 and y = 0.1, sin(0.1 * x_pi) ≈ -0.866, so z ≈
		// 0.1000173. theta = π/2 - 0.000003, so the result is about (0.0000003, 0.1000173).
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		gg_lon = z * Math.cos(theta);
		gg_lat = z * Math.sin(theta);
		d[0] = gg_lon;
		d[1] = gg_lat;
		// There are no input checks; NaN inputs give NaN outputs.
		return d;
	}


}
