/*
 * Hosts a Baidu turn-by-turn guidance view and, above it, a title strip naming nearby points of
 * interest. onCreate builds the message handlers, embeds the view returned by BNRouteGuideManager
 * in the LinearLayout, reads the route node from the intent, and starts a polling thread that
 * periodically starts the location client and asks for a fix. Each non-null fix clears the shared
 * list and the title, then launches five fetch threads through AppContext, one per category. Each
 * thread posts its result to a main-thread handler, which appends names to the title and, for
 * spots and restaurants, adds entries to the list the popup window shows. Lifecycle callbacks are
 * forwarded to the guide manager.
 */
package com.cyvetix.walktravel.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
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

import java.util.ArrayList;
import java.util.List;

public class BNDemoGuideActivity extends Activity {

	private BNRoutePlanNode mBNRoutePlanNode = null;
	/**
	 * Entries are comma-joined strings of kind, id, geography, preview and name. The same object
	 * is passed to each NearbyPopWindow, so it is emptied in place rather than replaced.
	 */
	List<String> list=new ArrayList<String>();
	
	MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocationClient = null;
	private static final int MSG_SHOW = 1;
	private static final int MSG_HIDE = 2;
	/**
	 * Created by createHandler at the start of onCreate, so it exists before onResume sends to it.
	 */
	private Handler hd = null;
	
	AppContext appContext;
	TextView tv;
	LinearLayout ll;
	NearbyPopWindow nearbyPopWindow;
	/**
	 * Polling thread started by initLocation; onDestroy ends it by interrupting its sleep.
	 */
	Thread thr;

	/**
	 * Each of these receives msg.what as the fetched item count, with the list in obj, or -1 with
	 * the AppException in obj.
	 */
	Handler spotAreaHandler;
	Handler hotelHandler;
	Handler restaurantHandler;
	Handler businessHandler;
	Handler infrastructureHandler;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before onResume, which dereferences hd without a null check.
		createHandler();
		
		setContentView(R.layout.activity_bndemo_guide);
		appContext = (AppContext) getApplication();
		tv=(TextView) findViewById(R.id.module_top_title);
		ll = (LinearLayout) findViewById(R.id.ll);
		
		// Created on the UI thread, so each handleMessage runs on the main looper and may touch tv
		// and the popup adapter. This has to happen before initLocation, whose fixes start fetches
		// that post to these handlers.
		initHandler();
		
