/*
 * Hosts three screens as tabs in one ImprovedTabHost: the hot point list, a 2D map and a 3D scene.
 * Each screen is an activity started from its own Intent through the ActivityGroup's local
 * activity manager. Three tab bar layouts switch tabs by tag and move the highlight background to
 * the pressed one. The activity registers with AppManager on create and is finished through it on
 * destroy.
 */
package com.cyvetix.walktravel.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetix.walktravel.AppManager;
import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.widget.ImprovedTabHost;

public class HotPointGuideMain extends ActivityGroup {

	private LinearLayout ll_tab_beacons;
	private LinearLayout ll_tab_map;
	private LinearLayout ll_tab_scene;

	/**
	 * Static so other screens can reach the current tab host; initView sets it again on every
	 * creation.
	 */
	public static ImprovedTabHost tabHost;
	ImageView iv_tab_beacons;
	TextView tv_tab_beacons;
	ImageView iv_tab_map;
	TextView tv_tab_map;
	ImageView iv_tab_scene;
	TextView tv_tab_scene;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.beacons_main);
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	private void initView() {
		// initialise the Tab Host
		tabHost = (ImprovedTabHost) findViewById(android.R.id.tabhost);
		// setup must receive the local activity manager before addTab, because the tab contents
		// are activities.
		tabHost.setup(getLocalActivityManager());

		// Add the tabs
		tabHost.addTab(tabHost.newTabSpec("hotPointGuideList")
				.setIndicator("hotPointGuideList")
				.setContent(new Intent(this, HotPointGuideList.class)));
		tabHost.addTab(tabHost.newTabSpec("hotPointGuideMap")
				.setIndicator("hotPointGuideMap")
				.setContent(new Intent(this, HotPointGuide2DMap.class)));
		tabHost.addTab(tabHost.newTabSpec("hotPointGuideScene")
				.setIndicator("hotPointGuideScene")
				.setContent(new Intent(this, HotPointGuide3DScene.class)));

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;// screenWidth为屏幕宽度
		// The screen width in pixels is passed to the tab host's switch animation.
		tabHost.initSwitchAnimation(screenWidth);

		ll_tab_beacons = (LinearLayout) findViewById(R.id.ll_tab_beacons);
		ll_tab_map = (LinearLayout) findViewById(R.id.ll_tab_map);
		ll_tab_scene = (LinearLayout) findViewById(R.id.ll_tab_scene);

		// Each tab button selects its tab by tag, sets the highlight on itself and clears the
		// other two backgrounds.
		ll_tab_beacons.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("hotPointGuideList");
				ll_tab_beacons.setBackgroundResource(R.drawable.home_btn_bg_s);
				ll_tab_map.setBackgroundDrawable(null);
				ll_tab_scene.setBackgroundDrawable(null);

			}
		});

		ll_tab_map.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("hotPointGuideMap");
				ll_tab_beacons.setBackgroundDrawable(null);
				ll_tab_map.setBackgroundResource(R.drawable.home_btn_bg_s);
				ll_tab_scene.setBackgroundDrawable(null);

			}
		});

		ll_tab_scene.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("hotPointGuideScene");

				ll_tab_beacons.setBackgroundDrawable(null);
				ll_tab_map.setBackgroundDrawable(null);
				ll_tab_scene.setBackgroundResource(R.drawable.home_btn_bg_s);

			}
		});
		iv_tab_beacons = (ImageView) findViewById(R.id.iv_tab_beacons);
		iv_tab_map = (ImageView) findViewById(R.id.iv_tab_map);
		iv_tab_scene = (ImageView) findViewById(R.id.iv_tab_scene);
		tv_tab_beacons = (TextView) findViewById(R.id.tv_tab_beacons);
		tv_tab_map = (TextView) findViewById(R.id.tv_tab_map);
		tv_tab_scene = (TextView) findViewById(R.id.tv_tab_scene);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

}
