/*
 * Shows one business's details. onCreate builds the title bar and content rows, reads the id, name
 * and WKT point string from the launching intent, and starts a background load. A worker thread
 * asks AppContext for the business and posts either the result or the AppException to mHandler.
 * The handler fills the title, area, phone and address views on the main thread and closes the
 * progress dialog. The name, point string, telephone and address fields are shared state, read
 * later by click handlers that open the commodity list, the nearby view, the map and the dialer.
 */
package com.cyvetix.walktravel.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetix.walktravel.AppContext;
import com.cyvetix.walktravel.AppException;
import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.bean.Business;
import com.cyvetix.walktravel.common.UIHelper;

public class PoiBusinessDetail extends BaseActivity {
	
	AppContext appContext;
	Handler mHandler;
	
	//标题
	Button module_top_left;
	TextView module_top_title;
	Button module_top_right;
	
	/**
	 * These stay empty until getData copies the intent extras into them. The click handlers read
	 * them from there.
	 */
	String businessId = "";
	String businessName = "";
	String businessPtWktStr = "";
	
	RelativeLayout rl_business_commodity;	//商户商品
	RelativeLayout rl_business_nearby;	//商户周边
	
	TextView area;		//地区
	TextView spot_phone_num;	//电话号码
	ImageView phone_call;		//拨打电话
	
	TextView spot_detail_address;	//商家地址
	ImageView address_map_view;	//地址地图
	
	/**
	 * These are filled from the loaded business in the handler and passed on to the commodity
	 * screen.
	 */
	String businessTelephone = "";
	String businessAddress = "";
	
	ProgressDialog pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_business_detail);
		
		// initHanlder must run before getData, because getData starts the thread that posts to
		// mHandler. initView runs first so the handler finds its views already bound.
		initCommonVariable();
		initView();
		initHanlder();
		getData();
		
	}
	
	private void initCommonVariable(){
		appContext = (AppContext)this.getApplication();
	}
	
	private void initView(){
		initTop();
		initContentView();
	}
	
	@SuppressWarnings("deprecation")
	private void initTop() {
		module_top_left = (Button)findViewById(R.id.module_top_left);
		module_top_left.setVisibility(View.VISIBLE);
		module_top_left.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				PoiBusinessDetail.this.finish();
			}
		});
		
		module_top_title = (TextView)findViewById(R.id.module_top_title);
		module_top_right = (Button)findViewById(R.id.title_right_button);
		
		//在Button上按位置画上图标，可在xml文件中设置,setBounds(left, top, right,bottom)设置图标边界
		module_top_right = (Button)findViewById(R.id.title_right_button);
		Drawable drawable = getResources().getDrawable(R.drawable.location_small_icon2);
		// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's own
		// minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		module_top_right.setCompoundDrawables(drawable, null, null, null);
		
		module_top_right.setVisibility(View.VISIBLE);
		module_top_right.setText("位置");
		
		module_top_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				UIHelper.showPoiMapNaviDetail(PoiBusinessDetail.this, businessName, businessPtWktStr, "");
			}
		});
	}

	private void initContentView(){
		
		area = (TextView)findViewById(R.id.area);	
		
		rl_business_commodity = (RelativeLayout)findViewById(R.id.rl_business_commodity);
		rl_business_commodity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Telephone and address stay empty until the handler has stored a loaded business,
				// so a click before loading ends passes empty strings.
				UIHelper.showPoiCommodity(PoiBusinessDetail.this, businessId, businessName, businessTelephone, businessAddress);
			}
		});
		
		rl_business_nearby = (RelativeLayout)findViewById(R.id.rl_business_nearby);
		rl_business_nearby.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				double longitude = 0.00;	//商户经度
				double latitude = 0.00;	//商户纬度
				
				// Only a non-empty point string opens the nearby view. Otherwise the click does
				// nothing.
				if(!businessPtWktStr.equals("")){
					// This takes the text between the first '(' and the last ')' and splits it on
					// single spaces. "POINT(116.3 39.9)" yields ["116.3", "39.9"]: longitude
					// first, then latitude. The -1 limit keeps trailing empty pieces.
					String businessPtArr[] = businessPtWktStr.substring(businessPtWktStr.indexOf("(") + 1, businessPtWktStr.lastIndexOf(")")).split(" ", -1);
					longitude = Double.parseDouble(businessPtArr[0]);
					latitude = Double.parseDouble(businessPtArr[1]);
					
					UIHelper.showPoiNearby(PoiBusinessDetail.this, businessName, longitude, latitude);
				}
			}
		});
		
		spot_phone_num = (TextView)findViewById(R.id.spot_phone_num);
		phone_call = (ImageView)findViewById(R.id.phone_call);
		phone_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(spot_phone_num.getText().toString().trim().length() != 0){
					// The CALL action places the call at once instead of opening the dialer. The
					// number sent is the shown text, untrimmed.
					Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:" + spot_phone_num.getText().toString()));
	         		//启动
	         		startActivity(phoneIntent); 
				}
			}
		});
		
		spot_detail_address = (TextView)findViewById(R.id.spot_detail_address);
		address_map_view = (ImageView)findViewById(R.id.address_map_view);
		address_map_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				UIHelper.showPoiMapNaviDetail(PoiBusinessDetail.this, businessName, businessPtWktStr, "");
			}
		});
	}

	private void initHanlder(){
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// Only what == 1 with a non-null Business fills the views; the -1 failure is
				// shown. Either way the dialog is dismissed.
				if(msg.what == 1){	//成功
					if(msg.obj != null){
						Business business = (Business)msg.obj;
						
						module_top_title.setText(business.getName());
						area.setText(business.getAreaName());
						
						spot_phone_num.setText(business.getTelephone());
						spot_detail_address.setText(business.getAddress());
						
						//商家电话
						businessTelephone = business.getTelephone();
						businessAddress = business.getAddress();
						
					}
				}else if(msg.what == -1){
					((AppException)msg.obj).makeToast(PoiBusinessDetail.this);
				}
				pDialog.dismiss();
			};
		};
	}
	
	private void getData(){
		//接受消息
		Intent intent = getIntent();
		// businessName and businessPtWktStr keep these intent values. The loaded business only
		// changes the shown title, not these fields.
		businessId = intent.getStringExtra("business_id");
		businessName = intent.getStringExtra("business_name");
		businessPtWktStr = intent.getStringExtra("business_wkt");
		
		getBusinessDetail(businessId);
	}

	private void getBusinessDetail(final String id) {

		// The spinner is shown before the thread starts and is dismissed by the handler once the
		// result is in.
		pDialog = new ProgressDialog(this);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage("数据加载中,请稍后...");
		pDialog.show();
 
		new Thread() {
			public void run() {
				Message msg = new Message();
				
				// Every load passes the refresh flag as true to AppContext.
				boolean isRefresh = true;
				 
				try {
					Business business = appContext.getBusinessDetail(id, isRefresh);
					msg.what = 1;
					msg.obj = business;

				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}

				// mHandler was created on the main thread in initHanlder, so handleMessage runs
				// there. That lets it touch the views, which this worker thread must not do.
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
