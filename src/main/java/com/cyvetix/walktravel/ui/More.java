/*
 * Screen with three rows: one opens CodeActivity, one checks for an app update through
 * UpdateManager, and one exits the app through UIHelper.Exit.
 */
package com.cyvetix.walktravel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyvetix.walktravel.CodeActivity;
import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.common.UIHelper;

/**
 * 更多：二维码、检查更新、退出
 */
public class More extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_more);

		findViewById(R.id.tr_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(More.this, CodeActivity.class));
			}
		});
		// getParent is non-null when this screen runs inside a tab host. The update check is then
		// given the parent activity instead of this one.
		findViewById(R.id.tr_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 标签页内的对话框须依附于Main
				UpdateManager.getUpdateManager().checkAppUpdate(getParent() != null ? getParent() : More.this, true);
			}
		});
		findViewById(R.id.tr_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.Exit(More.this);
			}
		});
	}
}
