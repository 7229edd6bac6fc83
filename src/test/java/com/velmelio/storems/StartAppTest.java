/*
 * Launches the app against the server held by Launch and checks the home screen. It must be the
 * main activity with five bottom tabs and home selected, showing the categories, the ad strip and
 * the first goods.
 */
package com.velmelio.storems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioGroup;

import com.velmelio.storems.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@After
	public void stopServer() {
		// Stops the server that Launch started.
		Launch.server.stop();
	}

	@Test
	public void launcherShowsHomePageWithTheSeedData() throws Exception {
		Activity activity = Launch.launch();
		assertTrue(activity instanceof MainActivity);
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.rg_content_fragment);
		assertEquals(5, tabs.getChildCount());
		assertEquals(R.id.rb_fragment_content_home, tabs.getCheckedRadioButtonId());
		// the category tabs, the middle ad strip and the goods of the first category
		Screen.shows(activity, "服装", "食品", "数码", "人气店铺", "纯棉T恤", "休闲外套");
	}
}
