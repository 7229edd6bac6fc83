/*
 * Shows a layout with a WebView and a back area that finishes the activity when tapped. The "pic"
 * Intent extra is read into a field in onCreate, and the view references are found there too.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.velmelio.storems.R;
import com.velmelio.storems.page.App;

public class VipthewayActivity extends Activity {

	private String pic;
	private WebView webView_viptheway;
	private RelativeLayout image_viptheway_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_viptheway);
		App.getInstance().addActivity2List(this);
		Intent intent = getIntent();
		pic = intent.getStringExtra("pic");

		webView_viptheway = (WebView) findViewById(R.id.webView_viptheway);
		image_viptheway_back = (RelativeLayout) findViewById(R.id.image_viptheway_back);

		image_viptheway_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});

	}

}
