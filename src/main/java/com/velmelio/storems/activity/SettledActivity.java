/*
 * Static screen that shows the activity_settled layout without a title bar. Its only behavior is
 * the back view, which finishes the activity.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

import com.velmelio.storems.R;

//入驻
public class SettledActivity extends Activity {
	private RelativeLayout image_settled_back;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settled);
		
		image_settled_back = (RelativeLayout) findViewById(R.id.image_settled_back);
		image_settled_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
}
