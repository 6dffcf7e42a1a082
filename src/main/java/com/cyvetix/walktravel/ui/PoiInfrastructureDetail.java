/*
 * Shows the detail screen for one infrastructure point. onCreate binds the views and their click
 * listeners, creates the handler, then reads the id, name and WKT point from the launching intent
 * and starts loading. Loading calls appContext.getInfrastructureDetail on a background thread
 * while a spinner dialog is shown. The result or AppException is posted to mHandler, which fills
 * the title, region name, grade, type, phone and address on the main thread. The name and WKT
 * string from the intent feed the map buttons and the nearby row.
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
import com.cyvetix.walktravel.bean.Infrastructure;
import com.cyvetix.walktravel.common.UIHelper;

public class PoiInfrastructureDetail extends BaseActivity {
	AppContext appContext;
	/**
	 * Empty defaults are replaced in getData by intent extras, which come back null when the
	 * caller did not supply them.
	 */
	String infrastructureId = "";
	String infrastructureName = "";
	Button module_top_left;
	TextView module_top_title;
	Button module_top_right;
	TextView areaName;
	TextView areaGrade;
	TextView type;
	TextView spot_phone_num;
	ImageView phone_call;
	TextView spot_detail_address;
	ImageView address_map_view;
	RelativeLayout rl_infrastructure_nearby;

	Handler mHandler;
	ProgressDialog pDialog;

	/**
	 * Point in WKT text, read between the first "(" and the last ")" with longitude first; for
	 * example "POINT(116.39 39.91)" yields longitude 116.39 and latitude 39.91.
	 */
	String infrastructurePtWktStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.poi_infrastructure_detail);

		initCommonVariable();
		initView();
		// The handler must exist before getData, because the loading thread sends its result to
		// mHandler.
		initHanlder();
		getData();
	}

	/**
	 * 初始化公用变量
	 */
	private void initCommonVariable() {
		appContext = (AppContext) this.getApplication();
	}

	private void initView() {
		initTop();
		initContentView();
	}

	private void initTop() {
		module_top_left = (Button) findViewById(R.id.module_top_left);
		module_top_left.setVisibility(View.VISIBLE);
		module_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PoiInfrastructureDetail.this.finish();
			}
		});
		module_top_title = (TextView) findViewById(R.id.module_top_title);

		module_top_right = (Button) findViewById(R.id.title_right_button);
		module_top_right = (Button) findViewById(R.id.title_right_button);
		// setCompoundDrawables draws with the drawable's existing bounds, so the bounds are set to
		// its minimum size first.
		Drawable drawable = getResources().getDrawable(
				R.drawable.location_small_icon2);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		module_top_right.setCompoundDrawables(drawable, null, null, null);
		module_top_right.setVisibility(View.VISIBLE);
		module_top_right.setText("位置");
		module_top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showPoiMapNaviDetail(PoiInfrastructureDetail.this,
						infrastructureName, infrastructurePtWktStr, "");
			}
		});
	}

	private void initContentView() {
		areaName = (TextView) findViewById(R.id.spots);
		areaGrade = (TextView) findViewById(R.id.spots_grade);
		type = (TextView) findViewById(R.id.type);

		// 导航-附近
		rl_infrastructure_nearby = (RelativeLayout) findViewById(R.id.rl_infrastructure_nearby);
		rl_infrastructure_nearby.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 导航
				if (!infrastructurePtWktStr.equals("")) {
					// The text inside the parentheses is split on single spaces; the limit of -1
					// keeps trailing empty tokens instead of dropping them.
					String infrastructurePtrArr[] = infrastructurePtWktStr
							.substring(
									infrastructurePtWktStr.indexOf("(") + 1,
									infrastructurePtWktStr.lastIndexOf(")"))
							.split(" ", -1);
					// The first token is taken as longitude and the second as latitude, matching
					// WKT x y order.
					double longitude = Double
							.parseDouble(infrastructurePtrArr[0]);
					double latitude = Double
							.parseDouble(infrastructurePtrArr[1]);
					UIHelper.showPoiNearby(PoiInfrastructureDetail.this,
							infrastructureName, longitude, latitude);
				}
			}
		});

		spot_phone_num = (TextView) findViewById(R.id.spot_phone_num);
		phone_call = (ImageView) findViewById(R.id.phone_call);
		phone_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is trimmed only for the emptiness test, so a whitespace-only number
				// does not dial, while the tel: URI uses the untrimmed text.
				if (spot_phone_num.getText().toString().trim().length() != 0) {
					Intent phoneIntent = new Intent(
							"android.intent.action.CALL", Uri.parse("tel:"
									+ spot_phone_num.getText().toString()));
					startActivity(phoneIntent);
				}
			}
		});

		spot_detail_address = (TextView) findViewById(R.id.spot_detail_address);

		address_map_view = (ImageView) findViewById(R.id.address_map_view);
		address_map_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showPoiMapNaviDetail(PoiInfrastructureDetail.this,
						infrastructureName, infrastructurePtWktStr, "");
			}
		});

	}

	private void initHanlder() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what is 1 on success and -1 when AppException is thrown. Only a successful,
				// non-null result fills the views; a failure is shown. Either way the dialog is
				// dismissed.
				if (msg.what == 1) {
					if (msg.obj != null) {
						Infrastructure infrastructure = (Infrastructure) msg.obj;
						module_top_title.setText(infrastructure.getName());

						areaName.setText(infrastructure.getScenicRegionName());

						// Grades map by exact match, e.g. "4A" becomes the four-A label. Any other
						// non-empty grade leaves areaGrade unchanged.
						if (!infrastructure.getScenicRegionGrade().equals("")) {
							if (infrastructure.getScenicRegionGrade().equals(
									"5A")) {
								areaGrade.setText("国家AAAAA级旅游景区");
							} else if (infrastructure.getScenicRegionGrade()
									.equals("4A")) {
								areaGrade.setText("国家AAAA级旅游景区");
							} else if (infrastructure.getScenicRegionGrade()
									.equals("3A")) {
								areaGrade.setText("国家AAA级旅游景区");
							} else if (infrastructure.getScenicRegionGrade()
									.equals("2A")) {
								areaGrade.setText("国家AA级旅游景区");
							} else if (infrastructure.getScenicRegionGrade()
									.equals("1A")) {
								areaGrade.setText("国家A级旅游景区");
							}
						}

						// Phone and address come from the scenic region, and the phone text is
						// what the call button later dials.
						type.setText(infrastructure.getTypeName());

						spot_phone_num.setText(infrastructure
								.getScenicRegionTelephone());
						spot_detail_address.setText(infrastructure
								.getScenicRegionAddress());
					}
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(PoiInfrastructureDetail.this);
				}
				// pDialog is created in getInfrastructureDetail before the thread starts, so it is
				// set when any message arrives here.
				pDialog.dismiss();

			}
		};
	}

	private void getData() {
		Intent intent = this.getIntent();
		// The title is filled later from loaded data. The name and WKT extras are used only by the
		// click listeners.
		infrastructureId = intent.getStringExtra("infrastructure_id");
		infrastructureName = intent.getStringExtra("infrastructure_name");
		infrastructurePtWktStr = intent.getStringExtra("infrastructure_wkt");

		getInfrastructureDetail(infrastructureId);
	}

	private void getInfrastructureDetail(final String id) {
		pDialog = new ProgressDialog(this);
		// 设置进度条风格，风格为圆形，旋转的
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置ProgressDialog 提示信息
		pDialog.setMessage("数据加载中,请稍后...");
		pDialog.show();
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				// The flag is fixed at true, so every load passes true to appContext.
				boolean isRefresh = true;
				try {
					// 调用getInfrastructureDetail方法
					Infrastructure infrastructure = appContext.getInfrastructureDetail(
							id, isRefresh);
					msg.what = 1;
					msg.obj = infrastructure;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Views are touched only in the handler, not on this worker thread. A null result
				// still arrives with what 1 and leaves the views empty.
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
