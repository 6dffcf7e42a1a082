/*
 * Lists points of interest near a position in five switchable lists: spot areas, hotels,
 * restaurants, businesses and infrastructure. The position comes either from the intent extras
 * "name", "longitude" and "latitude" read in onResume, or from a single location fix. Either way a
 * reverse geocode fills the address row, and the spot area list is selected and loaded. Each list
 * fetches a page on a worker thread through AppContext and sends a Message to its own Handler. On
 * the main thread that handler calls handleLvData to replace or merge the list's data, then
 * updates the list's tag state and footer text. curLon, curLat and curRadius are shared by every
 * load, and the list views must exist before their handlers are built.
 */
package com.cyvetix.walktravel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.cyvetix.walktravel.AppContext;
import com.cyvetix.walktravel.AppException;
import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.adapter.ListViewBusinessAdapter;
import com.cyvetix.walktravel.adapter.ListViewHotelAdapter;
import com.cyvetix.walktravel.adapter.ListViewInfrastructureAdapter;
import com.cyvetix.walktravel.adapter.ListViewRestaurantAdapter;
import com.cyvetix.walktravel.adapter.ListViewSpotAreaAdapter;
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
import com.cyvetix.walktravel.common.StringUtils;
import com.cyvetix.walktravel.common.UIHelper;
import com.cyvetix.walktravel.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the geocoder listener so that results for the reverse lookups made through mSearch
 * come back to this activity.
 */
