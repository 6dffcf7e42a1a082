/*
 * Travel guide screen built on FragmentActivity rather than BaseActivity. It inflates
 * travel_strategy, records the display size in static fields through initViews, and then wires a
 * header with a title and a back button.
 */
package com.cyvetix.walktravel.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvetix.walktravel.R;

/**
 * 旅游攻略
 */
public class TravelStrategy extends FragmentActivity {
	
	/**
	 * These fields are static so other classes can read the display size without a reference to
	 * this activity. Both hold 0 until the first instance's onCreate runs initViews.
	 */
	public static int screenWidth;
	public static int screenHeight;
	
	TextView module_top_title;// 最上部标题
	Button module_top_left;// 左上角返回按钮

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_strategy);
		
		initViews();
		
		module_top_left = (Button) findViewById(R.id.module_top_left);
		module_top_left.setVisibility(View.VISIBLE);
		module_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Requests a garbage collection right after finishing, which the runtime is free
				// to ignore.
				System.gc();
			}
		});
		module_top_title = (TextView) findViewById(R.id.module_top_title);
		module_top_title.setText("旅游攻略");
	}
	
	private void initViews() {
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
	}
	
}
