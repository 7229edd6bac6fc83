/*
 * Displays the activity_msvip_introduction layout without a title bar and registers itself in
 * App's activity list; tapping the back area finishes it.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

import com.velmelio.storems.R;
import com.velmelio.storems.page.App;

public class MSVipIntroductionActivity extends Activity {
	
	private RelativeLayout image_msvip_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView; requesting a window feature after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_msvip_introduction);
		
		App.getInstance().addActivity2List(this);
		image_msvip_back = (RelativeLayout) findViewById(R.id.image_msvip_back);
		image_msvip_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