public class Nearby extends BaseActivity implements
		OnGetGeoCoderResultListener {
	/**
	 * Supplies the paged POI lists; only the worker threads started by the loadLv...DataNearby
	 * methods call into it.
	 */
	private AppContext appContext;
	Button module_top_left;
	TextView module_top_title;
	LinearLayout ll_location_content;
	TextView tv_location;
	/**
	 * Tab buttons: the selected one gets red text and the gr01 background, the rest syz text and
	 * gr02, and every selection path repaints all five.
	 */
	Button tvSpot, tvHotel, tvRestaurant, tvShopping, tvFrastructure;

	/**
	 * Each category keeps the same group of fields: the list view, an adapter built over the data
	 * list, a footer with its "more" text and progress bar, the handler from getLvHandler, and a
	 * running count of items received.
	 */
	private PullToRefreshListView lvSpotArea;
	private ListViewSpotAreaAdapter lvSpotAreaAdapter;
	private List<SpotArea> lvSpotAreaData = new ArrayList<SpotArea>();
	private View lvSpotArea_footer;
	private TextView lvSpotArea_foot_more;
	private ProgressBar lvSpotArea_foot_progress;
	private Handler lvSpotAreaHandler;
	/**
	 * Items received since the last replace, used to work out the next page: after 25 items the
	 * scroll listener asks for page 25 / 10 + 1 = 3.
	 */
	private int lvSpotAreaSumData;

	/**
	 * Same group of fields as the spot area one, for hotels.
	 */
	private PullToRefreshListView lvHotel;
	private ListViewHotelAdapter lvHotelAdapter;
	private List<Hotel> lvHotelData = new ArrayList<Hotel>();
	private View lvHotel_footer;
	private TextView lvHotel_foot_more;
	private ProgressBar lvHotel_foot_progress;
	private Handler lvHotelHandler;
	private int lvHotelSumData;

	/**
	 * Same group of fields as the spot area one, for restaurants.
	 */
	private PullToRefreshListView lvRestaurant;
	private ListViewRestaurantAdapter lvRestaurantAdapter;
	private List<Restaurant> lvRestaurantData = new ArrayList<Restaurant>();
	private View lvRestaurant_footer;
	private TextView lvRestaurant_foot_more;
	private ProgressBar lvRestaurant_foot_progress;
	private Handler lvRestaurantHandler;
	private int lvRestaurantSumData;

	/**
	 * Same group of fields as the spot area one, for businesses; the shopping tab drives this
	 * list.
	 */
	private PullToRefreshListView lvBusiness;
	private ListViewBusinessAdapter lvBusinessAdapter;
	private List<Business> lvBusinessData = new ArrayList<Business>();
	private View lvBusiness_footer;
	private TextView lvBusiness_foot_more;
	private ProgressBar lvBusiness_foot_progress;
	private Handler lvBusinessHandler;
	private int lvBusinessSumData;

	/**
	 * Same group of fields as the spot area one, for infrastructure.
	 */
	private PullToRefreshListView lvInfrastructure;
	private ListViewInfrastructureAdapter lvInfrastructureAdapter;
	private List<Infrastructure> lvInfrastructureData = new ArrayList<Infrastructure>();
	private View lvInfrastructure_footer;
	private TextView lvInfrastructure_foot_more;
	private ProgressBar lvInfrastructure_foot_progress;
	private Handler lvInfrastructureHandler;
	private int lvInfrastructureSumData;

	/**
	 * Both stay 0 until a fix or intent extras arrive, and the tab click handlers ignore clicks
	 * while both are still 0.
	 */
	private double curLon = 0;
	private double curLat = 0;
	/**
	 * Passed unchanged to every nearby query; nothing in this class changes it.
	 */
	private double curRadius = 500000;
	/**
	 * The selected tab, always set just before loadCurPoiData is called.
	 */
	private int curPoiNearby = 1;
	/**
	 * Tab codes for loadCurPoiData. They differ from the type codes (6, 3, 5, 2, 4) that the
	 * loaders put in arg2 for handleLvData.
	 */
	public final static int SPOTAREA_NEARBY = 1;
	public final static int HOTEL_NEARBY = 2;
	public final static int RESTAURANT_NEARBY = 3;
	public final static int BUSINESS_NEARBY = 4;
	public final static int INFRASTRUCTURE_NEABY = 5;

	GeoCoder mSearch = null; // 搜索模块

	/**
	 * Created in initLocation, started in onResume only when no position came with the intent,
	 * stopped after the first fix and in onDestroy.
	 */
	public LocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_nearby);
		appContext = (AppContext) getApplication();
		// The order matters. mSearch must exist before a fix or onResume asks for a reverse
		// lookup. The buttons and list views must exist before onResume calls loadCurPoiData,
		// which happens after onCreate returns.
		initMKSearch();
		initLocation();
		initButton();
		initPoiListView();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * A null fix is ignored and the client keeps running, so only a non-null fix sets the
		 * position and starts a load.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				curLon = location.getLongitude();
				curLat = location.getLatitude();
				// LatLng takes latitude first, the reverse of the lon, lat order used by the load
				// methods.
				LatLng ptCenter = new LatLng(curLat, curLon);
				// 反Geo搜索
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(ptCenter));

				tvSpot.setTextColor(getResources().getColor(R.color.red));
				tvSpot.setBackgroundResource(R.drawable.gr01);
				tvHotel.setTextColor(getResources().getColor(R.color.syz));
				tvHotel.setBackgroundResource(R.drawable.gr02);
				tvRestaurant
						.setTextColor(getResources().getColor(R.color.syz));
				tvRestaurant.setBackgroundResource(R.drawable.gr02);
				tvShopping.setTextColor(getResources().getColor(R.color.syz));
				tvShopping.setBackgroundResource(R.drawable.gr02);
				tvFrastructure.setTextColor(getResources()
						.getColor(R.color.syz));
				tvFrastructure.setBackgroundResource(R.drawable.gr02);
				// A new fix always resets the screen to the spot area tab, shows its list and loads
				// its first page as a refresh.
				curPoiNearby = SPOTAREA_NEARBY;
				loadCurPoiData(curLon, curLat, curRadius, curPoiNearby);
				// Stopping after the first usable fix makes each start a one-shot lookup; the next
				// onResume without extras starts the client again.
				if (mLocationClient != null)
					mLocationClient.stop();
			}
		}

		/**
		 * Does nothing.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Only configures the client and registers myListener; no request is made until onResume calls
	 * start and requestLocation.
	 */
	private void initLocation() {
		// 定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");
		option.setCoorType("bd09ll"); // 设置坐标类型
		mLocationClient.setLocOption(option);
	}

	private void initButton() {
		// Hidden by default; onResume shows it only when the screen was opened with a named
		// position.
		module_top_left = (Button) findViewById(R.id.module_top_left);// 返回按钮
		module_top_left.setVisibility(View.GONE);
		module_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Nearby.this.finish();
			}
		});
		module_top_title = (TextView) findViewById(R.id.module_top_title);// 模块标题栏
		// Default title; onResume replaces it with one that includes the passed name.
		module_top_title.setText("周边游");
		ll_location_content = (LinearLayout) findViewById(R.id.ll_location_content);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tvSpot = (Button) findViewById(R.id.place_spot);
		tvSpot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored until a position exists. The test fails only when both
				// coordinates are exactly 0, so a point on one axis still loads.
				if (curLon != 0 || curLat != 0) {
					tvSpot.setTextColor(getResources().getColor(R.color.red));
					tvSpot.setBackgroundResource(R.drawable.gr01);
					tvHotel.setTextColor(getResources().getColor(R.color.syz));
					tvHotel.setBackgroundResource(R.drawable.gr02);
					tvRestaurant.setTextColor(getResources().getColor(R.color.syz));
					tvRestaurant.setBackgroundResource(R.drawable.gr02);
					tvShopping.setTextColor(getResources().getColor(R.color.syz));
					tvShopping.setBackgroundResource(R.drawable.gr02);
					tvFrastructure.setTextColor(getResources().getColor(R.color.syz));
					tvFrastructure.setBackgroundResource(R.drawable.gr02);
					curPoiNearby = SPOTAREA_NEARBY;
					loadCurPoiData(curLon, curLat, curRadius, curPoiNearby);
				}
			}

		});
		tvHotel = (Button) findViewById(R.id.place_hotel);
		tvHotel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same guard and repaint as the spot tab, with the hotel button highlighted and
				// the hotel list loaded.
				if (curLon != 0 || curLat != 0) {
					tvSpot.setTextColor(getResources().getColor(R.color.syz));
					tvSpot.setBackgroundResource(R.drawable.gr02);
					tvHotel.setTextColor(getResources().getColor(R.color.red));
					tvHotel.setBackgroundResource(R.drawable.gr01);
					tvRestaurant.setTextColor(getResources().getColor(R.color.syz));
					tvRestaurant.setBackgroundResource(R.drawable.gr02);
					tvShopping.setTextColor(getResources().getColor(R.color.syz));
					tvShopping.setBackgroundResource(R.drawable.gr02);
					tvFrastructure.setTextColor(getResources().getColor(R.color.syz));
					tvFrastructure.setBackgroundResource(R.drawable.gr02);
					curPoiNearby = HOTEL_NEARBY;
					loadCurPoiData(curLon, curLat, curRadius, curPoiNearby);
				}
			}
		});
		tvRestaurant = (Button) findViewById(R.id.place_restaurant);
		tvRestaurant.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same guard and repaint as the spot tab, for the restaurant list.
				if (curLon != 0 || curLat != 0) {
					tvSpot.setTextColor(getResources().getColor(R.color.syz));
					tvSpot.setBackgroundResource(R.drawable.gr02);
					tvHotel.setTextColor(getResources().getColor(R.color.syz));
					tvHotel.setBackgroundResource(R.drawable.gr02);
					tvRestaurant.setTextColor(getResources().getColor(R.color.red));
					tvRestaurant.setBackgroundResource(R.drawable.gr01);
					tvShopping.setTextColor(getResources().getColor(R.color.syz));
					tvShopping.setBackgroundResource(R.drawable.gr02);
					tvFrastructure.setTextColor(getResources().getColor(R.color.syz));
					tvFrastructure.setBackgroundResource(R.drawable.gr02);
					curPoiNearby = RESTAURANT_NEARBY;
					loadCurPoiData(curLon, curLat, curRadius, curPoiNearby);
				}
			}
		});
		tvShopping = (Button) findViewById(R.id.place_shopping);
		tvShopping.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same guard and repaint as the spot tab; the shopping button selects the business
				// list.
				if (curLon != 0 || curLat != 0) {
					tvSpot.setTextColor(getResources().getColor(R.color.syz));
					tvSpot.setBackgroundResource(R.drawable.gr02);
					tvHotel.setTextColor(getResources().getColor(R.color.syz));
					tvHotel.setBackgroundResource(R.drawable.gr02);
					tvRestaurant.setTextColor(getResources().getColor(R.color.syz));
					tvRestaurant.setBackgroundResource(R.drawable.gr02);
					tvShopping.setTextColor(getResources().getColor(R.color.red));
					tvShopping.setBackgroundResource(R.drawable.gr01);
					tvFrastructure.setTextColor(getResources().getColor(R.color.syz));
					tvFrastructure.setBackgroundResource(R.drawable.gr02);
					curPoiNearby = BUSINESS_NEARBY;
					loadCurPoiData(curLon, curLat, curRadius, curPoiNearby);
				}
			}
		});
		tvFrastructure = (Button) findViewById(R.id.place_infrastructure);
		tvFrastructure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same guard and repaint as the spot tab, for the infrastructure list.
				if (curLon != 0 || curLat != 0) {
					tvSpot.setTextColor(getResources().getColor(R.color.syz));
					tvSpot.setBackgroundResource(R.drawable.gr02);
					tvHotel.setTextColor(getResources().getColor(R.color.syz));
					tvHotel.setBackgroundResource(R.drawable.gr02);
					tvRestaurant.setTextColor(getResources().getColor(R.color.syz));
					tvRestaurant.setBackgroundResource(R.drawable.gr02);
					tvShopping.setTextColor(getResources().getColor(R.color.syz));
					tvShopping.setBackgroundResource(R.drawable.gr02);
					tvFrastructure.setTextColor(getResources().getColor(R.color.red));
					tvFrastructure.setBackgroundResource(R.drawable.gr01);
					curPoiNearby = INFRASTRUCTURE_NEABY;
					loadCurPoiData(curLon, curLat, curRadius, curPoiNearby);
				}
			}
		});
	}

	/**
	 * Shows only the list for the chosen tab and loads its first page with action 2. Action 2
	 * makes the query a refresh, replaces the list's data, completes the pull-to-refresh with a
	 * time label and scrolls to the top.
	 */
	private void loadCurPoiData(double lon, double lat, double radius,
			int poiNearby) {
		switch (poiNearby) {
		case SPOTAREA_NEARBY:
			lvSpotArea.setVisibility(View.VISIBLE);
			lvHotel.setVisibility(View.GONE);
			lvRestaurant.setVisibility(View.GONE);
			lvBusiness.setVisibility(View.GONE);
			lvInfrastructure.setVisibility(View.GONE);
			loadLvSpotAreaDataNearby(1, lon, lat, radius, lvSpotAreaHandler, 2);
			break;
		case HOTEL_NEARBY:
			lvSpotArea.setVisibility(View.GONE);
			lvHotel.setVisibility(View.VISIBLE);
			lvRestaurant.setVisibility(View.GONE);
			lvBusiness.setVisibility(View.GONE);
			lvInfrastructure.setVisibility(View.GONE);
			loadLvHotelDataNearby(1, lon, lat, radius, lvHotelHandler, 2);
			break;
		case RESTAURANT_NEARBY:
			lvSpotArea.setVisibility(View.GONE);
			lvHotel.setVisibility(View.GONE);
			lvRestaurant.setVisibility(View.VISIBLE);
			lvBusiness.setVisibility(View.GONE);
			lvInfrastructure.setVisibility(View.GONE);
			loadLvRestaurantDataNearby(1, lon, lat, radius, lvRestaurantHandler,
					2);
			break;
		case BUSINESS_NEARBY:
			lvSpotArea.setVisibility(View.GONE);
			lvHotel.setVisibility(View.GONE);
			lvRestaurant.setVisibility(View.GONE);
			lvBusiness.setVisibility(View.VISIBLE);
			lvInfrastructure.setVisibility(View.GONE);
			loadLvBusinessDataNearby(1, lon, lat, radius, lvBusinessHandler, 2);
			break;
		case INFRASTRUCTURE_NEABY:
			lvSpotArea.setVisibility(View.GONE);
			lvHotel.setVisibility(View.GONE);
			lvRestaurant.setVisibility(View.GONE);
			lvBusiness.setVisibility(View.GONE);
			lvInfrastructure.setVisibility(View.VISIBLE);
			loadLvInfrastructureDataNearby(1, lon, lat, radius,
					lvInfrastructureHandler, 2);
			break;
		// Any other code falls back to the spot area list, the same as SPOTAREA_NEARBY.
		default:
			lvSpotArea.setVisibility(View.VISIBLE);
			lvHotel.setVisibility(View.GONE);
			lvRestaurant.setVisibility(View.GONE);
			lvBusiness.setVisibility(View.GONE);
			lvInfrastructure.setVisibility(View.GONE);
			loadLvSpotAreaDataNearby(1, lon, lat, radius, lvSpotAreaHandler, 2);
			break;
		}

	}

	/**
	 * All five handlers use a page size of 10. The scroll listeners also divide by 10 to get the
	 * next page, so the two numbers must change together.
	 */
	private void initPoiListViewData() {
		lvSpotAreaHandler = this.getLvHandler(lvSpotArea, lvSpotAreaAdapter,
				lvSpotArea_foot_more, lvSpotArea_foot_progress, 10);
		lvHotelHandler = this.getLvHandler(lvHotel, lvHotelAdapter,
				lvHotel_foot_more, lvHotel_foot_progress, 10);
		lvRestaurantHandler = this.getLvHandler(lvRestaurant,
				lvRestaurantAdapter, lvRestaurant_foot_more,
				lvRestaurant_foot_progress, 10);
		lvBusinessHandler = this.getLvHandler(lvBusiness, lvBusinessAdapter,
				lvBusiness_foot_more, lvBusiness_foot_progress, 10);
		lvInfrastructureHandler = this.getLvHandler(lvInfrastructure,
				lvInfrastructureAdapter, lvInfrastructure_foot_more,
				lvInfrastructure_foot_progress, 10);
	}

	/**
	 * The list views are built first because getLvHandler captures their adapters, footer text
	 * views and progress bars when it is called. Building the handlers earlier would capture
	 * nulls.
	 */
	private void initPoiListView() {
		this.initSpotAreaListView();
		this.initHotelListView();
		this.initRestaurantListView();
		this.initBusinessListView();
		this.initInfrastructureListView();
		this.initPoiListViewData();
	}

	private void initInfrastructureListView() {
		// The adapter wraps lvInfrastructureData itself, so handleLvData's in-place changes appear
		// once notifyDataSetChanged is called.
		lvInfrastructureAdapter = new ListViewInfrastructureAdapter(this,
				lvInfrastructureData, R.layout.poi_infrastructure_listitem);
		lvInfrastructure_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvInfrastructure_foot_more = (TextView) lvInfrastructure_footer
				.findViewById(R.id.listview_foot_more);
		lvInfrastructure_foot_progress = (ProgressBar) lvInfrastructure_footer
				.findViewById(R.id.listview_foot_progress);
		lvInfrastructure = (PullToRefreshListView) findViewById(R.id.listview_infrastructure_list);
		// The footer is added before setAdapter, as ListView required on older Android versions.
		lvInfrastructure.addFooterView(lvInfrastructure_footer);
		lvInfrastructure.setAdapter(lvInfrastructureAdapter);
		lvInfrastructure
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 and the footer are skipped, and every other row is looked up
						// by the tag stored on its name text.
						if (position == 0 || view == lvInfrastructure_footer)
							return;
						Infrastructure infrastructure = null;
						// The item object is read from the view's tag when the row is itself a
						// TextView, otherwise from the tv_infrastructure_name child. A missing tag
						// opens nothing.
						if (view instanceof TextView) {
							infrastructure = (Infrastructure) view.getTag();
						} else {
							TextView tv = (TextView) view
									.findViewById(R.id.tv_infrastructure_name);
							infrastructure = (Infrastructure) tv.getTag();
						}
						if (null == infrastructure)
							return;
						UIHelper.showPoiInfrastructureDetail(view.getContext(),
								infrastructure.getId(),
								infrastructure.getName(),
								infrastructure.getGeography());
					}
				});
		// Scroll events go to the pull-to-refresh list first so its own gesture handling keeps
		// working, and only then is the end of the list checked.
		lvInfrastructure.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvInfrastructure.onScrollStateChanged(view, scrollState);
				if (lvInfrastructureData.isEmpty())
					return;
				boolean scrollEnd = false;
				try {
					// The end is reached when the footer is the last visible row. If the lookup
					// throws, that counts as not at the end.
					if (view.getPositionForView(lvInfrastructure_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				// 列表状态：1 可加载更多，2 加载中
				int lvDataState = StringUtils.toInt(lvInfrastructure.getTag());
				// Only state 1 starts a page load. Setting state 2 first stops repeated scroll
				// events from starting a second request while one is pending, and states 3 and 4
				// end paging.
				if (scrollEnd && lvDataState == 1) {
					lvInfrastructure.setTag(2);
					lvInfrastructure_foot_more
							.setText(R.string.load_ing);
					lvInfrastructure_foot_progress
							.setVisibility(View.VISIBLE);
					// Next page from the count so far: 10 items received gives 10 / 10 + 1 = 2,
					// and 20 gives 3. Action 3 merges the result instead of replacing.
					int pageIndex = lvInfrastructureSumData / 10 + 1;
					loadLvInfrastructureDataNearby(pageIndex, curLon, curLat,
							curRadius, lvInfrastructureHandler, 3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvInfrastructure.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		});
		lvInfrastructure
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						// A pull reloads page 1 with action 2, replacing the data and resetting
						// lvInfrastructureSumData to that page's count.
						loadLvInfrastructureDataNearby(1, curLon, curLat,
								curRadius, lvInfrastructureHandler, 2);
					}
				});
	}

	/**
	 * Same wiring as the infrastructure list, for Business rows tagged on tv_business_name.
	 */
	private void initBusinessListView() {
		lvBusinessAdapter = new ListViewBusinessAdapter(this, lvBusinessData,
				R.layout.poi_business_listitem);
		lvBusiness_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvBusiness_foot_more = (TextView) lvBusiness_footer
				.findViewById(R.id.listview_foot_more);
		lvBusiness_foot_progress = (ProgressBar) lvBusiness_footer
				.findViewById(R.id.listview_foot_progress);
		lvBusiness = (PullToRefreshListView) findViewById(R.id.listview_business_list);
		lvBusiness.addFooterView(lvBusiness_footer);
		lvBusiness.setAdapter(lvBusinessAdapter);
		lvBusiness
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position == 0 || view == lvBusiness_footer)
							return;
						Business business = null;
						if (view instanceof TextView) {
							business = (Business) view.getTag();
						} else {
							TextView tv = (TextView) view
									.findViewById(R.id.tv_business_name);
							business = (Business) tv.getTag();
						}
						if (null == business)
							return;
						UIHelper.showPoiBusinessDetail(view.getContext(),
								business.getId(), business.getName(),
								business.getGeography());
					}
				});
		lvBusiness.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvBusiness.onScrollStateChanged(view, scrollState);
				if (lvBusinessData.isEmpty())
					return;
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(lvBusiness_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				int lvDataState = StringUtils.toInt(lvBusiness.getTag());
				if (scrollEnd && lvDataState == 1) {
					lvBusiness.setTag(2);
					lvBusiness_foot_more.setText(R.string.load_ing);
					lvBusiness_foot_progress.setVisibility(View.VISIBLE);
					// Same page arithmetic as the infrastructure list: 30 businesses received asks
					// for page 4.
					int pageIndex = lvBusinessSumData / 10 + 1;
					loadLvBusinessDataNearby(pageIndex, curLon, curLat,
							curRadius, lvBusinessHandler, 3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvBusiness.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvBusiness.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadLvBusinessDataNearby(1, curLon, curLat, curRadius,
						lvBusinessHandler, 2);
			}
		});
	}

	/**
	 * Same wiring as the infrastructure list, for Restaurant rows tagged on tv_restaurant_name.
	 */
	private void initRestaurantListView() {
		lvRestaurantAdapter = new ListViewRestaurantAdapter(this,
				lvRestaurantData, R.layout.poi_restaurant_listitem);
		lvRestaurant_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvRestaurant_foot_more = (TextView) lvRestaurant_footer
				.findViewById(R.id.listview_foot_more);
		lvRestaurant_foot_progress = (ProgressBar) lvRestaurant_footer
				.findViewById(R.id.listview_foot_progress);
		lvRestaurant = (PullToRefreshListView) findViewById(R.id.listview_restaurant_list);
		lvRestaurant.addFooterView(lvRestaurant_footer);
		lvRestaurant.setAdapter(lvRestaurantAdapter);
		lvRestaurant
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position == 0 || view == lvRestaurant_footer)
							return;
						Restaurant restaurant = null;
						if (view instanceof TextView) {
							restaurant = (Restaurant) view.getTag();
						} else {
							TextView tv = (TextView) view
									.findViewById(R.id.tv_restaurant_name);
							restaurant = (Restaurant) tv.getTag();
						}
						if (null == restaurant)
							return;
						UIHelper.showPoiRestaurantDetail(view.getContext(),
								restaurant.getId(), restaurant.getName(),
								restaurant.getGeography());
					}
				});
		lvRestaurant.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvRestaurant.onScrollStateChanged(view, scrollState);
				if (lvRestaurantData.isEmpty())
					return;
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(lvRestaurant_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				int lvDataState = StringUtils.toInt(lvRestaurant.getTag());
				// As in the other lists, the switch to state 2 must come before the load starts so
				// a second scroll stop cannot request the same page again.
				if (scrollEnd && lvDataState == 1) {
					lvRestaurant.setTag(2);
					lvRestaurant_foot_more.setText(R.string.load_ing);
					lvRestaurant_foot_progress.setVisibility(View.VISIBLE);
					int pageIndex = lvRestaurantSumData / 10 + 1;
					loadLvRestaurantDataNearby(pageIndex, curLon, curLat,
							curRadius, lvRestaurantHandler, 3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvRestaurant.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvRestaurant.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadLvRestaurantDataNearby(1, curLon, curLat, curRadius,
						lvRestaurantHandler, 2);
			}
		});
	}

	/**
	 * Same wiring as the infrastructure list, for Hotel rows tagged on tv_hotel_name.
	 */
	private void initHotelListView() {
		lvHotelAdapter = new ListViewHotelAdapter(this, lvHotelData,
				R.layout.poi_hotel_listitem);
		lvHotel_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvHotel_foot_more = (TextView) lvHotel_footer
				.findViewById(R.id.listview_foot_more);
		lvHotel_foot_progress = (ProgressBar) lvHotel_footer
				.findViewById(R.id.listview_foot_progress);
		lvHotel = (PullToRefreshListView) findViewById(R.id.listview_hotel_list);
		lvHotel.addFooterView(lvHotel_footer);
		lvHotel.setAdapter(lvHotelAdapter);
		lvHotel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0 || view == lvHotel_footer)
					return;
				Hotel hotel = null;
				if (view instanceof TextView) {
					hotel = (Hotel) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.tv_hotel_name);
					hotel = (Hotel) tv.getTag();
				}
				if (null == hotel)
					return;
				UIHelper.showPoiHotelDetail(view.getContext(), hotel.getId(),
						hotel.getName(), hotel.getGeography());
			}
		});
		lvHotel.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvHotel.onScrollStateChanged(view, scrollState);
				if (lvHotelData.isEmpty())
					return;
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(lvHotel_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				// A tag that is not 1, including a list that has never loaded, leaves paging off.
				int lvDataState = StringUtils.toInt(lvHotel.getTag());
				if (scrollEnd && lvDataState == 1) {
					lvHotel.setTag(2);
					lvHotel_foot_more.setText(R.string.load_ing);
					lvHotel_foot_progress.setVisibility(View.VISIBLE);
					int pageIndex = lvHotelSumData / 10 + 1;
					loadLvHotelDataNearby(pageIndex, curLon, curLat, curRadius,
							lvHotelHandler, 3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvHotel.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvHotel.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadLvHotelDataNearby(1, curLon, curLat, curRadius,
						lvHotelHandler, 2);
			}
		});
	}

	/**
	 * Same wiring as the infrastructure list, for SpotArea rows tagged on tv_spot_area_name.
	 */
	private void initSpotAreaListView() {
		lvSpotAreaAdapter = new ListViewSpotAreaAdapter(this, lvSpotAreaData,
				R.layout.poi_spot__area_listitem);
		lvSpotArea_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvSpotArea_foot_more = (TextView) lvSpotArea_footer
				.findViewById(R.id.listview_foot_more);
		lvSpotArea_foot_progress = (ProgressBar) lvSpotArea_footer
				.findViewById(R.id.listview_foot_progress);
		lvSpotArea = (PullToRefreshListView) findViewById(R.id.listview_spot_area_list);
		lvSpotArea.addFooterView(lvSpotArea_footer);
		lvSpotArea.setAdapter(lvSpotAreaAdapter);
		lvSpotArea
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position == 0 || view == lvSpotArea_footer)
							return;
						SpotArea spotArea = null;
						if (view instanceof TextView) {
							spotArea = (SpotArea) view.getTag();
						} else {
							TextView tv = (TextView) view
									.findViewById(R.id.tv_spot_area_name);
							spotArea = (SpotArea) tv.getTag();
						}
						if (null == spotArea)
							return;
						// Unlike the other detail screens, the spot area one also receives the
						// preview value.
						UIHelper.showPoiSpotAreaDetail(view.getContext(),
								spotArea.getId(), spotArea.getSpotName(),
								spotArea.getGeography(), spotArea.getPreview());
					}
				});
		lvSpotArea.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvSpotArea.onScrollStateChanged(view, scrollState);
				if (lvSpotAreaData.isEmpty())
					return;
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(lvSpotArea_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				int lvDataState = StringUtils.toInt(lvSpotArea.getTag());
				if (scrollEnd && lvDataState == 1) {
					lvSpotArea.setTag(2);
					lvSpotArea_foot_more.setText(R.string.load_ing);
					lvSpotArea_foot_progress.setVisibility(View.VISIBLE);
					int pageIndex = lvSpotAreaSumData / 10 + 1;
					loadLvSpotAreaDataNearby(pageIndex, curLon, curLat,
							curRadius, lvSpotAreaHandler, 3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvSpotArea.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvSpotArea.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadLvSpotAreaDataNearby(1, curLon, curLat, curRadius,
						lvSpotAreaHandler, 2);
			}
		});
	}

	/**
	 * Creates the geocoder used for reverse address lookups; onDestroy releases it.
	 */
	private void initMKSearch() {
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	// actiontype: 1 初始化, 2 刷新, 3 滚动加载, 4 切换
	// objtype: 2 商户, 3 酒店, 4 基础设施, 5 餐饮, 6 景区
	private void handleLvData(int what, Object obj, int objtype, int actiontype) {
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			switch (objtype) {
			case 6:
				SpotAreaList spotAreaList = (SpotAreaList) obj;
				lvSpotAreaSumData = what;
				lvSpotAreaData.clear();
				lvSpotAreaData.addAll(spotAreaList.getSpotAreaList());
				break;
			case 3:
				HotelList hotelList = (HotelList) obj;
				lvHotelSumData = what;
				lvHotelData.clear();
				lvHotelData.addAll(hotelList.getHotelList());
				break;
			case 5:
				RestaurantList restaurantList = (RestaurantList) obj;
				lvRestaurantSumData = what;
				lvRestaurantData.clear();
				lvRestaurantData.addAll(restaurantList.getRestaurantList());
				break;
			case 2:
				BusinessList businessList = (BusinessList) obj;
				lvBusinessSumData = what;
				lvBusinessData.clear();
				lvBusinessData.addAll(businessList.getBusinessList());
				break;
			case 4:
				InfrastructureList infrastructureList = (InfrastructureList) obj;
				lvInfrastructureSumData = what;
				lvInfrastructureData.clear();
				lvInfrastructureData.addAll(infrastructureList
						.getInfrastructureList());
				break;
			}
			break;
		case 3:
			switch (objtype) {
			case 6:
				SpotAreaList spotAreaList = (SpotAreaList) obj;
				// The count grows by the whole page even when items are skipped. If the list holds
				// ids A and B and a page brings B and C, only C is appended but the count rises by
				// 2.
				lvSpotAreaSumData += what;
				if (lvSpotAreaData.size() > 0) {
					// Each new item is compared by id against every stored item, so a page of k
					// items over n stored ones costs about k times n comparisons.
					for (SpotArea spotArea : spotAreaList.getSpotAreaList()) {
						boolean b = false;
						for (SpotArea existing : lvSpotAreaData) {
							if (spotArea.getId().equals(existing.getId())) {
								b = true;
								break;
							}
						}
						if (!b)
							lvSpotAreaData.add(spotArea);
					}
				} else {
					// With nothing stored there is nothing to compare against, so the page is
					// appended whole.
					lvSpotAreaData.addAll(spotAreaList.getSpotAreaList());
				}
				break;
			case 3:
				HotelList hotelList = (HotelList) obj;
				lvHotelSumData += what;
				if (lvHotelData.size() > 0) {
					for (Hotel hotel : hotelList.getHotelList()) {
						boolean b = false;
						for (Hotel existing : lvHotelData) {
							if (hotel.getId().equals(existing.getId())) {
								b = true;
								break;
							}
						}
						if (!b)
							lvHotelData.add(hotel);
					}
				} else {
					lvHotelData.addAll(hotelList.getHotelList());
				}
				break;
			case 5:
				RestaurantList restaurantList = (RestaurantList) obj;
				lvRestaurantSumData += what;
				if (lvRestaurantData.size() > 0) {
					for (Restaurant restaurant : restaurantList
							.getRestaurantList()) {
						boolean b = false;
						for (Restaurant existing : lvRestaurantData) {
							if (restaurant.getId().equals(existing.getId())) {
								b = true;
								break;
							}
						}
						if (!b)
							lvRestaurantData.add(restaurant);
					}
				} else {
					lvRestaurantData.addAll(restaurantList.getRestaurantList());
				}
				break;
			case 2:
				BusinessList businessList = (BusinessList) obj;
				lvBusinessSumData += what;
				if (lvBusinessData.size() > 0) {
					for (Business business : businessList.getBusinessList()) {
						boolean b = false;
						for (Business existing : lvBusinessData) {
							if (business.getId().equals(existing.getId())) {
								b = true;
								break;
							}
						}
						if (!b)
							lvBusinessData.add(business);
					}
				} else {
					lvBusinessData.addAll(businessList.getBusinessList());
				}
				break;
			case 4:
				InfrastructureList infrastructureList = (InfrastructureList) obj;
				lvInfrastructureSumData += what;
				if (lvInfrastructureData.size() > 0) {
					for (Infrastructure infrastructure : infrastructureList
							.getInfrastructureList()) {
						boolean b = false;
						for (Infrastructure existing : lvInfrastructureData) {
							if (infrastructure.getId().equals(existing.getId())) {
								b = true;
								break;
							}
						}
						if (!b)
							lvInfrastructureData.add(infrastructure);
					}
				} else {
					lvInfrastructureData.addAll(infrastructureList
							.getInfrastructureList());
				}
				break;
			}
			break;
		}
	}

	/**
	 * Fetches one page of spot areas off the main thread and reports back only through the
	 * handler. what holds the item count, or -1 with the AppException in obj. arg1 echoes the
	 * action, and arg2 is 6, the spot area type code in handleLvData.
	 */
	private void loadLvSpotAreaDataNearby(final int pageIndex,
			final double lon, final double lat, final double radius,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// Refresh and scroll loads (actions 2 and 3) pass isRefresh as true; actions 1 and
				// 4 pass false.
				if (action == 2 || action == 3)
					isRefresh = true;
				try {
					SpotAreaList list = appContext.getSpotAreaListNearby(
							pageIndex, lon, lat, radius, isRefresh);
					msg.what = list.getSpotAreaList().size();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				msg.arg2 = 6;
				// The handlers were created on the main thread in onCreate, so handleMessage and
				// every change to the data lists run there, never on this worker thread.
				handler.sendMessage(msg);
			}

		}.start();
	}

	/**
	 * Same as the spot area loader, but for hotels, with type code 3 in arg2.
	 */
	private void loadLvHotelDataNearby(final int pageIndex, final double lon,
			final double lat, final double radius, final Handler handler,
			final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2 || action == 3)
					isRefresh = true;
				try {
					HotelList list = appContext.getHotelListNearby(pageIndex,
							lon, lat, radius, isRefresh);
					msg.what = list.getHotelList().size();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				msg.arg2 = 3;
				handler.sendMessage(msg);
			}

		}.start();
	}

	/**
	 * Same as the spot area loader, but for restaurants, with type code 5 in arg2.
	 */
	private void loadLvRestaurantDataNearby(final int pageIndex,
			final double lon, final double lat, final double radius,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2 || action == 3)
					isRefresh = true;
				try {
					RestaurantList list = appContext.getRestaurantListNearby(
							pageIndex, lon, lat, radius, isRefresh);
					msg.what = list.getRestaurantList().size();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				msg.arg2 = 5;
				handler.sendMessage(msg);
			}

		}.start();
	}

	/**
	 * Same as the spot area loader, but for businesses, with type code 2 in arg2.
	 */
	private void loadLvBusinessDataNearby(final int pageIndex,
			final double lon, final double lat, final double radius,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2 || action == 3)
					isRefresh = true;
				try {
					BusinessList list = appContext.getBusinessListNearby(
							pageIndex, lon, lat, radius, isRefresh);
					msg.what = list.getBusinessList().size();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				msg.arg2 = 2;
				handler.sendMessage(msg);
			}

		}.start();
	}

	/**
	 * Same as the spot area loader, but for infrastructure, with type code 4 in arg2.
	 */
	private void loadLvInfrastructureDataNearby(final int pageIndex,
			final double lon, final double lat, final double radius,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2 || action == 3)
					isRefresh = true;
				try {
					InfrastructureList list = appContext
							.getInfrastructureListNearby(pageIndex, lon, lat,
									radius, isRefresh);
					msg.what = list.getInfrastructureList().size();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				msg.arg2 = 4;
				handler.sendMessage(msg);
			}

		}.start();
	}

	// 列表状态：1 可加载更多，3 已全部加载，4 无数据
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		// One handler per list, bound to that list's views. A page shorter than pageSize marks the
		// list fully loaded (state 3), and a full page of exactly pageSize leaves more to load
		// (state 1). With pageSize 10, 7 items give state 3 and 10 give state 1.
		return new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					if (msg.what < pageSize) {
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(Nearby.this);
				}
				// Checked after both success and failure: when the adapter reports no items, state
				// 4 and the empty text override what was set above.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				// The footer spinner is hidden whatever the outcome, including the empty case.
				progress.setVisibility(View.GONE);
				// Only refresh (2) and switch (4) loads finish the pull-to-refresh and jump to the
				// top; refresh adds a time label. Initial (1) and scroll (3) loads keep the scroll
				// position.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					lv.setSelection(0);
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so returning to this screen with a position in the intent repeats
		// the reverse lookup and reloads the spot area list.
		Intent intent = getIntent();
		// All three extras must be present, with both coordinates nonzero; otherwise the device
		// location is used.
		if (intent.getStringExtra("name") != null
				&& intent.getDoubleExtra("longitude", 0) != 0
				&& intent.getDoubleExtra("latitude", 0) != 0) {
			String name = intent.getStringExtra("name");
			curLon = intent.getDoubleExtra("longitude", 0);
			curLat = intent.getDoubleExtra("latitude", 0);
			module_top_title.setText("周边推荐(" + name + ")");
			module_top_left.setVisibility(View.VISIBLE);
			LatLng ptCenter = new LatLng(curLat, curLon);
			// 反Geo搜索
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(ptCenter));
			tvSpot.setTextColor(getResources().getColor(R.color.red));
			tvSpot.setBackgroundResource(R.drawable.gr01);
			tvHotel.setTextColor(getResources().getColor(R.color.syz));
			tvHotel.setBackgroundResource(R.drawable.gr02);
			tvRestaurant.setTextColor(getResources().getColor(R.color.syz));
			tvRestaurant.setBackgroundResource(R.drawable.gr02);
			tvShopping.setTextColor(getResources().getColor(R.color.syz));
			tvShopping.setBackgroundResource(R.drawable.gr02);
			tvFrastructure.setTextColor(getResources().getColor(R.color.syz));
			tvFrastructure.setBackgroundResource(R.drawable.gr02);
			curPoiNearby = SPOTAREA_NEARBY;
			// As after a location fix, the spot area tab is selected, its list shown and its first
			// page loaded as a refresh.
			loadCurPoiData(curLon, curLat, curRadius, curPoiNearby);
		} else {
			// Without a passed position the back button stays hidden and the location client is
			// started; its first fix then drives the load through myListener.
			module_top_left.setVisibility(View.GONE);
			// 开启定位
			if (mLocationClient != null)
				mLocationClient.start();
			// 发起定位请求
			if (mLocationClient != null && mLocationClient.isStarted())
				mLocationClient.requestLocation();
		}
		// The base onResume runs after the position has been handled.
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// mSearch is created in onCreate, so it exists here; it is released after the location
		// client is stopped.
		if (mLocationClient != null)
			mLocationClient.stop();
		mSearch.destroy();
		super.onDestroy();
	}

	/**
	 * 地理编码查询结果回调函数
	 * 
	 * @param result
	 *            搜索结果
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A null or failed result only shows a toast and stops there.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		// Shows the found coordinates in a toast; nothing else in this class uses them.
		String strInfo = String.format("纬度：%f 经度：%f", result.getLocation().latitude,
				result.getLocation().longitude);
		Toast.makeText(this, strInfo, Toast.LENGTH_LONG).show();
	}

	/**
	 * 反地理编码查询结果回调函数
	 * 
	 * @param result
	 *            搜索结果
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On a null or failed result the address row is left unchanged and only a toast appears.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			// 没有检测到结果
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		// The address row is made visible and filled only when a lookup succeeds.
		String strInfo = result.getAddress();
		ll_location_content.setVisibility(View.VISIBLE);
		tv_location.setText(strInfo);
	}
}
