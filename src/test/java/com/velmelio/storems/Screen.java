package com.velmelio.storems;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.velmelio.storems.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StoreServer;

/**
 * Test helper: drives the app's screens as a user does (clicks, typed text) and waits for the
 * answers of the network threads, which arrive on the main looper.
 */
public class Screen {

	/**
	 * Starts the replacement server on a free port, with fresh seed data, and points every HTTP
	 * request of the app at it: the fixed hosts of the code are never contacted.
	 */
	public static StoreServer serve() {
		StoreServer server = StoreServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until a toast with this text has been shown. */
	public static void waitForToast(final String text) {
		waitFor("toast " + text, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + cls.getSimpleName() + " to be started, got " + intent);
		}
		return start(cls, intent);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (!v.performClick()) {
			fail("nothing handles a click on " + a.getResources().getResourceEntryName(id));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through the login screen, as a user does; returns when the screen has closed. */
	public static void login(String mobile, String password) {
		final LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.edtTxt_login_username, mobile);
		type(login, R.id.edtTxt_login_pssword, password);
		click(login, R.id.btn_login_sure);
		waitFor("the login", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return login.isFinishing();
			}
		});
	}

	/** Taps the row at this position of a list or grid. */
	public static void clickItem(AdapterView<?> list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drags over the view from fromY to toY (in the view's own coordinates). */
	public static void drag(View v, float fromY, float toY) {
		float x = v.getWidth() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pull up at the bottom of a pull layout (loads more). */
	public static void pullUp(View v) {
		drag(v, v.getHeight() * 0.8f, v.getHeight() * 0.2f);
	}

	/** Pull down at the top of a pull layout (refreshes). */
	public static void pullDown(View v) {
		drag(v, v.getHeight() * 0.2f, v.getHeight() * 0.8f);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The texts that the screen shows (on screen, not in pages scrolled out of sight), in view order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getGlobalVisibleRect(new Rect())) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
