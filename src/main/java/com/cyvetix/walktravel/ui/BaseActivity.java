/*
 * Base for the app's activities: it registers each one with AppManager on creation and removes it
 * on destruction, so UIHelper.Exit can finish every open screen.
 */
package com.cyvetix.walktravel.ui;

import android.app.Activity;
import android.os.Bundle;

import com.cyvetix.walktravel.AppManager;

/**
 * 应用程序Activity的基类：加入和移出Activity堆栈，以便退出程序时一并结束
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
