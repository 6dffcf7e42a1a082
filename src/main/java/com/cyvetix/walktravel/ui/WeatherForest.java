/*
 * Shows current weather and a three-day forecast for one city, starting from the fixed city id
 * that onCreate passes to refresh. refresh fetches recent-weather JSON on a worker thread and
 * posts it as message 2 to a main-thread handler, which fills the views through parseJSON and
 * parseIcon. The city can be changed by opening WeatherActivity from the query box, whose result
 * reloads with the returned id. It can also be changed through show_dialog's province and city
 * spinners, which load their lists on worker threads and post messages 1 and 0. A city chosen in
 * that dialog is saved in the weather preferences.
 */
package com.cyvetix.walktravel.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.common.WeatherWebServiceUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherForest extends BaseActivity {
	 private ProgressDialog pddialog;
	 private Handler mHandler;
	 /**
	  * Written by worker threads in show_dialog and read by the handler and spinner listeners once
	  * the matching message arrives.
	  */
	 private List<String> provinces;
	 private List<String> citys;
	 Button back;
	 TextView title;
	 EditText toquery;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_forecast);
		// On API 11 and later, disk and network access on the main thread is logged, and the VM
		// policy kills the process on a leaked SQLite or closable object.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectDiskReads().detectDiskWrites().detectNetwork()
						.penaltyLog().build());
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
						.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
						.penaltyLog().penaltyDeath().build());
			}
		// Must be set before readSharpPreference, which reads from this field.
		preference = getSharedPreferences("weather", MODE_PRIVATE);
		city_str = readSharpPreference();
		
		toquery = (EditText) findViewById(R.id.query);
		toquery.setOnTouchListener(new View.OnTouchListener() {
			// Counts every touch event, and the picker opens only on even counts, so a tap made of
			// one down and one up event opens it on the up. Returning true consumes the touch, so
			// the field's own touch handling never runs.
			int touch_flag = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touch_flag++;
				if (touch_flag % 2 == 0) {
					// Request code 0 is the only one onActivityResult accepts.
					startActivityForResult(new Intent(WeatherForest.this,WeatherActivity.class), 0);
				}
				
				return true;
			}
		});
		
		findViewById(R.id.content_today_layout).getBackground().setAlpha(120);
		findViewById(R.id.content_small_bg1).getBackground().setAlpha(120);
		findViewById(R.id.content_small_bg2).getBackground().setAlpha(120);
		findViewById(R.id.content_small_bg3).getBackground().setAlpha(120);
		initHandler();
		// pddialog must exist before refresh or show_dialog calls show on it, so it is built
		// before the refresh call below.
		pddialog = new ProgressDialog(this);
		pddialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pddialog.setMessage("数据加载中,请稍后...");
		back = (Button) findViewById(R.id.module_top_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.module_top_title);
		title.setVisibility(View.VISIBLE);
		title.setText("龙岩(天气预报)");
		// The initial load uses this fixed city id, which matches the title set above.
		refresh("101230701");
	}
	class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			v.getId();
		}

	}
	private void initHandler() {

		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Message 0 means the city list is ready, 1 means the province list is ready and
				// also shows the picker, and 2 carries weather JSON in obj. The spinner dialog is
				// dismissed after any of them.
				if(msg.what==0){
					ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(WeatherForest.this,
					android.R.layout.simple_spinner_item, citys);
					adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					city_spinner.setAdapter(adapter1);
				}else if(msg.what==1){
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(WeatherForest.this,
					android.R.layout.simple_spinner_item, provinces);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					province_spinner.setAdapter(adapter);			    
				    dialog.show();
				} else if(msg.what==2 && msg.obj!=null){
					parseJSON(msg.obj.toString());
				} 
				pddialog.dismiss();
			};
			
		};
		
	}
	/**
	 * Fills the today panel from retData.today and three forecast rows from retData.forecast
	 * entries 0 to 2, and does nothing for a null json. A missing key, or a forecast with fewer
	 * than three entries, throws. The catch then shows the failure toast, and views already set
	 * keep their new text.
	 */
	public void parseJSON(String json) {
		try {
			if(json!=null){
				JSONObject replyJson = new JSONObject(json);
				JSONObject retData = replyJson.getJSONObject("retData");
				TextView city_text = (TextView)findViewById(R.id.city_text);
				city_text.setText(retData.getString("city"));
				JSONObject today = retData.getJSONObject("today");
				TextView today_text = (TextView)findViewById(R.id.today);
				today_text.setText(today.getString("date"));
				TextView today_weather = (TextView)findViewById(R.id.today_weather);
				today_weather.setText(today.getString("type"));
				TextView qiweng_text = (TextView)findViewById(R.id.qiweng);
				qiweng_text.setText(today.getString("lowtemp")+"/"+today.getString("hightemp"));
				TextView shidu_text = (TextView)findViewById(R.id.shidu);
				// An aqi equal to the text null is shown as empty text.
				if(today.getString("aqi").equals("null")){
					shidu_text.setText("");
				}else{
					shidu_text.setText(today.getString("aqi"));
				}
				TextView fengli_text = (TextView)findViewById(R.id.fengli);
				fengli_text.setText(today.getString("fengli"));
				TextView kongqi_text = (TextView)findViewById(R.id.kongqi);
				kongqi_text.setText(today.getString("fengxiang"));
				
				JSONArray index = today.getJSONArray("index");
				// Tips are joined with no separator, e.g. entries {name A, details x} and {name B,
				// details y} give A:xB:y.
				String str="";
				for(int i=0;i<index.length();i++){
					JSONObject tip = index.getJSONObject(i);
					 str = str+tip.getString("name")+":"+tip.getString("details");
				}
				TextView xiaotieshi_text = (TextView)findViewById(R.id.xiaotieshi);
				xiaotieshi_text.setText(str);
				ImageView image = (ImageView) findViewById(R.id.imageView1);
				int icon = parseIcon(today.getString("type"));
				image.setImageResource(icon);
				
				
				JSONArray forecast = retData.getJSONArray("forecast");
							JSONObject tomorrow = forecast.getJSONObject(0);
							TextView tomorrow_date = (TextView)findViewById(R.id.tomorrow_date);
							tomorrow_date.setText(tomorrow.getString("date"));
							TextView tomorrow_qiweng = (TextView)findViewById(R.id.tomorrow_qiweng);
							tomorrow_qiweng.setText(tomorrow.getString("lowtemp")+"/"+tomorrow.getString("hightemp"));
							TextView tomorrow_tianqi = (TextView)findViewById(R.id.tomorrow_tianqi);
							tomorrow_tianqi.setText(tomorrow.getString("type"));
							
							ImageView tomorrow_image = (ImageView) findViewById(R.id.tomorrow_image);
							int icon1 = parseIcon(tomorrow.getString("type"));
							tomorrow_image.setImageResource(icon1);
							

							JSONObject afterday = forecast.getJSONObject(1);
							TextView afterday_date = (TextView)findViewById(R.id.afterday_date);
							afterday_date.setText(afterday.getString("date"));
							TextView afterday_qiweng = (TextView)findViewById(R.id.afterday_qiweng);
							afterday_qiweng.setText(afterday.getString("lowtemp")+"/"+afterday.getString("hightemp"));
							TextView afterday_tianqi = (TextView)findViewById(R.id.afterday_tianqi);
							afterday_tianqi.setText(afterday.getString("type"));
							ImageView afterday_image = (ImageView) findViewById(R.id.afterday_image);
							int icon2 = parseIcon(afterday.getString("type"));
							afterday_image.setImageResource(icon2);
							
							JSONObject nextday = forecast.getJSONObject(2);
							TextView nextday_date = (TextView)findViewById(R.id.nextday_date);
							nextday_date.setText(nextday.getString("date"));
							TextView nextday_qiweng = (TextView)findViewById(R.id.nextday_qiweng);
							nextday_qiweng.setText(nextday.getString("lowtemp")+"/"+nextday.getString("hightemp"));
							TextView nextday_tianqi = (TextView)findViewById(R.id.nextday_tianqi);
							nextday_tianqi.setText(nextday.getString("type"));
							ImageView nextday_image = (ImageView) findViewById(R.id.nextday_image);
							int icon3 = parseIcon(nextday.getString("type"));
							nextday_image.setImageResource(icon3);
				
				
				
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			showTast("获取天气数据失败！");
		}

	} 
	
	public void showTast(String string) {
		Toast.makeText(WeatherForest.this, string, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * The only id show_dialog acts on; any other id falls to the default branch and does nothing.
	 */
	private static final int CITY = 17;
	private Spinner province_spinner;
	private Spinner city_spinner;
	private SharedPreferences preference ;
	/**
	 * City value last picked in the spinner dialog; the positive button saves it and passes it to
	 * refresh.
	 */
	private String city_str;
	AlertDialog.Builder dialog;
	
	/**
	 * Builds the province and city picker. The province list is fetched first, and message 1 then
	 * sets the province adapter and shows dialog. dialog is assigned further down before this
	 * method returns, so when this runs on the UI thread the handler cannot process that message
	 * first.
	 */
	public void show_dialog(int cityId) {
		switch (cityId) {
		case CITY:
			final View view = LayoutInflater.from(this).inflate(R.layout.city_layout, null);
			province_spinner = (Spinner)view.findViewById(R.id.province_spinner);
			province_spinner.setSelection(0,true);
			city_spinner = (Spinner)view.findViewById(R.id.city_spinner);
			pddialog.show();
			new Thread() {
				public void run() {
			        provinces = WeatherWebServiceUtil.getProvinceList();
			        
			        if (provinces != null) {
							Message msg = new Message();
				            msg.what = 1;
				            mHandler.sendMessage(msg);
						} else {
							pddialog.dismiss();
						}
			        
					}
					}.start();
			
			
			
	        // Each province selection fetches that province's cities on a worker thread; message 0
	        // then installs them in the city spinner.
	        province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	          @Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
	        	  pddialog.show();
		        new Thread() {
					public void run() {
						// provinces is assigned before message 1 fills this spinner, so it holds
						// the list whenever a selection arrives.
						citys = WeatherWebServiceUtil.getCityListByProvince(provinces.get(position));

						if (citys != null) {
							Message msg = new Message();
				            msg.what = 0;
				            mHandler.sendMessage(msg);
						} else {
							pddialog.dismiss();
						}

					}
					}.start();
	          }

	          @Override
			public void onNothingSelected(AdapterView<?> parent) {
	          }
	        });
	        city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		          @Override
				public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
		        	  // citys backs the current city adapter, so position indexes it directly.
		        	  city_str = citys.get(position);
		          }

		          @Override
				public void onNothingSelected(AdapterView<?> parent) {
		          }
		        });
			
		    dialog = new AlertDialog.Builder(this);
			dialog.setTitle("请选择所属城市");
			dialog.setView(view);
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Persists the choice, then reloads using the city value itself as the cityid
					// parameter.
					writeSharpPreference(city_str);
					refresh(city_str);
				}
			});
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			break;

		default:
			break;
		}
	}
	/**
	 * Shows the spinner and requests recent weather for the given id on a worker thread. Success
	 * posts message 2 with the raw reply. A null reply toasts on the UI thread and dismisses the
	 * spinner.
	 */
	protected void refresh(final String city_str) {
		pddialog.show();
		new Thread() {
			public void run() {
			// The host comes from the walktravel.weather.host system property when set, else the
			// default shown.
			String url="http://" + System.getProperty("walktravel.weather.host", "apis.baidu.com") + "/apistore/weatherservice/recentweathers";
			String param="cityid="+city_str;
			String result = WeatherWebServiceUtil.request(url, param);
			if(result!=null){
        		Message msg = new Message();
        		msg.what = 2;
        		msg.obj = result;
        		mHandler.sendMessage(msg);
			}else{
				// Toasts must be shown from the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showTast("获取天气数据失败！");
					}
				});
				pddialog.dismiss();
			}
			}
			}.start();
		
	}
	/**
	 * Maps a weather type to a drawable id by exact string match, with the first match winning,
	 * e.g. 中雨 gives a_8. A null type gives -1, and an unknown type keeps the a_0 default.
	 */
	private int parseIcon(String strIcon){
		if (strIcon == null)
			return -1;

		int icon = R.drawable.a_0;
		if ("晴".equals(strIcon))
			icon = R.drawable.a_0;
		else if ("多云".equals(strIcon))
			icon = R.drawable.a_1;
		else if ("阴".equals(strIcon))
			icon = R.drawable.a_2;
		else if ("暴雨".equals(strIcon))
			icon = R.drawable.a_3;
		else if ("雷阵雨".equals(strIcon))
			icon = R.drawable.a_4;
		else if ("雷阵雨夹雪".equals(strIcon))
			icon = R.drawable.a_5;
		else if ("雨夹雪".equals(strIcon))
			icon = R.drawable.a_6;
		else if ("小雨".equals(strIcon))
			icon = R.drawable.a_7;
		else if ("中雨".equals(strIcon))
			icon = R.drawable.a_8;
		else if ("大雨".equals(strIcon))
			icon = R.drawable.a_9;
		else if ("阵雨".equals(strIcon))
			icon = R.drawable.a_12;
		else if ("10.gif".equals(strIcon))
			icon = R.drawable.a_10;
		else if ("11.gif".equals(strIcon))
			icon = R.drawable.a_11;
		else if ("12.gif".equals(strIcon))
			icon = R.drawable.a_12;
		else if ("大雪".equals(strIcon))
			icon = R.drawable.a_13;
		else if ("小雪".equals(strIcon))
			icon = R.drawable.a_14;
		else if ("中雪".equals(strIcon))
			icon = R.drawable.a_15;
		else if ("16.gif".equals(strIcon))
			icon = R.drawable.a_16;
		else if ("17.gif".equals(strIcon))
			icon = R.drawable.a_17;
		else if ("18.gif".equals(strIcon))
			icon = R.drawable.a_18;
		else if ("冰雹".equals(strIcon))
			icon = R.drawable.a_19;
		else if ("台风".equals(strIcon))
			icon = R.drawable.a_20;
		else if ("21.gif".equals(strIcon))
			icon = R.drawable.a_21;
		else if ("22.gif".equals(strIcon))
			icon = R.drawable.a_22;
		else if ("23.gif".equals(strIcon))
			icon = R.drawable.a_23;
		else if ("24.gif".equals(strIcon))
			icon = R.drawable.a_24;
		else if ("暴风雪".equals(strIcon))
			icon = R.drawable.a_25;
		else if ("26.gif".equals(strIcon))
			icon = R.drawable.a_26;
		else if ("27.gif".equals(strIcon))
			icon = R.drawable.a_27;
		else if ("28.gif".equals(strIcon))
			icon = R.drawable.a_28;
		else if ("29.gif".equals(strIcon))
			icon = R.drawable.a_29;
		else if ("暴风".equals(strIcon))
			icon = R.drawable.a_30;
		else if ("龙卷风".equals(strIcon))
			icon = R.drawable.a_31;
		
		return icon;
	}

	//写入偏好设置参数  
	public void writeSharpPreference(String string){  
	    // commit writes synchronously on the calling thread.
	    SharedPreferences.Editor editor = preference.edit();  
	    editor.putString("city", string);  
	    editor.commit();  
	}  
	  
	//读取偏好设置参数  
	public String readSharpPreference(){  
		// Falls back to the default city name when nothing has been saved yet.
		String city = preference.getString("city", "龙岩");  
	    return city;  
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Accepts only the city search: request code 0 from the query box and result code 1 from a
		// WeatherActivity row click. Leaving through its cancel button or back gives no result
		// code 1 and is ignored.
		if(requestCode==0 && resultCode==1){
			title.setText(data.getStringExtra("name")+
					"(天气预报)");
			refresh(data.getStringExtra("id"));
		}
	}
}
