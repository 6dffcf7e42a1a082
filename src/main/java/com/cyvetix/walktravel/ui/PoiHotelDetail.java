/*
 * Shows one hotel's details. The hotel id, name and location string come from the launching
 * intent, and title-bar and content listeners are wired up. The hotel is then fetched on a
 * background thread while a spinner dialog is shown. The result, or the AppException, goes as a
 * Message to a main-thread handler. The handler fills the text views, lights the rating images and
 * closes the dialog. The location string feeds the map buttons and the nearby row, which read it
 * only when clicked.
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
import com.cyvetix.walktravel.bean.Hotel;
import com.cyvetix.walktravel.common.UIHelper;

public class PoiHotelDetail extends BaseActivity {
	
	AppContext appContext;
	ProgressDialog pDialog;
	Handler mHandler;
	
	Button module_top_left;
	Button module_top_right;
	TextView module_top_title;
	
	RelativeLayout rl_hotel_nearby;
	
	/**
	 * All three are replaced in initCommonVariable by the intent extras hotel_Id, hotel_name and
	 * hotel_wkt; the click listeners read the current values at click time, not when they are
	 * created.
	 */
	String hotelId = "";
	String hotelName = "";
	String hotelPtWktStr = "";
	
	/**
	 * Five rating images that the handler lights in order, from image1 up to the hotel's recommend
	 * level.
	 */
	ImageView place_detail_recommend_image1;
	ImageView place_detail_recommend_image2;
	ImageView place_detail_recommend_image3;
	ImageView place_detail_recommend_image4;
	ImageView place_detail_recommend_image5;
	ImageView iv_voice_play;
	TextView hotel_introduction;
	TextView area;
	TextView hotel_grade;
	TextView ticket;
	TextView facility;
	TextView spot_phone_num;
	ImageView phone_call;
	TextView spot_detail_address;
	ImageView address_map_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_hotel_detail);
		// This order matters: initHanlder has to run before getData, because the loading thread
		// posts to mHandler and that handler dismisses the pDialog created in getHotelDetail.
		initCommonVariable();
		initView();
		initHanlder();
		getData();
	}
	private void initCommonVariable(){
		appContext = (AppContext) getApplication();
		Intent intent = getIntent();
		hotelId = intent.getStringExtra("hotel_Id");
		hotelName = intent.getStringExtra("hotel_name");
		hotelPtWktStr = intent.getStringExtra("hotel_wkt");
	}
	/**
	 * 初始化控件的监听器
	 */
	private void initView(){
		initTop();
		initContentView();
	}
	/**
	 * 初始化标题栏
	 */
	private void initTop(){
		module_top_left = (Button)findViewById(R.id.module_top_left);
		module_top_left.setVisibility(Button.VISIBLE);
		module_top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		module_top_title = (TextView)findViewById(R.id.module_top_title);
		
		module_top_right = (Button)findViewById(R.id.title_right_button);
		
		module_top_right = (Button)findViewById(R.id.title_right_button);
		// The icon gets explicit bounds from its minimum size because setCompoundDrawables, unlike
		// the WithIntrinsicBounds variant, uses whatever bounds the drawable already has.
		Drawable nav_position = getResources().getDrawable(R.drawable.location_small_icon2);  
		nav_position.setBounds(0, 0, nav_position.getMinimumWidth(), nav_position.getMinimumHeight());  
		module_top_right.setCompoundDrawables(nav_position, null, null, null);
		module_top_right.setVisibility(Button.VISIBLE);
		
		module_top_right.setText("位置");
		
		module_top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showPoiMapNaviDetail(PoiHotelDetail.this, hotelName, hotelPtWktStr,"");
			}
		});
	}
	private void initContentView(){
		place_detail_recommend_image1 = (ImageView)findViewById(R.id.place_detail_recommend_image1);
		place_detail_recommend_image2 = (ImageView)findViewById(R.id.place_detail_recommend_image2);
		place_detail_recommend_image3  = (ImageView)findViewById(R.id.place_detail_recommend_image3);
		place_detail_recommend_image4 = (ImageView)findViewById(R.id.place_detail_recommend_image4);
		place_detail_recommend_image5 = (ImageView)findViewById(R.id.place_detail_recommend_image5);
		iv_voice_play = (ImageView)findViewById(R.id.iv_voice_play);
		hotel_introduction = (TextView)findViewById(R.id.hotel_introduction);
		area = (TextView)findViewById(R.id.area);
		hotel_grade = (TextView)findViewById(R.id.hotel_grade);
		ticket = (TextView)findViewById(R.id.ticket);
		rl_hotel_nearby =  (RelativeLayout)findViewById(R.id.rl_hotel_nearby);
		rl_hotel_nearby.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!hotelPtWktStr.equals("")){
					// The text between the first "(" and the last ")" is split on single spaces,
					// and the first two tokens are taken as longitude then latitude; for example
					// "POINT(116.4 39.9)" gives longitude 116.4 and latitude 39.9.
					String[] coordinateArr = hotelPtWktStr.substring(hotelPtWktStr.indexOf("(") + 1, hotelPtWktStr.lastIndexOf(")")).split(" ", -1);
					double longitude = Double.parseDouble(coordinateArr[0]);
					double latitude = Double.parseDouble(coordinateArr[1]);
					UIHelper.showPoiNearby(PoiHotelDetail.this, hotelName, longitude, latitude);
				}
			}
		});
		facility = (TextView)findViewById(R.id.facility);
		spot_phone_num = (TextView)findViewById(R.id.spot_phone_num);
		phone_call = (ImageView)findViewById(R.id.phone_call);
		phone_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank or whitespace-only number leaves the icon doing nothing; otherwise
				// ACTION_CALL places the call directly instead of opening the dialer, which needs
				// the CALL_PHONE permission.
				if(spot_phone_num.getText().toString().trim().length() != 0){
					Intent phoneIntent = new Intent(
							"android.intent.action.CALL",Uri.parse("tel:" + spot_phone_num.getText().toString()));
					startActivity(phoneIntent);
				}
			}
		});
		spot_detail_address  =(TextView)findViewById(R.id.spot_detail_address);
		address_map_view = (ImageView)findViewById(R.id.address_map_view);
		address_map_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showPoiMapNaviDetail(PoiHotelDetail.this, hotelName, hotelPtWktStr,"");
			}
		});
	}
	private void initHanlder(){
		// The no-argument Handler binds to the looper of the thread that creates it, here the main
		// thread from onCreate, so handleMessage can touch the views safely.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Only what == 1 with a Hotel object fills the screen. A failed fetch sends what =
				// -1 with the AppException, which is shown.
				if(msg.what == 1 && msg.obj != null){
					Hotel hotel = (Hotel)msg.obj;
					module_top_title.setText(hotel.getName());
					//星级
					if (!hotel.getRecommendLevel().equals("")
							&& !hotel.getRecommendLevel().equals("")) {
						// Level n sets images 1 through n to the lit drawable; for example "3"
						// lights images 1 to 3 and leaves 4 and 5 as the layout defines them,
						// while levels outside 1 to 5 change nothing.
						int recommend_level = Integer.parseInt(hotel.getRecommendLevel());
						switch(recommend_level) {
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
					hotel_introduction.setText(hotel.getIntroduction());
					// The area id is shown as returned, with no lookup to a name.
					area.setText(hotel.getAreaID());
					// Grade codes "0" to "4" each map to a fixed label, with "4" as the top tier;
					// any other non-empty code leaves hotel_grade with its layout text.
					if (!hotel.getGrade().equals("")) {
						if (hotel.getGrade().equals("4")) {
							hotel_grade.setText("五星级豪华酒店");
						} else if (hotel.getGrade().equals("3")) {
							hotel_grade.setText("四星级高档酒店");
						} else if (hotel.getGrade().equals("2")) {
							hotel_grade.setText("三星级舒适酒店");
						} else if (hotel.getGrade().equals("1")) {
							hotel_grade.setText("二星级酒店");
						} else if (hotel.getGrade().equals("0")) {
							hotel_grade.setText("经济型酒店");
						} 
					}
					ticket.setText(hotel.getPrice());
					spot_phone_num.setText(hotel.getTelephone());
					spot_detail_address.setText(hotel.getAddress());
					facility.setText(hotel.getServiceFacility());
				}else if(msg.what == -1){
					((AppException)msg.obj).makeToast(PoiHotelDetail.this);
				}
				// The dialog is dismissed once the result is in, after every field has been filled.
				pDialog.dismiss();
			}
		};
	}
	
	private void getData(){
		getHotelDetail(hotelId);
	}
	/**
	 * 查询酒店详情
	 * @param hotelId
	 */
	private void getHotelDetail(final String hotelId){
		// A new dialog is created on each fetch and shown before the thread starts, so it stays up
		// for the whole request until handleMessage dismisses it.
		pDialog = new ProgressDialog(this);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage("数据加载中,请稍后...");
		pDialog.show();
		
		new Thread(){
			public void run() {
				Message msg = new Message();
				boolean isRefresh = true;
				try {
					// The call blocks on this worker thread, which keeps the main thread free
					// while the hotel is loaded.
					Hotel hotel = appContext.getHotelDetail(hotelId,isRefresh);
					msg.what = 1;
					msg.obj = hotel;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// The message is sent after either branch of the try, so the handler gets what 1
				// with a Hotel, or what -1 with the caught AppException.
				mHandler.sendMessage(msg);
			}
		}.start();
	}

}
