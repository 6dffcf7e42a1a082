/*
 * Shows one restaurant's details. It reads the restaurant id, name and point text from the
 * launching intent. It loads the full record on a background thread through the application
 * object, then passes the result to the main thread through a Handler, which fills the title,
 * rating icons and text fields. The name and point text are shared with the top-right button, the
 * map image and the nearby row, which pass them to UIHelper to open the map and nearby screens.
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
import com.cyvetix.walktravel.bean.Restaurant;
import com.cyvetix.walktravel.common.UIHelper;

public class PoiRestaurantDetail extends BaseActivity{
	
	Button module_top_left, module_top_right;
	TextView module_top_title;
	
	/**
	 * The five recommend images form a row of rating icons, and handleMessage switches the first N
	 * of them to the on drawable.
	 */
	ImageView address_map_view, place_detail_recommend_image1, place_detail_recommend_image2,
					  place_detail_recommend_image3, place_detail_recommend_image4, place_detail_recommend_image5;
	ImageView iv_voice_play, phone_call;
	TextView restaurant_introduction, area, style, special, price, spot_phone_num, spot_detail_address;
	RelativeLayout rl_restaurant_nearby;
	
	/**
	 * These start empty until getData overwrites them from the intent extras. The click listeners
	 * read these fields at click time, so they see the values set after the listeners were
	 * attached.
	 */
	String restaurantId = "", restaurantName = "", restaurantPtWktStr = "";
	AppContext appContext;
	ProgressDialog pDialog;
	
	Handler mHandler;
	
	/**
	 * The call order matters: initView must find the views and initHanlder must create mHandler
	 * before getData starts the worker thread that posts to it and writes into those views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_restaurant_detail);
		initCommonVariable();
		initView();
		initHanlder();
		getData();
	}
	
	private void initCommonVariable(){
		appContext = (AppContext)getApplication();
	}
	
	private void initView(){
		initTop();
		initContentView();
	}
	
	private void initTop(){
		module_top_left = (Button)findViewById(R.id.module_top_left);
		module_top_left.setVisibility(View.VISIBLE);
		module_top_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PoiRestaurantDetail.this.finish();
			}
		});
		module_top_title = (TextView)findViewById(R.id.module_top_title);
		module_top_right = (Button)findViewById(R.id.title_right_button);
		module_top_right = (Button)findViewById(R.id.title_right_button);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum width and height before it is attached.
		Drawable locationBtnDrawable = getResources().getDrawable(R.drawable.location_small_icon2);
		locationBtnDrawable.setBounds(0, 0, locationBtnDrawable.getMinimumWidth(), locationBtnDrawable.getMinimumHeight());
		module_top_right.setCompoundDrawables(locationBtnDrawable, null, null, null);
		module_top_right.setVisibility(View.VISIBLE);
		module_top_right.setText("位置");
		module_top_right.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Opens the map screen with the restaurant name and point text, and passes an
				// empty string as the last argument.
				UIHelper.showPoiMapNaviDetail(PoiRestaurantDetail.this, restaurantName, restaurantPtWktStr, "");			
			}
		});
	}
	
	private void initContentView(){
		place_detail_recommend_image1 = (ImageView)findViewById(R.id.place_detail_recommend_image1);
		place_detail_recommend_image2 = (ImageView)findViewById(R.id.place_detail_recommend_image2);
		place_detail_recommend_image3 = (ImageView)findViewById(R.id.place_detail_recommend_image3);
		place_detail_recommend_image4 = (ImageView)findViewById(R.id.place_detail_recommend_image4);
		place_detail_recommend_image5 = (ImageView)findViewById(R.id.place_detail_recommend_image5);
		restaurant_introduction = (TextView)findViewById(R.id.restaurant_introduction);
		area = (TextView)findViewById(R.id.area);
		style = (TextView)findViewById(R.id.style);
		special = (TextView)findViewById(R.id.special);
		price = (TextView)findViewById(R.id.price);
		rl_restaurant_nearby = (RelativeLayout)findViewById(R.id.rl_restaurant_nearby);
		rl_restaurant_nearby.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Clicks do nothing while the point text is still empty.
				if(!restaurantPtWktStr.equals("")){
					// Takes the text between the first '(' and the last ')' and splits it on
					// single spaces. For POINT(120.1 30.2) this gives "120.1 30.2", so lon is
					// 120.1 and lat is 30.2.
					String strTemp = restaurantPtWktStr.substring(restaurantPtWktStr.indexOf("(") + 1, restaurantPtWktStr.lastIndexOf(")"));
					String[] lonlatArr = strTemp.split(" ", -1);
					double lon = Double.parseDouble(lonlatArr[0]);
					double lat = Double.parseDouble(lonlatArr[1]);
					UIHelper.showPoiNearby(PoiRestaurantDetail.this, restaurantName, lon, lat);
				}				
			}
		});
		spot_phone_num = (TextView)findViewById(R.id.spot_phone_num);
		phone_call = (ImageView)findViewById(R.id.phone_call);
		phone_call.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dials only when the shown number is not blank after trimming, though the tel:
				// URI is built from the untrimmed text.
				if (spot_phone_num.getText().toString().trim().length() != 0) {
					// 调用系统的拨号服务实现电话拨打功能
					Intent phoneIntent = new Intent("android.intent.action.CALL",
							Uri.parse("tel:" + spot_phone_num.getText().toString()));
					PoiRestaurantDetail.this.startActivity(phoneIntent);
				}
			}
		});
		spot_detail_address = (TextView)findViewById(R.id.spot_detail_address);
		address_map_view = (ImageView)findViewById(R.id.address_map_view);
		address_map_view.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				UIHelper.showPoiMapNaviDetail(PoiRestaurantDetail.this, restaurantName, restaurantPtWktStr, "");				
			}
		});
		
	}
	
	private void initHanlder(){
		// A Handler made with no arguments is bound to the looper of the thread that creates it,
		// which here is the main thread running onCreate, so handleMessage may update the views.
		mHandler = new Handler(){		
			public void handleMessage(Message msg) {
				// what is 1 when loading succeeded and -1 when it threw AppException. Only a
				// success carrying a restaurant fills the views; a failure is shown, and either
				// way the spinner is dismissed.
				if(msg.what == 1){
					if(msg.obj != null) {		
						Restaurant restaurant = (Restaurant)msg.obj;
						module_top_title.setText(restaurant.getName());
						// An empty level skips the switch and leaves every icon as laid out.
						// Levels 1 to 5 light that many icons from the left; for example, "3"
						// lights images 1 to 3. Any other number lights none.
						if(!restaurant.getRecommendLevel().equals("")){
							switch (Integer.parseInt(restaurant.getRecommendLevel())) {
							case 1:
								place_detail_recommend_image1.setImageResource(R.drawable.pj_mz_on);
								break;
							case 2:
								place_detail_recommend_image1.setImageResource(R.drawable.pj_mz_on);
								place_detail_recommend_image2.setImageResource(R.drawable.pj_mz_on);
								break;
							case 3:
								place_detail_recommend_image1.setImageResource(R.drawable.pj_mz_on);
								place_detail_recommend_image2.setImageResource(R.drawable.pj_mz_on);
								place_detail_recommend_image3.setImageResource(R.drawable.pj_mz_on);
								break;
							case 4:	
								place_detail_recommend_image1.setImageResource(R.drawable.pj_mz_on);
								place_detail_recommend_image2.setImageResource(R.drawable.pj_mz_on);
								place_detail_recommend_image3.setImageResource(R.drawable.pj_mz_on);
								place_detail_recommend_image4.setImageResource(R.drawable.pj_mz_on);
								break;
							case 5:
								place_detail_recommend_image1.setImageResource(R.drawable.pj_mz_on);
								place_detail_recommend_image2.setImageResource(R.drawable.pj_mz_on);
								place_detail_recommend_image3.setImageResource(R.drawable.pj_mz_on);
								place_detail_recommend_image4.setImageResource(R.drawable.pj_mz_on);
								place_detail_recommend_image5.setImageResource(R.drawable.pj_mz_on);
								break;
							default:
								break;
							}
						}
						restaurant_introduction.setText(restaurant.getIntroduction());
						area.setText(restaurant.getAreaName());
						style.setText(restaurant.getStyleOfCooking());
						special.setText(restaurant.getSpecialCooking());
						price.setText(restaurant.getPrice());
						spot_phone_num.setText(restaurant.getTelephone());
						spot_detail_address.setText(restaurant.getAddress());	
					}
				}else if(msg.what == -1){
					((AppException)msg.obj).makeToast(PoiRestaurantDetail.this);
				}
				pDialog.dismiss();
			}			
		};
	}
	/**
	 * Copies the three extras into the fields before loading, so the listeners and the loader all
	 * use the same id, name and point text.
	 */
	private void getData(){
		Intent intent = this.getIntent();
		restaurantId = intent.getStringExtra("restaurant_id");
		restaurantName = intent.getStringExtra("restaurant_name");
		restaurantPtWktStr = intent.getStringExtra("restaurant_wkt");
		getRestaurantDetail(restaurantId);
	}
	
	private void getRestaurantDetail(final String id){
		// The spinner is shown before the thread starts and is dismissed in handleMessage once the
		// result is in.
		pDialog = new ProgressDialog(PoiRestaurantDetail.this);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage("数据加载中,请稍后...");	
		pDialog.show();
		// The load runs off the main thread, and its only route back to the views is the message
		// sent to mHandler.
		new Thread(){
			public void run() {
				Message msg = new Message();
				// isRefresh is passed as true on every load from this screen.
				boolean isRefresh = true;
				try {
					Restaurant restaurant = appContext.getRestaurantDetail(id, isRefresh);
					msg.what = 1;
					msg.obj = restaurant;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Reached after either branch, so one message per load reaches the handler, whose
				// dismiss closes the spinner shown before the thread began.
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
