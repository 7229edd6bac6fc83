/*
 * Hosts the home screen: it sets a layout with no title bar, registers with App and places a new
 * ContentFragment in the fl_home container.
 */
package com.velmelio.storems.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.velmelio.storems.R;
import com.velmelio.storems.fragment.ContentFragment;
import com.velmelio.storems.page.App;

/**
 * 主界面：承载首页面板 ContentFragment
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		App.getInstance().addActivity2List(this);

		// replace removes any fragment the container already holds before adding the new
		// ContentFragment.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_home, new ContentFragment()).commit();
	}
}
