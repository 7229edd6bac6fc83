package com.velmelio.storems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioGroup;

import com.velmelio.storems.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Test
	public void launcherShowsHomePageAndFiveTabs() throws Exception {
		Activity activity = Launch.launch();
		assertTrue(activity instanceof MainActivity);
		assertNotNull(activity.findViewById(R.id.lv_goods_list));
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.rg_content_fragment);
		assertEquals(5, tabs.getChildCount());
		assertEquals(R.id.rb_fragment_content_home, tabs.getCheckedRadioButtonId());
		Screen.waitForToast("连接服务器失败...请检查网络");
	}
}
