/*
 * Shows one of two static railway texts chosen by the string extra "s": the railway introduction
 * or the list of ticket offices. Both branches inflate traffic_detail, wire the back button, set a
 * title equal to the label and fill the text view from a bundled asset file read with
 * StringUtils.getString. Only the asset name and title differ.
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
 * 铁路介绍
 * 售票点
 *
 */
public class TrafficRailwayDetail extends BaseActivity {
	String selection = "";
	TextView textView;
	AssetManager assetManager;
	
	TextView module_top_title;// 最上部标题
	Button module_top_left;// 左上角返回按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		assetManager = getAssets();
		
		String railwayIntroduction = "铁路介绍";
		String ticketOffice = "售票点";
		
		Intent intent = getIntent();
		// The extra is matched against the two literals below by exact string equality. A value
		// equal to neither runs no branch, so the screen gets no layout.
		selection = intent.getStringExtra("s");
		
		// 当列表选中相应选项时，加载对应的布局，并读取txt文件
		if(selection.equals(railwayIntroduction)) {
			// The layout is inflated first, because the header and text views looked up next exist
			// only afterwards.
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
			module_top_title.setText("铁路介绍");

			textView = (TextView) findViewById(R.id.traffic);
			InputStream inputStream = null;
			try {
				// The introduction text is read from this asset. If opening fails, the exception
				// is only printed.
				inputStream = assetManager.open("railwayIntroduced.txt");

			} catch (IOException e) {
				e.printStackTrace();
			}

			String string = StringUtils.getString(inputStream);
			textView.setText(string);

		} else if(selection.equals(ticketOffice)){
			// 当列表选中相应选项时，加载对应的布局，并读取txt文件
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
			module_top_title.setText("售票点");

			textView = (TextView) findViewById(R.id.traffic);
			InputStream inputStream = null;
			try {
				// The ticket-office branch reads its text from a separate asset and otherwise
				// follows the introduction branch step for step.
				inputStream = assetManager.open("railway.txt");

			} catch (IOException e) {
				e.printStackTrace();
			}

			String string = StringUtils.getString(inputStream);
			textView.setText(string);
			
		}

	}
}
