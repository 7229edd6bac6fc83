/*
 * Checks the req_token round trip through CacheUtils: empty before any login, the stored value
 * once put, and empty again after clearReq_token.
 */
package com.velmelio.storems;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.velmelio.storems.utils.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilsTest {

	@Test
	public void tokenIsEmptyWhenLoggedOut() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("", CacheUtils.getReq_token(context, "req_token"));
		CacheUtils.putString(context, "req_token", "abc");
		assertEquals("abc", CacheUtils.getReq_token(context, "req_token"));
		CacheUtils.clearReq_token(context, "req_token");
		// This is read back through getString with an empty default, so the cleared key must read
		// as that default.
		assertEquals("", CacheUtils.getString(context, "req_token", ""));
	}
}
