/*
 * Shows the poster layout with no title bar, registers with App and closes when the back image is
 * tapped.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.velmelio.storems.R;
import com.velmelio.storems.page.App;

/**
 * 海报页（布局中显示海报图片）
 */
public class PosterActivity extends Activity {
	private ImageView image_poster_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_poster);
		App.getInstance().addActivity2List(this);

		// Only the back image is wired, and it finishes the activity, returning to the previous
		// screen.
		image_poster_back = (ImageView) findViewById(R.id.image_poster_back);
		image_poster_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
