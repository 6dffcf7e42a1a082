/*
 * Shows how to reach the airport. When the string extra "s" equals that label, it inflates
 * traffic_detail, wires the back button, sets the title and fills the text view from a bundled
 * asset read through StringUtils.getString.
 */
package com.cyvetix.walktravel.ui;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 航空
 * 如何去机场
 *
 */
public class TrafficFlightDetail extends BaseActivity {
	String selection = "";
	TextView textView;
	AssetManager assetManager;

	TextView module_top_title;// 最上部标题
	Button module_top_left;// 左上角返回按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		assetManager = getAssets();
		
		Intent intent = getIntent();
		// The extra comes from the intent that started this screen. It has to equal
		// airportDirections exactly, or the branch below is skipped and no layout is set.
		selection = intent.getStringExtra("s");
		String airportDirections = "如何去机场";
		

		// 当列表选中相应选项时，加载对应的布局，并读取txt文件
		if(selection.equals(airportDirections)) {
			setContentView(R.layout.traffic_detail);
			module_top_left = (Button) findViewById(R.id.module_top_left);
			module_top_left.setVisibility(View.VISIBLE);
			module_top_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			module_top_title = (TextView) findViewById(R.id.module_top_title);
			module_top_title.setText("如何去机场");

			textView = (TextView) findViewById(R.id.traffic);
			InputStream inputStream = null;
			try {
				// The airport guide text comes from this asset. An IOException on open is only
				// printed.
				inputStream = assetManager.open("flight.txt");

			} catch (IOException e) {
				e.printStackTrace();
			}

			String string = StringUtils.getString(inputStream);
			textView.setText(string);

		} 
	}
}
