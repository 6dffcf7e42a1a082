/*
 * Lists the goods of one business. The id and name come from the intent that
 * UIHelper.showPoiCommodity builds, and the list is fetched on a background thread. The result is
 * posted to a handler on the UI thread, which refills the adapter's list in place. Cached bitmaps
 * for the listed images are freed when the screen is destroyed.
 */
package com.cyvetix.walktravel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvetix.walktravel.AppContext;
import com.cyvetix.walktravel.AppException;
import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.adapter.ListViewCommodityAdapter;
import com.cyvetix.walktravel.bean.Commodity;
import com.cyvetix.walktravel.bean.CommodityList;
import com.cyvetix.walktravel.common.BitmapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家的商品列表
 */
public class PoiCommodity extends BaseActivity {

	private AppContext appContext;
	private ListViewCommodityAdapter lvCommodityAdapter;
	/**
	 * The adapter holds this same list object, so the list is cleared and refilled in place rather
	 * than replaced.
	 */
	private List<Commodity> lvCommodityData = new ArrayList<Commodity>();
	private ListView lvCommodity;
	private Handler lvCommodityHandler;
	Button module_top_left;
	TextView module_top_title;
	String businessId = "";
	String businessName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_commodity);
		appContext = (AppContext)getApplication();
		Intent intent = getIntent();
		// Without this extra, businessId becomes null, and that null is what getCommodityList
		// receives.
		businessId = intent.getStringExtra("business_id");
		businessName = intent.getStringExtra("business_name");

		module_top_left = (Button)findViewById(R.id.module_top_left);
		module_top_left.setVisibility(View.VISIBLE);
		module_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PoiCommodity.this.finish();
			}
		});
		module_top_title = (TextView)findViewById(R.id.module_top_title);
		module_top_title.setText(businessName);

		lvCommodityAdapter = new ListViewCommodityAdapter(this, lvCommodityData, R.layout.poi_commodity_listitem);
		lvCommodity = (ListView)findViewById(R.id.listview_commodity);
		lvCommodity.setAdapter(lvCommodityAdapter);
		// Created on the UI thread in onCreate, so handleMessage runs there and may update the
		// adapter.
		lvCommodityHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					lvCommodityData.clear();
					// Replaces the rows rather than appending, so a second load would not
					// duplicate them.
					lvCommodityData.addAll(((CommodityList)msg.obj).getCommodityList());
					lvCommodityAdapter.notifyDataSetChanged();
				}else if(msg.what == -1){
					((AppException)msg.obj).makeToast(PoiCommodity.this);
				}
			}
		};
		// The handler must exist before this call, since the thread sends its message to it.
		loadCommodityData();
	}

	private void loadCommodityData(){
		new Thread(){
			public void run() {
				// Only what and obj are set, and what tells success (1) from failure (-1).
				Message msg = new Message();
				try {
					msg.obj = appContext.getCommodityList(businessId);
					msg.what = 1;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				lvCommodityHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// urlList is static on the adapter class, so this frees every bitmap key recorded there,
		// not only the keys from this screen.
		for(String url:ListViewCommodityAdapter.urlList){
			BitmapManager.FreeBitmapByKey(url);
		}
		super.onDestroy();
	}
}
