/*
 * Shows a flight search web page in a WebView under a header titled for flight queries, with a
 * back button that finishes the activity. JavaScript is enabled, and a small WebViewClient
 * subclass keeps every followed link inside the same view.
 */
package com.cyvetix.walktravel.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.cyvetix.walktravel.R;

/**
 * 航班查询
 */
public class TrafficFlight extends BaseActivity {
	
	WebView webview;
	
	TextView module_top_title;// 最上部标题
	Button module_top_left;// 左上角返回按钮
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_query);
		
		module_top_left = (Button) findViewById(R.id.module_top_left);
		module_top_left.setVisibility(View.VISIBLE);
		module_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		module_top_title = (TextView) findViewById(R.id.module_top_title);
		module_top_title.setText("航班查询");

		//Webview加载网址
		webview = (WebView) findViewById(R.id.wv);
		// Enabled before loadUrl so the flight search page's scripts work from the first load.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl("http://flight.qunar.com/");
		webview.setWebViewClient(new HelloWebViewClient());
	}
	/**
	 * shouldOverrideUrlLoading loads the URL into the same view and returns true. Without it, a
	 * tapped link could leave the app for an external browser.
	 */
	private class HelloWebViewClient extends WebViewClient {  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
        	view.loadUrl(url);  
            return true;  
        }  
    }
}