		// Placeholder only; the first location fix resets the title to the prefix and rebuilds it
		// from fetched names.
		tv.setText("附近：南平市防护纪念碑，江滨公园，南平市文化艺术馆，九峰索桥，延寿楼");
		
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built on every click over the current list. Handlers that run
				// afterwards notify its adapter as entries arrive.
				nearbyPopWindow = new NearbyPopWindow(BNDemoGuideActivity.this, list,1);
				nearbyPopWindow.showPopupWindow(tv);
			}
		});

		// A null view leaves the layout empty. When guidance ends, the listener closes the
		// activity.
		View view = BNRouteGuideManager.getInstance().onCreate(this, new BNRouteGuideManager.OnNavigationListener() {
			
			@Override
			public void onNaviGuideEnd() {
				finish();
			}
			
			@Override
			public void notifyOtherAction(int actionType, int arg1, int arg2, Object obj) {
			}
		});
		if (view != null) {
			ll.addView(view);
		}
        
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// If the extras are absent, the node stays null and addCustomizedLayerItems adds
				// no marker.
				mBNRoutePlanNode = (BNRoutePlanNode) bundle.getSerializable("routePlanNode");
			}
		}
		
		// Runs last because the polling thread and the location callback use tv, the handlers and
		// nearbyPopWindow, which are set up above.
		initLocation();
	}

	@Override
	protected void onResume() {
		BNRouteGuideManager.getInstance().onResume();
		super.onResume();
		// Every resume schedules addCustomizedLayerItems five seconds later on the main looper.
		hd.sendEmptyMessageDelayed(MSG_SHOW, 5000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		BNRouteGuideManager.getInstance().onPause();
	}

	@Override
	protected void onDestroy() {
		BNRouteGuideManager.getInstance().onDestroy();
		thr.interrupt(); // ends the polling thread
		// Stopped after the interrupt because the polling thread may have started the client again
		// on its last round.
		mLocationClient.stop();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		BNRouteGuideManager.getInstance().onStop();
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the back key is left entirely to the guide manager.
		BNRouteGuideManager.getInstance().onBackPressed(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		BNRouteGuideManager.getInstance().onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

    /**
     * With a route node, places one arrow marker at its coordinates in the node's own coordinate
     * type. The layer is switched on even when no items were set.
     */
    private void addCustomizedLayerItems() {
    	List<BNRouteGuideManager.CustomizedLayerItem> items = new ArrayList<BNRouteGuideManager.CustomizedLayerItem>();
		if (mBNRoutePlanNode != null) {
			BNRouteGuideManager.CustomizedLayerItem item1 = new BNRouteGuideManager.CustomizedLayerItem(mBNRoutePlanNode.getLongitude(),
					mBNRoutePlanNode.getLatitude(),
					mBNRoutePlanNode.getCoordinateType(),
					getResources().getDrawable(R.drawable.arrow_pointer),
					1);
			items.add(item1);
			BNRouteGuideManager.getInstance().setCustomizedLayerItems(items);
		}
        BNRouteGuideManager.getInstance().showCustomizedLayer(true);
    }
    
    private void createHandler() {
        if (hd == null) {
            // Bound explicitly to the main looper, so the delayed MSG_SHOW runs on the UI thread.
            hd = new Handler(getMainLooper()) {
                @Override
				public void handleMessage(Message msg) {
                    if (msg.what == MSG_SHOW) {
                        addCustomizedLayerItems();
                    } else if (msg.what == MSG_HIDE){
                        BNRouteGuideManager.getInstance().showCustomizedLayer(false);
                    }
                }
            };
        }
    }
    
    /*加载当前位置附近的兴趣点数据*/
	private void loadPoiDataNearby(double longitude, double latitude) {
		// Resets the title so names from this round replace the last round's. The handlers append
		// in whatever order their threads finish.
		tv.setText("附近:");
		// Empties the list in place before refilling. For example, 3 spots and 2 restaurants leave
		// 5 entries after this round.
		list.removeAll(list);//先清空list，再重新填数据
		// Every category asks for page 1 within Map.radius, each on its own thread.
		loadLvSpotAreaDataNearby(1, longitude, latitude, Map.radius, spotAreaHandler);
		loadLvHotelDataNearby(1, longitude, latitude, Map.radius, hotelHandler);
		loadLvRestaurantDataNearby(1, longitude, latitude, Map.radius, restaurantHandler);
		loadLvBusinessDataNearby(1, longitude, latitude, Map.radius, businessHandler);
		loadLvInfrastructureDataNearby(1, longitude, latitude, Map.radius, infrastructureHandler);
	}
	
	private void initHandler(){
		spotAreaHandler = new Handler() {
			public void handleMessage(Message msg) {
				// A count of zero still passes and appends only a space. A failure (-1) is
				// skipped, so that category adds nothing to the title.
				if (msg.what >= 0) {
					String append=" ";
					SpotAreaList spotAreaList = (SpotAreaList) msg.obj;
					for(SpotArea spotArea:spotAreaList.getSpotAreaList())
					{
						append += spotArea.getSpotName()+",";
						//加载兴趣点数据到list供popwindow使用
						String obj="spot,"+spotArea.getId()+","+spotArea.getGeography()+","+spotArea.getPreview()+","+spotArea.getSpotName();
						list.add(obj);
						// The adapter is notified once per added entry so an open popup shows the
						// new rows.
						if(nearbyPopWindow!=null)//更新列表数据
						{
							nearbyPopWindow.adapter.notifyDataSetChanged();
						}
					}
					tv.setText(tv.getText().toString()+append);
				}
			}
		};
		
		hotelHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					String append=" ";
					HotelList hotelList = (HotelList) msg.obj;
					// Hotel names reach the title only; no list entries are added, so the popup
					// never shows hotels.
					for(Hotel hotel:hotelList.getHotelList())
					{
						append += hotel.getName()+",";					
						
					}
					tv.setText(tv.getText().toString()+append);
				}
			}
		};
		
		restaurantHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					String append=" ";
					RestaurantList restaurantList = (RestaurantList) msg.obj;
					for(Restaurant restaurant:restaurantList.getRestaurantList())
					{
						append += restaurant.getName()+",";
						//加载兴趣点数据到list供popwindow使用
						String obj="restaurant,"+restaurant.getId()+","+restaurant.getGeography()+","+restaurant.getPreview()+","+restaurant.getName();
						list.add(obj);
						if(nearbyPopWindow!=null)//更新列表数据
						{
							nearbyPopWindow.adapter.notifyDataSetChanged();
						}
					}
					tv.setText(tv.getText().toString()+append);
				}
			}
		};
		
		businessHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					BusinessList businessList = (BusinessList) msg.obj;
					// Business results change neither the title nor the list; the same holds for
					// infrastructure below.
					for(Business business:businessList.getBusinessList())
					{						
						
					}
				}
			}
		};
		
		infrastructureHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					InfrastructureList infrastructList = (InfrastructureList) msg.obj;
					for(Infrastructure infrastructure:infrastructList.getInfrastructureList())
					{						
						
					}
				}
			}
		};
	}
	/*加载当前位置附近的兴趣点展示区数据*/
	private void loadLvSpotAreaDataNearby(final int pageIndex, final double longitude, final double latitude, final double radius, final Handler handler) {
	// Network work runs off the UI thread. isRefresh is always true, and the outcome travels back
	// only through the Message.
	new Thread() {
		public void run() {
			Message msg = new Message();
			boolean isRefresh = true;
			try {
				SpotAreaList spotAreaList = appContext.getSpotAreaListNearby(pageIndex, longitude, latitude, radius, isRefresh);
				// The list size doubles as the success flag that the handler tests with msg.what
				// >= 0.
				msg.what = spotAreaList.getSpotAreaList().size();
				msg.obj = spotAreaList;
			} catch (AppException e) {
				e.printStackTrace();
				msg.what = -1;
				msg.obj = e;
			}
			// Posts from the worker thread; the handler then runs on the looper it was created on.
			handler.sendMessage(msg);
		}
	}.start();
	} 
	private void loadLvHotelDataNearby(final int pageIndex, final double longitude, final double latitude, final double radius, final Handler handler) {
	new Thread() {
		public void run() {
			Message msg = new Message();
			boolean isRefresh = true;
			try {
				HotelList hotelList = appContext.getHotelListNearby(pageIndex, longitude, latitude, radius, isRefresh);
				msg.what = hotelList.getHotelList().size();
				msg.obj = hotelList;
			} catch (AppException e) {
				e.printStackTrace();
				msg.what = -1;
				msg.obj = e;
			}
			handler.sendMessage(msg);
		}
	}.start();
	} 
	private void loadLvRestaurantDataNearby(final int pageIndex, final double longitude, final double latitude, final double radius, final Handler handler) {
	new Thread() {
		public void run() {
			Message msg = new Message();
			boolean isRefresh = true;
			try {
				RestaurantList restaurantList = appContext.getRestaurantListNearby(pageIndex, longitude, latitude, radius, isRefresh);
				msg.what = restaurantList.getRestaurantList().size();
				msg.obj = restaurantList;
			} catch (AppException e) {
				e.printStackTrace();
				msg.what = -1;
				msg.obj = e;
			}
			handler.sendMessage(msg);
		}
	}.start();
	} 
	private void loadLvBusinessDataNearby(final int pageIndex, final double longitude, final double latitude, final double radius, final Handler handler) {
	new Thread() {
		public void run() {
			Message msg = new Message();
			boolean isRefresh = true;
			try {
				BusinessList businessList = appContext.getBusinessListNearby(pageIndex, longitude, latitude, radius, isRefresh);
				msg.what = businessList.getBusinessList().size();
				msg.obj = businessList;
			} catch (AppException e) {
				e.printStackTrace();
				msg.what = -1;
				msg.obj = e;
			}
			handler.sendMessage(msg);
		}
	}.start();
	} 
	private void loadLvInfrastructureDataNearby(final int pageIndex, final double longitude, final double latitude, final double radius, final Handler handler) {
	new Thread() {
		public void run() {
			Message msg = new Message();
			boolean isRefresh = true;
			try {
				InfrastructureList infrastructureList = appContext.getInfrastructureListNearby(pageIndex, longitude, latitude, radius, isRefresh);
				msg.what = infrastructureList.getInfrastructureList().size();
				msg.obj = infrastructureList;
			} catch (AppException e) {
				e.printStackTrace();
				msg.what = -1;
				msg.obj = e;
			}
			handler.sendMessage(msg);
		}
	}.start();
	} 
	/*初始化定位客户端*/
   private void initLocation(){
       mLocationClient = new LocationClient(getApplicationContext());
       mLocationClient.registerLocationListener( myListener );    //注册监听函数
       
       LocationClientOption option = new LocationClientOption();
       option.setOpenGps(true);
       option.setAddrType("all");
       // Requests coordinates in Baidu's bd09ll latitude-longitude system, and those are what
       // reach loadPoiDataNearby.
       option.setCoorType("bd09ll");
       mLocationClient.setLocOption(option);
       thr=new Thread()
       {
	       public void run()
	       {
	    	   // Each round sleeps Map.time milliseconds. An interrupt that arrives outside sleep
	    	   // stays flagged, so the next sleep throws at once and the thread still ends.
	    	   while(true){
	    		   // Skips polling while the popup is open so the list is not cleared and refilled
	    		   // under the user.
	    		   if(nearbyPopWindow==null||nearbyPopWindow.isShowing()==false){//弹窗显示时不更新列表
	    			   // Started again on each round because the listener stops the client after
	    			   // every fix it accepts.
	    			   mLocationClient.start();
	    			   if (mLocationClient != null && mLocationClient.isStarted()){
	    				   mLocationClient.requestLocation();
	    			   }
	    		   }
		    	   	try {
		    	   		Thread.sleep(Map.time);
		    	   	} catch (InterruptedException e) {
		    	   		// Returning is the only exit from the loop. It follows onDestroy's
		    	   		// interrupt.
		    	   		return;
		    	   	}
	    	   }
	       }
       };
       thr.start();//使用线程定时器执行loadPoidataNearby方法，重复调用要更新附近景点列表，定时器时间间隔：Map.time
	}
 
/**
 * 		使用listener监听，里面有两个方法分别表示： 
			public void onReceiveLocation(BDLocation location) 
			//接收位置的地址信息，主要包括省份、地市等住址信息
			public void onReceivePoi(BDLocation poiLocation) 
			//接收poi信息，主要包括一些感兴趣地点名称等一些信息
 */
	public class MyLocationListenner implements BDLocationListener {
	    @Override
	    public void onReceiveLocation(BDLocation location){
	        if (location != null){
	        	// Each fix both clears and reloads every category, so overlapping rounds can mix
	        	// their entries in the list and title.
	        	loadPoiDataNearby(location.getLongitude(),location.getLatitude());//更新附近兴趣点
	        	if(mLocationClient != null){
	        		mLocationClient.stop();//只更新一次定位信息就停止定位
	        	}
	        }
	    }
	    
	    //获取兴趣点信息，接收poi信息，主要包括一些感兴趣地点名称等一些信息
	    public void onReceivePoi(BDLocation poiLocation) {
	    }
	}

}
