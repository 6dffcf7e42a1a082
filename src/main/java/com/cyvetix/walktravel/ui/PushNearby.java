/*
 * Shows the text of each GeoPushMessage in the launching Intent's serializable extra "messages" as
 * one list row, in list order, with a top-left button that closes the activity.
 */
package com.cyvetix.walktravel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.bean.GeoPushMessage;
import com.cyvetix.walktravel.bean.GeoPushMessageList;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近消息：点开地理围栏推送的通知后，列出 extra "messages" 中的消息
 */
public class PushNearby extends BaseActivity {

	Button module_top_left;// 左上角返回按钮
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_near);
		module_top_left = (Button) findViewById(R.id.module_top_left);
		module_top_left.setVisibility(View.VISIBLE);
		module_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The extra must be a GeoPushMessageList; any other serializable type fails the cast with
		// ClassCastException.
		GeoPushMessageList messages = (GeoPushMessageList) getIntent().getSerializableExtra("messages");
		List<String> texts = new ArrayList<String>();
		for (GeoPushMessage message : messages.getPushMessageList()) {
			// Only the message text is collected, since ArrayAdapter shows each item's toString in
			// the item_location view.
			texts.add(message.getMessage());
		}
		listView = (ListView) findViewById(R.id.mListView);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.push_item_location, R.id.item_location, texts));
	}
}
