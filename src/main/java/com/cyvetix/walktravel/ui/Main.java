/*
 * Hosts the app's six tab screens inside one activity group, starts location tracking for geofence
 * pushes, and turns the back key into a two-press exit. onCreate must call initView before
 * building the location objects, because initView is where appContext is assigned. The PushService
 * listener and the LocationClient are both built from that context. The update check runs only
 * when the app context reports it enabled. The activity adds itself to the app manager on create
 * and is removed from it on destroy.
 */
package com.cyvetix.walktravel.ui;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.cyvetix.walktravel.AppContext;
import com.cyvetix.walktravel.AppManager;
import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.common.UIHelper;
import com.cyvetix.walktravel.service.PushService;
import com.cyvetix.walktravel.widget.ImprovedTabHost;

@SuppressWarnings("deprecation")
public class Main extends ActivityGroup {
	
	ImprovedTabHost tabHost;
	public BDLocationListener myPushListener;
	private RadioButton main_tab_home;
	private RadioButton main_tab_nearby;
	private RadioButton main_tab_map;
	private RadioButton main_tab_search;
	private RadioButton main_tab_forum;
	private RadioButton main_tab_more;
	private AppContext appContext;
	public ProgressDialog pBar; 
	public LocationClient mLocationClient = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		AppManager.getAppManager().addActivity(this);
		initView();
		// 地理围栏推送：启动推送服务，并把它注册为定位监听
		startService(new Intent(this, PushService.class));
		// This is a separate PushService object from the service started on the line above. It is
		// this instance that the location client calls. appContext is only set inside initView, so
		// this line must stay after that call.
		myPushListener = new PushService(appContext);
		mLocationClient = new LocationClient(appContext);
		mLocationClient.registerLocationListener(myPushListener);
		mLocationClient.start();
		
		if(appContext.isCheckUp())
			UpdateManager.getUpdateManager().checkAppUpdate(this, false);
	}

	@SuppressWarnings("unused")
	private void initView() {
		appContext = (AppContext)getApplication();
		tabHost = (ImprovedTabHost) findViewById(android.R.id.tabhost);
		// Tab content is given as activity intents, and TabHost accepts that only after setup has
		// been given the group's LocalActivityManager.
		tabHost.setup(this.getLocalActivityManager());
				
		// These tag strings must match the ones the radio-button listeners pass to
		// setCurrentTabByTag, or a click selects no tab.
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator("home")
				.setContent(new Intent(this, Home.class)));
		tabHost.addTab(tabHost.newTabSpec("nearby").setIndicator("nearby")
				.setContent(new Intent(this, Nearby.class)));
		tabHost.addTab(tabHost.newTabSpec("map").setIndicator("map")
				.setContent(new Intent(this, Map.class)));
		tabHost.addTab(tabHost.newTabSpec("search").setIndicator("search")
				.setContent(new Intent(this, Search.class)));
		tabHost.addTab(tabHost.newTabSpec("forum").setIndicator("forum")
				.setContent(new Intent(this, Tweet.class)));
		tabHost.addTab(tabHost.newTabSpec("more").setIndicator("more")
				.setContent(new Intent(this, More.class)));
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Passes the screen width in pixels to the custom tab host for its switch animation.
		tabHost.initSwitchAnimation(dm.widthPixels);
		
		main_tab_home = (RadioButton) findViewById(R.id.main_tab_home);
		main_tab_nearby = (RadioButton) findViewById(R.id.main_tab_nearby);
		main_tab_map = (RadioButton) findViewById(R.id.main_tab_map);
		main_tab_search = (RadioButton) findViewById(R.id.main_tab_search);
		main_tab_forum = (RadioButton) findViewById(R.id.main_tab_forum);
		main_tab_more = (RadioButton) findViewById(R.id.main_tab_more);
		
		// The tabs are switched from click listeners on the radio buttons, one per tag.
		main_tab_home.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	tabHost.setCurrentTabByTag("home");
            }  
        });
		main_tab_nearby.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	tabHost.setCurrentTabByTag("nearby");
            }  
        });  
        main_tab_map.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	tabHost.setCurrentTabByTag("map");
            }  
        });  
        main_tab_search.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	tabHost.setCurrentTabByTag("search");
            }  
        });  
        main_tab_forum.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	tabHost.setCurrentTabByTag("forum");
            }  
        });  
        main_tab_more.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	tabHost.setCurrentTabByTag("more");
            }  
        });  			
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
	
	/** 双击退出函数 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the down event of the back key is taken here. It is consumed without reaching
		// super, so a back press does not finish the activity directly. Every other event,
		// including the back key's up event, goes to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Time in milliseconds of the last back press that showed the hint. Starting at 0 makes the
	 * first press always show the toast.
	 */
	private long exitTime = 0;

	private void exit() {
		// Example: a press at t=10000 gives 10000-0 > 2000, so the toast shows and exitTime
		// becomes 10000. A press at 11500 gives 1500, which is not over 2000, so the app exits. A
		// press at 12500 gives 2500, which shows the toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			UIHelper.ToastMessage(this, "再按一次退出程序");
			exitTime = System.currentTimeMillis();
		} else {
			UIHelper.Exit(this);
		}
	}
}
