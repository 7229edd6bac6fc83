/*
 * Shows one image and a title passed in by the caller through the pic and title extras. The image
 * address is a fixed server base followed by the pic path, and FinalBitmap loads it into the view.
 * Tapping the back area finishes the activity.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelio.storems.R;
import com.velmelio.storems.page.App;

import net.tsz.afinal.FinalBitmap;

public class MSVipgoodActivity extends Activity {
	
	private RelativeLayout image_msvipgood_back;
	private ImageView image_mavip;
	private String pic;
	private String title;
	private FinalBitmap finalBitmap;
	private TextView txt_msvip_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_msvipgood);
		
		App.getInstance().addActivity2List(this);
		
		// Created before display is called below; FinalBitmap loads the image asynchronously and
		// sets it on the view when ready.
		finalBitmap = FinalBitmap.create(this);
		
		Intent intent = getIntent();
		pic = intent.getStringExtra("pic");
		title = intent.getStringExtra("title");
		
		
		image_mavip = (ImageView) findViewById(R.id.image_mavip);
		
		txt_msvip_title = (TextView) findViewById(R.id.txt_msvip_title);
		txt_msvip_title.setText(title);
		
		// pic is a path relative to the server base, so the caller must supply it for an image to
		// load.
		finalBitmap.display(image_mavip,"http://203.0.113.2:90/"+pic);
		
		
		image_msvipgood_back = (RelativeLayout) findViewById(R.id.image_msvipgood_back);
		image_msvipgood_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
