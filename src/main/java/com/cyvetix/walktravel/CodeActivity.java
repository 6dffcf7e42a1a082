/*
 * Shows a fixed screen from the activity_code layout, making its top-left button visible so that
 * tapping it closes the activity, and setting the title text in code.
 */
package com.cyvetix.walktravel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CodeActivity extends Activity {
	Button module_top_left;
	TextView module_top_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code);

		module_top_left = (Button) findViewById(R.id.module_top_left);
		module_top_left.setVisibility(View.VISIBLE);
		module_top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish() ends this activity, so the user returns to whichever screen started it.
				finish();
			}
		});

		module_top_title = (TextView) findViewById(R.id.module_top_title);
		module_top_title.setText("二维码");
	}
}
