/*
 * Lets the user search for a city by name and returns the chosen city to the caller. Pressing
 * Enter in the query box shows a spinner dialog and starts a worker thread that posts the name to
 * the city-list endpoint. A non-null reply reaches the main-thread handler as message 3, which
 * parses it into the list the adapter displays. Tapping a row returns its area_id and name_cn as
 * extras id and name with result code 1, then closes the activity.
 */
package com.cyvetix.walktravel.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.adapter.WeatherAdapter;
import com.cyvetix.walktravel.common.WeatherWebServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherActivity extends Activity{
	 private ProgressDialog pddialog;
	 private Handler mHandler;
	 WeatherAdapter weaAdapter;
	 ListView listview;
	 EditText query; 
	 Button cancel;
	 /**
	  * Rows keyed province_cn, district_cn, name_cn and area_id; the adapter holds this same list,
	  * so it is changed only on the UI thread through the handler, followed by
	  * notifyDataSetChanged.
	  */
	 List<HashMap<String, String>> list=new ArrayList<HashMap<String, String>>();
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather);
		
		query = (EditText) findViewById(R.id.query_content);
		query.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_ENTER){
					// Hides the soft keyboard using the focused view's window token before the
					// search starts.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			          imm.hideSoftInputFromWindow( getCurrentFocus().getWindowToken() , InputMethodManager.HIDE_NOT_ALWAYS);
					pddialog.show();
					new Thread() {
					public void run() {
					// The host comes from the walktravel.weather.host system property when set,
					// else the default shown.
					String url="http://" + System.getProperty("walktravel.weather.host", "apis.baidu.com") + "/apistore/weatherservice/citylist";
					// The typed name goes through WeatherWebServiceUtil.getUTF8XMLString before it
					// is put into the query string.
					String param="cityname="+WeatherWebServiceUtil.getUTF8XMLString(query.getText().toString());
					String result = WeatherWebServiceUtil.request(url, param);
					// A null result means the request failed and nothing is sent to the handler,
					// so the dialog is dismissed here and the toast is posted to the UI thread.
					if(result!=null){
		        		Message msg = new Message();
		        		msg.what = 3;
		        		msg.obj = result;
		        		mHandler.sendMessage(msg);
					}else{
						pddialog.dismiss();
						// Toasts must be shown from the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(WeatherActivity.this, "获取天气数据失败！", Toast.LENGTH_LONG).show();
							}
						});
					}
					}
					}.start();
				}
				// Returning false leaves the key event to the EditText's default handling.
				return false;
			}
		});
		cancel = (Button) findViewById(R.id.search);

		listview=(ListView)findViewById(R.id.mListView);
		weaAdapter = new WeatherAdapter(this,list);
		listview.setAdapter(weaAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// WeatherForest.onActivityResult accepts only result code 1 and reads these two
				// extras.
				intent.putExtra("id", list.get(position).get("area_id"));
				intent.putExtra("name", list.get(position).get("name_cn"));
				setResult(1, intent);
				finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// setCancelable(false) keeps the spinner up until the handler or the failure path
		// dismisses it.
		pddialog = new ProgressDialog(this);
		pddialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pddialog.setMessage("数据加载中,请稍后...");
		pddialog.setCancelable(false);
		initHandler();
	}
	/**
	 * Expects errNum 0 with a retData array, e.g. a retData of two cities replaces the list with
	 * two rows. Any other errNum shows the server's errMsg and empties the query box, leaving the
	 * old rows. A missing key or malformed JSON throws JSONException and shows the failure toast.
	 */
	private void parseCityJSON(String json) {
		try {  
            JSONObject replyJson = new JSONObject(json);
            int errCode = replyJson.getInt("errNum");
            if(errCode==0){
            	list.clear();
                JSONArray listObject=replyJson.getJSONArray("retData");
                for(int i=0; i< listObject.length();i++){
                	JSONObject js = listObject.getJSONObject(i);
                	HashMap<String, String> map = new HashMap<String, String>();
                	map.put("province_cn", js.getString("province_cn"));
                	map.put("district_cn", js.getString("district_cn"));
                	map.put("name_cn", js.getString("name_cn"));
                	map.put("area_id", js.getString("area_id"));
      				list.add(map);
                	
      			}
                weaAdapter.notifyDataSetChanged();
            }else{
            	Toast.makeText(WeatherActivity.this, replyJson.getString("errMsg"), Toast.LENGTH_LONG).show();
            	query.setText("");
            }
           
        } catch (JSONException e) {  
            e.printStackTrace();  
            Toast.makeText(WeatherActivity.this, "获取天气数据失败！", Toast.LENGTH_LONG).show();
        }  
	}
	private void initHandler() {

		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Only message 3 with a payload is parsed, but the dialog is dismissed for any
				// message.
				if(msg.what==3 && msg.obj!=null){
					parseCityJSON(msg.obj.toString());
				} 
				pddialog.dismiss();
			};
			
		};
		
	}
}
