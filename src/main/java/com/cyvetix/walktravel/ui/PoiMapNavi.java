/*
 * Shows one target place on a map, loads nearby points of interest around it, and routes or
 * navigates the user there from the current location fix. onCreate reads the target's WKT from the
 * intent. createPoiMarker parses it into targetLon/targetLat, draws a marker or an outline, then
 * starts five background threads whose lists reach main-thread handlers that add titled markers.
 * Each route button stores itself in curClickBtn and starts a one-shot location request; the
 * location listener passes that button to SearchButtonProcess, which runs a driving or walking
 * search or launches the turn-by-turn navigator. Route results draw an overlay and enable step
 * browsing through route and nodeIndex.
 */
package com.cyvetix.walktravel.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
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
 * Activity that also receives map taps and route-plan results; only driving and walking results
 * are acted on, and the transit callback is empty.
 */
public class PoiMapNavi extends BaseActivity implements BaiduMap.OnMapClickListener,
		OnGetRoutePlanResultListener{
	
	/**
	 * Folder under external storage that initDirs creates and initNavi hands to the navigation
	 * engine, both as its folder and as its native library location.
	 */
	private static final String APP_FOLDER_NAME = "WalkTravel";
	/**
	 * Bundle key under which DemoRoutePlanListener passes the start node to BNDemoGuideActivity.
	 */
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	public static final String TAG = "NaviSDkDemo";
	
	/**
	 * Target's display name from the intent, shown in the title bar and used as the navigator's
	 * end node label.
	 */
	String name = "";
	/**
	 * Target geometry as WKT from the intent: a POINT, or a POLYGON when centerGeoWkt is given;
	 * createPoiMarker strips the WKT wrapper in place.
	 */
	String geoWkt = "";
	/**
	 * Centre of a polygon target as a WKT POINT, or empty for a point target; whether it is empty
	 * selects the branch in createPoiMarker.
	 */
	String centerGeoWkt = "";
	/**
	 * Set by createPoiMarker and read as the route end by SearchButtonProcess and initListener;
	 * stays 0 if no geometry was given.
	 */
	double targetLon = 0;		// 目的地经度
	double targetLat = 0;		// 目的地纬度
	/**
	 * Last location fix, written by MyLocationListenner just before it starts a search.
	 */
	double curLon = 0;			// 当前位置经度
	double curLat = 0; 			// 当前位置纬度
	/**
	 * Filled from the tapped POI's point when the bubble's navigation link is clicked.
	 */
	double ceLon = 0;			// 途经点经度
	double ceLat = 0;			// 途经点纬度
	/**
	 * Overlay shown while a location, route, engine start or POI load is pending, and hidden by
	 * the matching callback.
	 */
	RelativeLayout ProgessBar_layout;
	
	/**
	 * One client reused for every route request; each button click starts it and the listener
	 * stops it after the first fix.
	 */
	public LocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	private String mSDCardPath = null;
	
	/**
	 * Written before each location request and read in onReceiveLocation, so a fix always goes to
	 * the action of the last pressed button.
	 */
	Button curClickBtn; 			// 当前选择的导航方式（驾车/步行）

	MapView mMapView = null;
	BaiduMap mBaidumap = null;
	/**
	 * Reports back to this activity through onGetDrivingRouteResult and onGetWalkingRouteResult.
	 */
	RoutePlanSearch mSearch = null;    // 搜索模块
	Button mBtnPre = null;// 上一个节点
	Button mBtnNext = null;// 下一个节点
	/**
	 * -1 means no step shown yet; reset to -1 for each new route.
	 */
	int nodeIndex = -1;// 节点索引,供浏览节点时使用
	/**
	 * First route line of the latest successful driving or walking search, set back to null when a
	 * new search starts.
	 */
	RouteLine route = null;
	/**
	 * Overlay drawing the current route; removed before each new driving or walking search.
	 */
	OverlayManager routeOverlay = null;
	/**
	 * Read by the custom overlays' start and terminal marker getters; changeRouteIcon flips it and
	 * redraws.
	 */
	boolean useDefaultIcon = false;
	private TextView popupText = null;// 泡泡view
	
	// start of handler
	Handler spotAreaHandler;
	/**
	 * These handlers, with spotAreaHandler, are created on the UI thread in initHandler, so
	 * loader-thread messages are handled where markers may be added; what carries the list size,
	 * or -1 on failure.
	 */
	Handler hotelHandler;
	Handler restaurantHandler;
	Handler businessHandler;
	Handler infrastructureHandler;
	// end of handler
	
	// start of Marker Icon
	BitmapDescriptor ptBit = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	/**
	 * Marker icon for each POI type, with ptBit above for the target point.
	 */
	BitmapDescriptor spotAreaBit = BitmapDescriptorFactory.fromResource(R.drawable.tree_t);
	BitmapDescriptor hotelBit = BitmapDescriptorFactory.fromResource(R.drawable.hotel_t);
	BitmapDescriptor restaurantBit = BitmapDescriptorFactory.fromResource(R.drawable.food_t);
	BitmapDescriptor businessBit = BitmapDescriptorFactory.fromResource(R.drawable.buy_t);
	BitmapDescriptor infrastructureBit = BitmapDescriptorFactory.fromResource(R.drawable.ent_t);
	// end of Marker Icon
	
	// start of view
	ImageView map_icon;
	/**
	 * Views of the inflated bubble, reassigned on every marker tap.
	 */
	TextView map_bubbleTitle;
	TextView map_bubbleText;
	TextView map_navi;
	AppContext appContext;
	BitmapManager bmpManager;
	LinearLayout popview;
	/**
	 * Bubble for the last tapped POI marker; hidden on a map tap or when the bubble is tapped.
	 */
	private InfoWindow mInfoWindow;
	// end of view
		
	// start of widget
	Button module_top_left;
	TextView module_top_title;
	Button module_top_right;
	Button btnDrive;
	Button btnWalk;
	Button btnNavi;
	Button btnMoNavi;
	// end of widget
	
	MarkerOptions ptMarkOps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_map_navi);
		
		// Order matters: handlers must exist before initView's createPoiMarker starts the loaders
		// that post to them, and the search and location client must exist before any button is
		// pressed.
		initCommonVirable();
		initHandler();
		initMKSearch();
		initLocation();
		initView();
		// The navigation engine is only initialized when external storage is mounted; otherwise
		// init is never called and initListener's isNaviInited check guards both navigation
		// buttons.
		if (initDirs()) {
			initNavi();
		}
	}
	
	private void initCommonVirable() {
		// Both WKT extras must be present, since createPoiMarker calls equals on them.
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		geoWkt = intent.getStringExtra("geoWkt");
		centerGeoWkt = intent.getStringExtra("centerGeoWkt");
		appContext = (AppContext) getApplication();
	}

	private void initMKSearch() { 
		
		// One search instance serves both route types; onDestroy releases it.
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
	}
	
	private void initLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
	    // Defaults to GPS on and gcj02 coordinates; each button click overrides the coordinate
	    // type before starting.
	    LocationClientOption option = new LocationClientOption();
	    option.setOpenGps(true);
	    option.setAddrType("all");
	    option.setCoorType("gcj02");
	    mLocationClient.setLocOption(option);
	}
	
	private void initView() {
		module_top_left = (Button) findViewById(R.id.module_top_left);
		module_top_left.setVisibility(View.VISIBLE);
		module_top_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		module_top_title = (TextView) findViewById(R.id.module_top_title);
		module_top_title.setText("驾车/步行线路(" + name + ")");

		module_top_right = (Button) findViewById(R.id.title_right_button);
		
		module_top_right = (Button) findViewById(R.id.title_right_button);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set from its
		// minimum size first.
		Drawable drawable= getResources().getDrawable(R.drawable.location_small_icon2);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		module_top_right.setCompoundDrawables(drawable, null, null, null);
		module_top_right.setVisibility(View.VISIBLE);
		module_top_right.setText("标注");
		
		// Each tap adds another target marker or outline and starts another nearby load; existing
		// overlays are not removed first.
		module_top_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				createPoiMarker();
			}
		});
		
		ProgessBar_layout = (RelativeLayout)findViewById(R.id.ProgessBar_layout);
		
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaidumap = mMapView.getMap();
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.widget_dface));
		mBaidumap.setOnMapClickListener(this);
		// Opens a bubble built from the tapped marker's title; the result callbacks later replace
		// this listener with the route overlay.
		mBaidumap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(final Marker marker) {
				// The target's own marker has no title and no bubble.
				if (marker.getTitle() == null) {
					return false;
				}
				// Inflated anew on each tap and filled before BitmapDescriptorFactory.fromView
				// turns it into the bubble image.
				popview = (LinearLayout)getLayoutInflater().inflate(R.layout.popview, null);
				map_icon = (ImageView)popview.findViewById(R.id.map_icon);
				map_bubbleTitle = (TextView)popview.findViewById(R.id.map_bubbleTitle);
				map_bubbleText = (TextView)popview.findViewById(R.id.map_bubbleText);
				map_bubbleText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				map_bubbleText.getPaint().setAntiAlias(true);
				map_navi = (TextView)popview.findViewById(R.id.map_navi);
				map_navi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				map_navi.getPaint().setAntiAlias(true);
				map_navi.setTag(0);
				
				// 标题格式：类型,ID,坐标,预览图,名称
				String[] detailInfo = marker.getTitle().split(",", -1);
				// These locals shadow the activity's geoWkt and name fields, so the listeners
				// below use the tapped POI's values. Example: title "hotel,12,POINT (116.4
				// 39.9),a/b.jpg,Inn" gives type hotel, id 12 and name Inn; the WKT has no comma,
				// so it stays one field.
				final String type = detailInfo[0];
				final String id = detailInfo[1];
				final String geoWkt = detailInfo[2];
				final String preview = detailInfo[3];
				final String name = detailInfo[4];
				String faceURL = detailInfo[3];
				
				// A non-empty preview other than the default portrait loses its extension, so
				// "a/b.jpg" loads .../PoiSite/Thumbnail/a/b_detail.jpg; a preview without '.'
				// would make substring throw.
				if(!faceURL.endsWith("portrait.gif") && !StringUtils.isEmpty(faceURL)){
					faceURL = faceURL.substring(0, faceURL.lastIndexOf('.'));
					bmpManager.loadBitmap(URLs.HTTP + URLs.HOST + "/PoiSite/Thumbnail/" + faceURL + "_detail.jpg ", map_icon);
				}else{
					map_icon.setImageResource(R.drawable.img_none);
				}
				
				map_bubbleTitle.setText(name);
				
				map_navi.setVisibility(View.GONE);
				map_navi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						map_navi.setTag(1);
						// Takes the text between the first '(' and the last ')', so "POINT (116.4
						// 39.9)" gives lon 116.4 and lat 39.9; then it follows the same path as
						// btnNavi.
						String[] ptArr = geoWkt.substring(geoWkt.indexOf("(") + 1, geoWkt.lastIndexOf(")")).split(" ", -1);
						ceLon = Double.parseDouble(ptArr[0]);
						ceLat = Double.parseDouble(ptArr[1]);
						ProgessBar_layout.setVisibility(View.VISIBLE);
						curClickBtn = btnNavi;
						mLocationClient.getLocOption().setCoorType("gcj02");  
						mLocationClient.start();
						if (mLocationClient != null && mLocationClient.isStarted()){
							mLocationClient.requestLocation();
						}
					}
				});
				
				map_bubbleText.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Opens the detail screen matching the type prefix written by initHandler;
						// an unknown type opens nothing.
						if(type.equals("spot")){
							UIHelper.showPoiSpotAreaDetail(view.getContext(), id, name, geoWkt, preview);
						}else if(type.equals("hotel")){
							UIHelper.showPoiHotelDetail(view.getContext(), id, name, geoWkt);
						}else if(type.equals("restaurant")){
							UIHelper.showPoiRestaurantDetail(view.getContext(), id, name, geoWkt);
						}else if(type.equals("business")){
							UIHelper.showPoiBusinessDetail(view.getContext(), id, name, geoWkt);
						}else if(type.equals("infrastructure")){
							UIHelper.showPoiInfrastructureDetail(view.getContext(), id, name, geoWkt);
						}
					}
				});

				InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
					public void onInfoWindowClick() {
						// Closes the bubble before leaving for the detail screen.
						mBaidumap.hideInfoWindow();
						if(type.equals("spot")){
							UIHelper.showPoiSpotAreaDetail(PoiMapNavi.this, id, name,geoWkt, preview);
						}else if(type.equals("hotel")){
							UIHelper.showPoiHotelDetail(PoiMapNavi.this, id, name, geoWkt);
						}else if(type.equals("restaurant")){
							UIHelper.showPoiRestaurantDetail(PoiMapNavi.this, id, name, geoWkt);
						}else if(type.equals("business")){
							UIHelper.showPoiBusinessDetail(PoiMapNavi.this, id, name, geoWkt);
						}else if(type.equals("infrastructure")){
							UIHelper.showPoiInfrastructureDetail(PoiMapNavi.this, id, name, geoWkt);
						}
					}
				};

				mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(popview),marker.getPosition(), -47, listener);
				mBaidumap.showInfoWindow(mInfoWindow);
				// Returning true marks the tap as handled.
				return true;
			}
		});

		btnDrive = (Button) findViewById(R.id.btn_drive);
		// Driving and walking request bd09ll fixes for the map route search, while both navigation
		// buttons request gcj02, the type declared on the navigator nodes in initListener.
		btnDrive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				ProgessBar_layout.setVisibility(View.VISIBLE);
				curClickBtn = btnDrive;
				mLocationClient.getLocOption().setCoorType("bd09ll");  
				mLocationClient.start();
				// requestLocation is sent only when the client reports that it has started.
				if (mLocationClient != null && mLocationClient.isStarted()){
					mLocationClient.requestLocation();
				}
			};
		});
		
		btnWalk = (Button) findViewById(R.id.btn_walk);
		btnWalk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				ProgessBar_layout.setVisibility(View.VISIBLE);
				curClickBtn = btnWalk;
				mLocationClient.getLocOption().setCoorType("bd09ll");  
				mLocationClient.start();
				if (mLocationClient != null && mLocationClient.isStarted()){
					mLocationClient.requestLocation();
				}
			};
		});
		
		// SearchButtonProcess maps this button to initListener(true).
		btnNavi = (Button) findViewById(R.id.btn_navi);
		btnNavi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				ProgessBar_layout.setVisibility(View.VISIBLE);
				curClickBtn = btnNavi;
				mLocationClient.getLocOption().setCoorType("gcj02");  
				mLocationClient.start();
				if (mLocationClient != null && mLocationClient.isStarted()){
					mLocationClient.requestLocation();
				}
			};
		});
		
		// SearchButtonProcess maps this button to initListener(false), so the navigator is
		// launched with isRealNavi false.
		btnMoNavi = (Button) findViewById(R.id.btn_monavi);
		btnMoNavi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				curClickBtn = btnMoNavi;
				ProgessBar_layout.setVisibility(View.VISIBLE);
				mLocationClient.getLocOption().setCoorType("gcj02");
				mLocationClient.start();
				if (mLocationClient != null && mLocationClient.isStarted()){
					mLocationClient.requestLocation();
				}
			};
		});
		
		// Shared by the previous and next buttons; nodeClick tells them apart by view id.
		View.OnClickListener nodeClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				nodeClick(v);
			}
		};
		
		mBtnPre = (Button) findViewById(R.id.pre);
		mBtnPre.setOnClickListener(nodeClickListener);
		mBtnNext = (Button) findViewById(R.id.next);
		mBtnNext.setOnClickListener(nodeClickListener);
		
	    // Draws the target and starts the nearby loads as soon as the map view exists.
	    createPoiMarker();
	}

	private void createPoiMarker(){
		// Point target: stripping "POINT (" and ")" turns "POINT (116.4 39.9)" into lon 116.4, lat
		// 39.9. The exact prefix with its space is needed, or parseDouble rejects the leftover
		// text. Repeated calls still parse because the wrapper is already gone.
		if(centerGeoWkt.equals("") && !geoWkt.equals("")){
			geoWkt = geoWkt.replace("POINT (", "");
			geoWkt = geoWkt.replace(")", "");
			String[] geoLonLat = geoWkt.split(" ", -1);
			targetLon = Double.parseDouble(geoLonLat[0]);
			targetLat = Double.parseDouble(geoLonLat[1]);
			LatLng centerPt = new LatLng(targetLat, targetLon);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(centerPt);
			mBaidumap.animateMapStatus(u);
			
			ptMarkOps = new MarkerOptions()
		    .position(centerPt)
		    .icon(ptBit)
		    .zIndex(5);
			// This marker gets no title, which the marker-click listener uses to skip it.
			mBaidumap.addOverlay(ptMarkOps);
		}else{
		    // Polygon target: the map centres on centerGeoWkt's point, which also becomes the
		    // route end, and geoWkt's ring is drawn as an outline. If centerGeoWkt is set but
		    // geoWkt is empty, nothing is drawn.
		    if(!centerGeoWkt.equals("") && !geoWkt.equals("")){	// center point
		    	centerGeoWkt = centerGeoWkt.replace("POINT (", "");
		    	centerGeoWkt = centerGeoWkt.replace(")", "");
		    	String[] areaCenterLonLat = centerGeoWkt.split(" ", -1);
		    	targetLon = Double.parseDouble(areaCenterLonLat[0]);
		    	targetLat = Double.parseDouble(areaCenterLonLat[1]);
				LatLng centerPt = new LatLng(Double.parseDouble(areaCenterLonLat[1]), Double.parseDouble(areaCenterLonLat[0]));
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(centerPt);
				mBaidumap.animateMapStatus(u);
				
				// Expects the single-ring form "POLYGON ((x y, x y, ...))" with ", " between
				// points.
				geoWkt = geoWkt.replace("POLYGON ((", "");
				geoWkt = geoWkt.replace("))", "");
				String[] points = geoWkt.split(", ", -1);

				List<LatLng> polygonPoints = new ArrayList<LatLng>();
				LatLng pt;
				// Keeps the last coordinate, which in a WKT ring repeats the first, so the polyline
				// closes the outline. "POLYGON ((1 2, 3 4, 5 6, 1 2))" yields the four points (lat 2,
				// lon 1), (lat 4, lon 3), (lat 6, lon 5), (lat 2, lon 1).
				for (int i = 0; i < points.length; i++){
					String[] areaLonLat = points[i].split(" ", -1);
					pt = new LatLng(Double.parseDouble(areaLonLat[1]), Double.parseDouble(areaLonLat[0]));
					polygonPoints.add(pt);
				}
				
				OverlayOptions ooPolyline = new PolylineOptions().width(10)
						.color(0xAAFF0000).points(polygonPoints);
				mBaidumap.addOverlay(ooPolyline);
			}
		}
		// Runs on every branch and passes the target point, which the loader's parameters name
		// curLon/curLat; with no geometry it loads around (0, 0).
		loadPoiDataNearby(targetLon, targetLat);
	}

	/**
	 * 切换起终点图标
	 *
	 * @param v
	 */
	public void changeRouteIcon(View v) {
		// Nothing to redraw before a route exists.
		if (routeOverlay == null) {
			return;
		}
		if (useDefaultIcon) {
			((Button) v).setText("自定义起终点图标");
			Toast.makeText(this,
					"将使用系统起终点图标",
					Toast.LENGTH_SHORT).show();

		} else {
			((Button) v).setText("系统起终点图标");
			Toast.makeText(this,
					"将使用自定义起终点图标",
					Toast.LENGTH_SHORT).show();

		}
		// Flipped before re-adding so the overlay's marker getters read the new value.
		useDefaultIcon = !useDefaultIcon;
		routeOverlay.removeFromMap();
		routeOverlay.addToMap();
	}
	
	// 发起路径规划搜索
	void SearchButtonProcess(View v, LatLng stPt) {
		
		// The navigation buttons skip the map search and hand off to the navigator; initListener
		// reads curLon/curLat directly.
		if(btnNavi.equals(v)) {
			initListener(true);
		}else if(btnMoNavi.equals(v)) {
			initListener(false);
		}else{
			// Clears the previous route and hides the step buttons until a new result arrives.
			route = null;
			if (routeOverlay != null) {
				routeOverlay.removeFromMap();
			}
			routeOverlay = null;
		    // 重置浏览节点的路线数据
			mBtnPre.setVisibility(View.INVISIBLE);
			mBtnNext.setVisibility(View.INVISIBLE);
			PlanNode stNode = PlanNode.withLocation(stPt);
			LatLng endPt = new LatLng(targetLat,targetLon);
			PlanNode enNode = PlanNode.withLocation(endPt);
			if (btnDrive.equals(v)) {				// 发起开车路线规划搜索
				mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
			} else if (btnWalk.equals(v)) {			// 发起步行路线规划搜索
				mSearch.walkingSearch((new WalkingRoutePlanOption())
					.from(stNode).to(enNode));
			}
		}
	}
	
	// 节点浏览
	public void nodeClick(View v) {
		LatLng nodeLocation = null;
		String nodeTitle = null;
		Object step = null;

		// Nothing to browse before a route exists.
		if (route == null || route.getAllStep() == null) {
			return;
		}
		// Example with three steps: next moves -1 to 0, 1, 2 and then stops; pre from 2 goes to 1
		// and 0 and then stops; pre at -1 does nothing.
		if (nodeIndex == -1 && v.getId() == R.id.pre) {
			return;
		}
		// 设置节点索引
		if (v.getId() == R.id.next) {
			if (nodeIndex < route.getAllStep().size() - 1) {
				nodeIndex++;
			} else {
				return;
			}
		} else if (v.getId() == R.id.pre) {
			if (nodeIndex > 0) {
				nodeIndex--;
			} else {
				return;
			}
		}
		// 获取节结果信息
		step = route.getAllStep().get(nodeIndex);
		// Only driving, walking and transit steps yield a location and text; any other step type
		// returns below.
		if (step instanceof DrivingRouteLine.DrivingStep) {
			nodeLocation = ((DrivingRouteLine.DrivingStep) step).getEntrace()
					.getLocation();
			nodeTitle = ((DrivingRouteLine.DrivingStep) step).getInstructions();
		} else if (step instanceof WalkingRouteLine.WalkingStep) {
			nodeLocation = ((WalkingRouteLine.WalkingStep) step).getEntrace()
					.getLocation();
			nodeTitle = ((WalkingRouteLine.WalkingStep) step).getInstructions();
		} else if (step instanceof TransitRouteLine.TransitStep) {
			nodeLocation = ((TransitRouteLine.TransitStep) step).getEntrace()
					.getLocation();
			nodeTitle = ((TransitRouteLine.TransitStep) step).getInstructions();
		}
		
		if (nodeLocation == null || nodeTitle == null) {
			return;
		}
		// 移动节点至中心
		mBaidumap.setMapStatus(MapStatusUpdateFactory.newLatLng(nodeLocation));
		// show popup
		popupText = new TextView(PoiMapNavi.this);
		popupText.setBackgroundResource(R.drawable.popup);
		popupText.setTextColor(Color.BLACK);
		popupText.setText(nodeTitle);
		mBaidumap.showInfoWindow(new InfoWindow(popupText, nodeLocation, 0));
	}

	@Override
	protected void onPause() {
		// The map view must follow the activity lifecycle.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		// Releases the route search along with the map view.
		mSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// Hides the progress overlay on every outcome; any error, ambiguity included, shows the
		// toast, and only NO_ERROR draws a route.
		ProgessBar_layout.setVisibility(View.GONE);
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(PoiMapNavi.this, "抱歉，未找到结果",Toast.LENGTH_SHORT).show();
		}
		if (result == null) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;
			mBtnPre.setVisibility(View.VISIBLE);
			mBtnNext.setVisibility(View.VISIBLE);
			// Only the first proposed route is drawn and browsed.
			route = result.getRouteLines().get(0);
			DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaidumap);
			
			routeOverlay = overlay;
			// From here on, marker taps go to the route overlay, so POI bubbles from initView's
			// listener no longer open.
			mBaidumap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			// Fits the map to the whole route.
			overlay.zoomToSpan();
		}
	}

	/**
	 * No transit search is started on this screen.
	 */
	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		// Same flow as onGetDrivingRouteResult, using the walking overlay.
		ProgessBar_layout.setVisibility(View.GONE);
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(PoiMapNavi.this, "抱歉，未找到结果",Toast.LENGTH_SHORT).show();
		}
		if (result == null) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;
			mBtnPre.setVisibility(View.VISIBLE);
			mBtnNext.setVisibility(View.VISIBLE);
			route = result.getRouteLines().get(0);
			WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaidumap);
			mBaidumap.setOnMarkerClickListener(overlay);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	// 定制RouteOverly
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}
		
		/**
		 * Returns icon_st when useDefaultIcon is set and null otherwise; changeRouteIcon redraws
		 * so the overlay asks again.
		 */
		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
			}
			return null;
		}
	}

	/**
	 * Walking counterpart of MyDrivingRouteOverlay, with the same icon rule for start and terminal
	 * markers.
	 */
	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
			}
			return null;
		}
	}
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

	    /**
	     * Each fix is used once: it records the position, runs the action of curClickBtn, then
	     * stops the client until the next button press. A null fix does nothing and leaves the
	     * progress overlay shown.
	     */
	    @Override
	    public void onReceiveLocation(BDLocation location) {
	        if (location != null){
	        	curLon = location.getLongitude();
	        	curLat = location.getLatitude();
	        	LatLng stPt = new LatLng(curLat, curLon);
	        	SearchButtonProcess(curClickBtn, stPt);
	    		if (mLocationClient != null){
	    			mLocationClient.stop();
	    	    }
	        }
	    }

	    public void onReceivePoi(BDLocation poiLocation) {

	    }
	}

	/**
	 * A tap on the empty map closes any open bubble.
	 */
	@Override
	public void onMapClick(LatLng point) {
		mBaidumap.hideInfoWindow();
	}

	/**
	 * Returning false leaves map POI taps unhandled here.
	 */
	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}
	
	/**
	 * Returns true once the app folder exists or mkdir has run; returns false when external
	 * storage is not mounted or mkdir throws.
	 */
	private boolean initDirs() {
		boolean ok = false;
		mSDCardPath = getSdcardDir();
		if (mSDCardPath == null)
			return ok;

		File f = new File(mSDCardPath, APP_FOLDER_NAME);
		if (!f.exists()) {
			try {
				f.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
				return ok;
			}
		}
		ok = true;
		return ok;
	}
	
	private void initNavi() {

		// The engine gets the storage root and folder name separately, and their join as its
		// native library path; "/sdcard" and "WalkTravel" give "/sdcard/WalkTravel".
		BaiduNaviManager.getInstance().setNativeLibraryPath(mSDCardPath + "/" + APP_FOLDER_NAME);
		// 初始化导航引擎
		BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
			// Holds the key check outcome text: success for status 0, otherwise failure with the
			// message.
			String authinfo = "";

			@Override
			public void onAuthResult(int status, String msg) {
				if (0 == status) {
					authinfo = "key校验成功!";
				} else {
					authinfo = "key校验失败, " + msg;
				}
				PoiMapNavi.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});

			}
			// initStart shows the progress overlay, and initSuccess or initFailed hides it again.
			public void initSuccess() {
				ProgessBar_layout.setVisibility(View.GONE);
			}
			public void initStart() {
				ProgessBar_layout.setVisibility(View.VISIBLE);
			}
			public void initFailed() {
				Toast.makeText(PoiMapNavi.this, "百度导航引擎初始化失败",Toast.LENGTH_SHORT).show();
				ProgessBar_layout.setVisibility(View.GONE);
			}
		}, null);
	}
	
	/**
	 * Root of external storage when mounted, else null, which makes initDirs return false.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * Receives the navigator's route plan outcome and keeps the start node to pass on to the guide
	 * screen.
	 */
	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			Intent intent = new Intent(PoiMapNavi.this, BNDemoGuideActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
			intent.putExtras(bundle);
			ProgessBar_layout.setVisibility(View.GONE);
			// Quits any running guidance without a dialog before opening the guide activity.
			BNRouteGuideManager.getInstance().forceQuitNaviWithoutDialog();
			startActivity(intent);
		}

		@Override
		public void onRoutePlanFailed() {
			Toast.makeText(PoiMapNavi.this, "路线规划失败",Toast.LENGTH_SHORT).show();
			ProgessBar_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the start from the last gcj02 fix and the end from the target passed through
	 * bd_decrypt, both declared GCJ02, then launches the navigator. If the engine is not
	 * initialized, nothing happens and the progress overlay stays visible.
	 */
	private void initListener(Boolean isRealNavi) {
		
		// 判断引擎是否初始化完毕
		if (BaiduNaviManager.isNaviInited()) {
			BNRoutePlanNode sNode = new BNRoutePlanNode(curLon, curLat, "当前位置", null, BNRoutePlanNode.CoordinateType.GCJ02);
			double[] bd = bd_decrypt(targetLon, targetLat);
			BNRoutePlanNode eNode = new BNRoutePlanNode(bd[0], bd[1], name, null, BNRoutePlanNode.CoordinateType.GCJ02);
			
			if (sNode != null && eNode != null) {
				List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
				list.add(sNode);
				list.add(eNode);
				BaiduNaviManager.getInstance().launchNavigator(this, list, 1, isRealNavi, new DemoRoutePlanListener(sNode));
			}
		}
	}
	
	/**
     * 百度地图解密算法
     * @param bd_lon 经度
     * @param bd_lat 纬度
     */
	public static double[] bd_decrypt(double bd_lon, double bd_lat){
    	// Shifts the input by fixed offsets, converts it to a radius z and an angle theta, nudges
    	// both by small sine and cosine terms, and rebuilds lon and lat from them. Input (0.0065,
    	// 0.006) gives x = y = 0, so z = 0 and the result is (0, 0).
    	double[] d = new double[2];
    	double x = bd_lon - 0.0065;
    	double y = bd_lat - 0.006;
    	double x_pi = Math.PI * 3000.0 / 180.0;
    	double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
    	double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
    	double gg_lon = z * Math.cos(theta);
    	double gg_lat = z * Math.sin(theta);
    	d[0] = gg_lon;
    	d[1] = gg_lat;
    	return d;
    }	
	
	/**
	 * 加载周边兴趣点
	 */
	private void loadPoiDataNearby(double curLon, double curLat) {
		// 景区
		loadLvSpotAreaDataNearby(1, curLon, curLat, 1000, spotAreaHandler);	

		// 住宿
		loadLvHotelDataNearby(1, curLon, curLat, 1000, hotelHandler);	

		// 餐饮
		loadLvRestaurantDataNearby(1, curLon, curLat, 1000, restaurantHandler);	

		// 商业
		loadLvBusinessDataNearby(1, curLon, curLat, 1000, businessHandler);	

		// 配套设施
		loadLvInfrastructureDataNearby(1, curLon, curLat, 1000, infrastructureHandler);
	}

	/**
	 * Five handlers that differ only in list type, icon and title prefix. Each hides the progress
	 * overlay, skips failures (what -1) and adds one titled marker per item; zero items add none.
	 */
	private void initHandler(){
		spotAreaHandler = new Handler() {
			public void handleMessage(Message msg) {
				ProgessBar_layout.setVisibility(View.GONE);
				if(msg.what >= 0){
					SpotAreaList spotAreaList = (SpotAreaList)msg.obj;
					for(final SpotArea spotArea : spotAreaList.getSpotAreaList()){

						String geoWKT = spotArea.getGeography();
						
						// Coordinates come from between the first '(' and the last ')', so "POINT
						// (116.4 39.9)" and "POINT(116.4 39.9)" both yield lon 116.4, lat 39.9.
						String[] geoArr = geoWKT.substring(geoWKT.indexOf("(") + 1, geoWKT.lastIndexOf(")")).split(" ", -1);
						double lon = Double.parseDouble(geoArr[0]);
						double lat = Double.parseDouble(geoArr[1]);
						
						OverlayOptions spotAreaOps = new MarkerOptions()
						    .position(new LatLng(lat, lon))
						    .icon(spotAreaBit)
						    .zIndex(5);
					
						Marker spotMarker = (Marker)mBaidumap.addOverlay(spotAreaOps);
						// The title packs type, id, WKT, preview and name with commas, for the
						// marker-click listener to split back apart.
						spotMarker.setTitle(new StringBuilder("spot,").append(spotArea.getId()).append(",")
								.append(spotArea.getGeography()).append(",").append(spotArea.getPreview()).append(",")
								.append(spotArea.getSpotName()).toString());

					}
				}
			}
		};	
		
		// Same as spotAreaHandler, using the hotel list, hotelBit and the "hotel" prefix.
		hotelHandler = new Handler() {
			public void handleMessage(Message msg) {
				ProgessBar_layout.setVisibility(View.GONE);
				if(msg.what >= 0){
					HotelList hotelList = (HotelList)msg.obj;
					for(final Hotel hotel : hotelList.getHotelList()){

						String geoWKT = hotel.getGeography();
						
						String[] geoArr = geoWKT.substring(geoWKT.indexOf("(") + 1, geoWKT.lastIndexOf(")")).split(" ", -1);
						double lon = Double.parseDouble(geoArr[0]);
						double lat = Double.parseDouble(geoArr[1]);
						
						OverlayOptions hotelOps = new MarkerOptions()
						    .position(new LatLng(lat, lon))
						    .icon(hotelBit)
						    .zIndex(5);
					
						Marker hotelMarker = (Marker)mBaidumap.addOverlay(hotelOps);
						hotelMarker.setTitle(new StringBuilder("hotel,").append(hotel.getId()).append(",")
								.append(hotel.getGeography()).append(",").append(hotel.getPreview()).append(",")
								.append(hotel.getName()).toString());
						
					}
					
				}
			}
		};	
		
		// Same as spotAreaHandler, using the restaurant list, restaurantBit and the "restaurant"
		// prefix.
		restaurantHandler = new Handler() {
			public void handleMessage(Message msg) {
				ProgessBar_layout.setVisibility(View.GONE);
				if(msg.what >= 0){
					RestaurantList restaurantList = (RestaurantList)msg.obj;
					for(final Restaurant restaurant : restaurantList.getRestaurantList()){

						String geoWKT = restaurant.getGeography();
						
						String[] geoArr = geoWKT.substring(geoWKT.indexOf("(") + 1, geoWKT.lastIndexOf(")")).split(" ", -1);
						double lon = Double.parseDouble(geoArr[0]);
						double lat = Double.parseDouble(geoArr[1]);
						
						OverlayOptions restaurantOps = new MarkerOptions()
						    .position(new LatLng(lat, lon))
						    .icon(restaurantBit)
						    .zIndex(5);
					
						Marker restaurantMarker = (Marker)mBaidumap.addOverlay(restaurantOps);
						restaurantMarker.setTitle(new StringBuilder("restaurant,").append(restaurant.getId()).append(",")
								.append(restaurant.getGeography()).append(",").append(restaurant.getPreview()).append(",")
								.append(restaurant.getName()).toString());
						
					}
				}
			}
		};	
		
		// Same as spotAreaHandler, using the business list, businessBit and the "business" prefix.
		businessHandler = new Handler() {
			public void handleMessage(Message msg) {
				ProgessBar_layout.setVisibility(View.GONE);
				if(msg.what >= 0){
					BusinessList businessList = (BusinessList)msg.obj;
					for(final Business business : businessList.getBusinessList()){

						String geoWKT = business.getGeography();
						
						String[] geoArr = geoWKT.substring(geoWKT.indexOf("(") + 1, geoWKT.lastIndexOf(")")).split(" ", -1);
						double lon = Double.parseDouble(geoArr[0]);
						double lat = Double.parseDouble(geoArr[1]);
						
						OverlayOptions businessOps = new MarkerOptions()
						    .position(new LatLng(lat, lon))
						    .icon(businessBit)
						    .zIndex(5);
					
						Marker businessMarker = (Marker)mBaidumap.addOverlay(businessOps);
						businessMarker.setTitle(new StringBuilder("business,").append(business.getId()).append(",")
								.append(business.getGeography()).append(",").append(business.getPreview()).append(",")
								.append(business.getName()).toString());
						
					}
				}
			}
		};	
		
		// Same as spotAreaHandler, using the infrastructure list, infrastructureBit and the
		// "infrastructure" prefix.
		infrastructureHandler = new Handler() {
			public void handleMessage(Message msg) {
				ProgessBar_layout.setVisibility(View.GONE);
				if(msg.what >= 0){
					InfrastructureList infrastructList = (InfrastructureList)msg.obj;
					for(final Infrastructure infrastructure : infrastructList.getInfrastructureList()){

						String geoWKT = infrastructure.getGeography();
						
						String[] geoArr = geoWKT.substring(geoWKT.indexOf("(") + 1, geoWKT.lastIndexOf(")")).split(" ", -1);
						double lon = Double.parseDouble(geoArr[0]);
						double lat = Double.parseDouble(geoArr[1]);
						
						OverlayOptions infrastructureOps = new MarkerOptions()
						    .position(new LatLng(lat, lon))
						    .icon(infrastructureBit)
						    .zIndex(5);
					
						Marker infrastructureMarker = (Marker)mBaidumap.addOverlay(infrastructureOps);
						infrastructureMarker.setTitle(new StringBuilder("infrastructure,").append(infrastructure.getId()).append(",")
								.append(infrastructure.getGeography()).append(",").append(infrastructure.getPreview()).append(",")
								.append(infrastructure.getName()).toString());
						
					}
				}
			}
		};	
	}

	/**
	 * Calls getSpotAreaListNearby with page 1 and the given radius on a new thread. It posts the
	 * list with its size as what, or -1 with the exception; only AppException is caught, so other
	 * failures post nothing.
	 */
	private void loadLvSpotAreaDataNearby(final int pageIndex, final double lon, final double lat, final double radius, final Handler handler){
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = true;
				try {
					SpotAreaList list = appContext.getSpotAreaListNearby(pageIndex, lon, lat, radius, isRefresh);
					msg.what = list.getSpotAreaList().size();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// sendMessage hands the result to the handler's thread, where the map may be
				// changed.
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Same pattern as loadLvSpotAreaDataNearby, for the hotel list.
	 */
	private void loadLvHotelDataNearby(final int pageIndex, final double lon, final double lat, final double radius, final Handler handler){
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = true;
				try {
					HotelList list = appContext.getHotelListNearby(pageIndex, lon, lat, radius, isRefresh);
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
	 * Same pattern as loadLvSpotAreaDataNearby, for the restaurant list.
	 */
	private void loadLvRestaurantDataNearby(final int pageIndex, final double lon, final double lat, final double radius, final Handler handler){
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = true;
				try {
					RestaurantList list = appContext.getRestaurantListNearby(pageIndex, lon, lat, radius, isRefresh);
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
	 * Same pattern as loadLvSpotAreaDataNearby, for the business list.
	 */
	private void loadLvBusinessDataNearby(final int pageIndex, final double lon, final double lat, final double radius, final Handler handler){
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = true;
				try {
					BusinessList list = appContext.getBusinessListNearby(pageIndex, lon, lat, radius, isRefresh);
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
	 * Same pattern as loadLvSpotAreaDataNearby, for the infrastructure list.
	 */
	private void loadLvInfrastructureDataNearby(final int pageIndex, final double lon, final double lat, final double radius, final Handler handler){
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = true;
				try {
					InfrastructureList list = appContext.getInfrastructureListNearby(pageIndex, lon, lat, radius, isRefresh);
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
}
