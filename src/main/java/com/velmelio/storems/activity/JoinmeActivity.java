/*
 * Displays the activity_joinme layout without a title bar; tapping the back area finishes the
 * activity. Unlike the other screens it does not register with App's activity list.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

import com.velmelio.storems.R;

public class JoinmeActivity extends Activity {
	
	private RelativeLayout image_joinme_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_joinme);
		
		image_joinme_back = (RelativeLayout) findViewById(R.id.image_joinme_back);
		image_joinme_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
