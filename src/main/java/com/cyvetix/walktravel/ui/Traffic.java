/*
 * Shows the transport menu: four table rows for air, rail, long-distance coach and city bus, each
 * opening a list dialog built from a string-array resource. Picking the entry equal to that
 * category's query label opens a web query screen through UIHelper. Any other entry opens a detail
 * screen with the picked text. The activity itself is the click listener for every row and for the
 * back button, so one switch on the view id routes every tap.
 */
package com.cyvetix.walktravel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.common.UIHelper;

public class Traffic extends BaseActivity implements View.OnClickListener {

	private TableRow more_page_row1;	// 航空
	private TableRow more_page_row2;	// 铁路
	private TableRow more_page_row3;	// 长途汽车
	private TableRow more_page_row4;	// 公交
	TextView module_top_title;// 最上部标题
	Button module_top_left;// 左上角返回按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic);
		module_top_left = (Button) findViewById(R.id.module_top_left);
		module_top_left.setVisibility(View.VISIBLE);
		module_top_left.setOnClickListener(this);
		module_top_title = (TextView) findViewById(R.id.module_top_title);
		module_top_title.setText("交通");

		// Each row registers this activity as its listener. A row added to the layout does nothing
		// until it is wired here and given a case in onClick.
		more_page_row1 = (TableRow) findViewById(R.id.more_page_row1);
		more_page_row1.setOnClickListener(this);
		more_page_row2 = (TableRow) findViewById(R.id.more_page_row2);
		more_page_row2.setOnClickListener(this);
		more_page_row3 = (TableRow) findViewById(R.id.more_page_row3);
		more_page_row3.setOnClickListener(this);
		more_page_row4 = (TableRow) findViewById(R.id.more_page_row4);
		more_page_row4.setOnClickListener(this);
	}
	/**
	 * Dispatches on the tapped view's id. v is declared final so each anonymous dialog listener
	 * can still read its context when the user picks an item later.
	 */
	@Override
	public void onClick(final View v) {

		switch (v.getId()) {
		case R.id.more_page_row1:
			new AlertDialog.Builder(Traffic.this)
					.setTitle("航空")
					.setItems(R.array.str_flight,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {

								    // The dialog list was filled from this same array, so which
								    // indexes straight into it; for example, which 0 is the first
								    // label in str_flight.
								    String[] items = getResources().getStringArray(R.array.str_flight);     //提取数组中的内容
								    String queryFlight = "查询航班";
								    String selected = items[which];
								    
								    // Only an exact match with this literal opens the web flight
								    // search. If the array text differs by even one character,
								    // every entry falls through to the detail screen.
								    if(selected.equals(queryFlight)){
								    	UIHelper.showTrafficFlight(Traffic.this);
								    } else {
								    	// Other labels are passed as they stand, and the detail
								    	// screen compares that text against its own literals to
								    	// choose which asset to show.
								    	UIHelper.showTrafficFlightDetail(v.getContext(), selected);
								    }
								}
							}).show();
			break;

		case R.id.more_page_row2:
			new AlertDialog.Builder(Traffic.this)
			.setTitle("铁路")
			.setItems(R.array.str_railway,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							String[] items = getResources().getStringArray(R.array.str_railway);     //提取数组中的内容
						    String queryTicket = "火车票查询";
						    String selected = items[which];
						    
						    // Same routing as the flight case: an exact match on the ticket-query
						    // label opens the railway web page, and other labels go to the railway
						    // detail screen.
						    if(selected.equals(queryTicket)){
						    	UIHelper.showTrafficRailway(Traffic.this);
						    } else {
						    	UIHelper.showTrafficRailwayDetail(v.getContext(), selected);
						    }
						}
					}).show();
			break;

		case R.id.more_page_row3:
			new AlertDialog.Builder(Traffic.this)
			.setTitle("长途汽车")
			.setItems(R.array.str_coach,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							String[] items = getResources().getStringArray(R.array.str_coach);     //提取数组中的内容
						    String queryCoach = "查询长途汽车";
						    String selected = items[which];
						    
						    // The coach query label opens the web search. The station label and
						    // any other entry go to the coach detail screen.
						    if(selected.equals(queryCoach)){
						    	UIHelper.showTrafficCoach(Traffic.this);
						    } else {
						    	UIHelper.showTrafficCoachDetail(v.getContext(), selected);
						    }
						}
						
					}).show();
			break;
			
		case R.id.more_page_row4:
			new AlertDialog.Builder(Traffic.this)
			.setTitle("公交")
			.setItems(R.array.str_bus,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							String[] items = getResources().getStringArray(R.array.str_bus);     //提取数组中的内容
						    String queryBus = "公交查询";
						    String selected = items[which];
						    
						    // The bus query label opens the web search. Other entries, such as the
						    // introduction or sightseeing-bus labels, go to the bus detail screen.
						    if(selected.equals(queryBus)){
						    	UIHelper.showTrafficBus(Traffic.this);
						    } else {
						    	UIHelper.showTrafficBusDetail(v.getContext(), selected);
						    }
						}
						
					}).show();
			break;
			
		// The header's back button simply finishes this activity.
		case R.id.module_top_left:
			finish();
			break;

		default:
			break;
		}
	}
}
