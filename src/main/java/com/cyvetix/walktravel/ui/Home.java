/*
 * Home screen that wires ten entry views to one click listener and opens the matching screen for
 * each.
 */
package com.cyvetix.walktravel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyvetix.walktravel.R;

/**
 * 首页：各功能入口
 */
public class Home extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_home);

		int[] entries = { R.id.rlRecomment, R.id.ivTravelStrategy, R.id.ivTravelDIY, R.id.ivScene, R.id.ivHotel,
				R.id.ivRestaurant, R.id.ivShop, R.id.ivInfrastructure, R.id.ivTraffic, R.id.ivWeather };
		// findViewById returns null for an id that frame_home does not contain, which would fail
		// here, so this array must match the layout.
		for (int id : entries) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Class<?> target;
		switch (v.getId()) {
		case R.id.rlRecomment:
			target = PoiSpotArea.class;
			break;
		case R.id.ivTravelStrategy:
			target = TravelStrategy.class;
			break;
		case R.id.ivTravelDIY:
			target = HotPointGuideMain.class;
			break;
		case R.id.ivScene:
			target = VoiceGuide.class;
			break;
		case R.id.ivHotel:
			target = PoiHotel.class;
			break;
		case R.id.ivRestaurant:
			target = PoiRestaurant.class;
			break;
		case R.id.ivShop:
			target = PoiBusiness.class;
			break;
		case R.id.ivInfrastructure:
			target = PoiInfrastructure.class;
			break;
		case R.id.ivTraffic:
			target = Traffic.class;
			break;
		// Only ivWeather reaches the default branch, since every other registered id has its own
		// case. An id added to the array without a case would also open WeatherForest.
		default:
			target = WeatherForest.class;
			break;
		}
		// 列表界面以空条件（浏览和筛选）打开
		startActivity(new Intent(this, target).putExtra("condition", ""));
	}
}
