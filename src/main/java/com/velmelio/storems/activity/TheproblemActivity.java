/*
 * Shows one help entry: the title and content strings from the launching Intent fill two text
 * views, and tapping the back area finishes the activity.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelio.storems.R;

public class TheproblemActivity extends Activity {
	
	private RelativeLayout image_thepro_back;
	private TextView txt_thepro_2;
	private TextView txt_thepro_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_theproblem);
		Viewinit();
	}

	private void Viewinit() {
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		
		image_thepro_back = (RelativeLayout) findViewById(R.id.image_thepro_back);
		txt_thepro_2 = (TextView) findViewById(R.id.txt_thepro_2);
		txt_thepro_title = (TextView) findViewById(R.id.txt_thepro_title);
		
		// A missing extra arrives as null, which TextView displays as empty text.
		txt_thepro_2.setText(content);
		txt_thepro_title.setText(title);
		
		image_thepro_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TheproblemActivity.this.finish();
			}
		});
		
	}
}
