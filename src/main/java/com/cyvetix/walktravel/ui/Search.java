/*
 * Runs two searches: the keyword button opens the POI list activity for the type selected in the
 * spinner and passes the trimmed keyword as the "condition" extra, while the second button opens
 * Nearby with no extras.
 */
package com.cyvetix.walktravel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.common.UIHelper;

/**
 * 搜索：按关键字搜索某类兴趣点，或周边搜索
 */
public class Search extends BaseActivity {

	/** 与str_search_poi_type的各项依次对应 */
	private static final Class<?>[] POI_LISTS = { PoiSpotArea.class, PoiHotel.class, PoiRestaurant.class,
			PoiBusiness.class, PoiInfrastructure.class };

	EditText attractionsticketsedit;// 关键字
	Spinner searchContent;// 兴趣点类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_search);

		attractionsticketsedit = (EditText) findViewById(R.id.attractionsticketsedit);
		searchContent = (Spinner) findViewById(R.id.searchContent);

		Button sousuo = (Button) findViewById(R.id.sousuo);
		sousuo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = attractionsticketsedit.getText().toString().trim();
				// Trimming first makes input of only spaces count as empty, so it gets the toast
				// and starts nothing.
				if (keyword.equals("")) {
					UIHelper.ToastMessage(Search.this, "请输入搜索关键字");
					return;
				}
				// The spinner position indexes POI_LISTS directly, so the two must keep the same
				// order and length; position 1, for example, opens PoiHotel.
				Intent intent = new Intent(Search.this, POI_LISTS[searchContent.getSelectedItemPosition()]);
				intent.putExtra("condition", keyword);
				startActivity(intent);
			}
		});

		Button sunperipherysousuo = (Button) findViewById(R.id.sunperipherysousuo);
		sunperipherysousuo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Search.this, Nearby.class));
			}
		});
	}
}
