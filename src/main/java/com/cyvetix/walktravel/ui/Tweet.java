/*
 * Plain screen that inflates activity_tweet on top of BaseActivity and adds no behaviour of its
 * own.
 */
package com.cyvetix.walktravel.ui;

import android.os.Bundle;

import com.cyvetix.walktravel.R;

public class Tweet extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tweet);
	}
	
}
