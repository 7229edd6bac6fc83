package com.velmelio.storems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velmelio.storems.activity.LoginActivity;
import com.velmelio.storems.activity.MainActivity;
import com.velmelio.storems.utils.CacheUtils;

import net.tsz.afinal.FinalHttp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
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

	/** Opens the activity that the given one started last, as the system would; returns its controller (to pause and resume it). */
	public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + cls.getSimpleName() + " to be started, got " + intent);
		}
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Opens the activity that the given one started last, as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		return open(from, cls).get();
	}

	/** The activity has closed: its result goes back to the one that started it. */
	public static void back(Activity to, Activity from) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until the screen has settled, as a user sees it before a tap: every request the app has
	 * sent so far has been answered and its answer handled on the main thread. Requests are sent on
	 * the main thread alone, so once FinalHttp's queue is empty no request can go back into it; it
	 * is then answered once each thread of the pool is parked waiting for work, and its answer is
	 * waiting on the main looper. A thread that has started or taken a request and not yet begun it
	 * is not parked (in this order: the queue, the threads, then the main looper).
	 */
	public static void settle() {
		final ThreadPoolExecutor http = ReflectionHelpers.getStaticField(FinalHttp.class, "POOL");
		waitFor("the answers of the server", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				if (!http.getQueue().isEmpty()) {
					return false;
				}
				for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
					if (t.getKey().getName().equals("FinalHttp") && !waitingForWork(t.getValue())) {
						return false;
					}
				}
				return shadowOf(Looper.getMainLooper()).isIdle();
			}
		});
	}

	/** A pool thread parked in the pool's wait for its next request (it holds none then). */
	private static boolean waitingForWork(StackTraceElement[] stack) {
		if (stack.length == 0 || !stack[0].getMethodName().equals("park")) {
			return false;
		}
		for (StackTraceElement frame : stack) {
			if (frame.getClassName().equals(ThreadPoolExecutor.class.getName()) && frame.getMethodName().equals("getTask")) {
				return true;
			}
		}
		return false;
	}

	public static void click(Activity a, int id) {
		settle();
		View v = a.findViewById(id);
		if (!v.performClick()) {
			fail("nothing handles a click on " + a.getResources().getResourceEntryName(id));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through the login screen, as a user does; returns when the screen has closed. */
	public static void login(String mobile, String password) {
		login(start(LoginActivity.class, new Intent()), mobile, password);
	}

	/** Logs in on this login screen; returns when it has closed. */
	public static void login(LoginActivity login, String mobile, String password) {
		type(login, R.id.edtTxt_login_username, mobile);
		type(login, R.id.edtTxt_login_pssword, password);
		click(login, R.id.btn_login_sure);
		waitFor("the login", () -> login.isFinishing());
	}

	/** Logs in, starts the main screen and opens its Mine tab; returns once the tab shows the mobile and these texts. */
	public static ActivityController<MainActivity> mine(String mobile, String password, String... shown) {
		login(mobile, password);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		c.get().findViewById(R.id.rb_mine).performClick(); // a radio button: no click listener of its own
		tabShows(c.get(), mobile);
		tabShows(c.get(), shown);
		return c;
	}

	/** Waits until the tab shown on the main screen shows all these texts. */
	public static void tabShows(MainActivity main, String... texts) {
		View tab = main.findViewById(R.id.vp_content_fragment);
		waitFor("the tab showing " + Arrays.toString(texts), () -> texts(tab).containsAll(Arrays.asList(texts)));
	}

	/** Whether the screen shows all these texts now. */
	public static boolean showing(Activity a, String... texts) {
		return texts(a.getWindow().getDecorView()).containsAll(Arrays.asList(texts));
	}

	/** Waits until the screen shows all these texts. */
	public static void shows(Activity a, String... texts) {
		waitFor("the texts " + Arrays.toString(texts), () -> showing(a, texts));
	}

	/** A toast with this text has been shown last, since the previous check. */
	public static void toast(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	/** The login has ended on the server (a stale token); the screens started and the toasts shown so far are dropped. */
	public static void expire() {
		waitFor("the earlier answers", () -> shadowOf(app()).getNextStartedActivity() == null);
		CacheUtils.putString(app(), "req_token", "expired");
		ShadowToast.reset();
	}

	/** The screen had the answer 4005: it told that the login has expired, dropped the token and opened the login. */
	public static void expired(Activity a) {
		String name = a.getClass().getSimpleName();
		waitFor("the login of " + name, () -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(name, LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		toast("登录已失效,请重新登录");
		assertEquals(name, "", token());
	}

	/** Taps the picture, picks one in the gallery, crops it to a bitmap of this size and waits for its upload. */
	public static void pickPhoto(Activity a, int id, int width, int height) {
		click(a, id);
		ShadowDialog.getLatestDialog().findViewById(R.id.title).performClick(); // 相册
		ShadowActivity sa = shadowOf(a);
		Intent pick = sa.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = sa.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		sa.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor("the upload", () -> !progress.isShowing());
	}

	/** Taps the row at this position of a list or grid. */
	public static void clickItem(AdapterView<?> list, int position) {
		settle();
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

	/** Pulls down to refresh and closes the screen at once: the refresh, due 2 s later, does not come. */
	public static void closeWhileRefreshing(ActivityController<?> c, int pullId) {
		settle();
		pullDown(c.get().findViewById(pullId));
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(ShadowToast.showedToast("刷新完成"));
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The text of a text view. */
	public static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The texts that the screen shows (on screen, not in pages scrolled out of sight), in view order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out, true);
		return out;
	}

	/** The texts of every row of a list or grid, scrolled into sight or not. */
	public static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			collect(list.getAdapter().getView(i, null, list), out, false);
		}
		return out;
	}

	private static void collect(View v, List<String> out, boolean onScreen) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0 && (!onScreen || v.getGlobalVisibleRect(new Rect()))) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out, onScreen);
			}
		}
	}

	/** The app under test. */
	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The cached login token ("" when logged out). */
	public static String token() {
		return CacheUtils.getString(app(), "req_token", "");
	}

	/** A registered user without Alipay account nor money, made through the server's own calls; each answers 2000. */
	public static void register(StoreServer server, String mobile, String password) {
		String[] replies = { call("GetCode", "mobile", mobile), call("SmsVerify", "mobile", mobile, "code", server.lastCode(mobile)),
				call("UserRegist", "user_name", mobile, "password", password) }; // in this order
		for (String reply : replies) {
			assertTrue(reply, reply.contains("\"retCode\":\"2000\""));
		}
	}

	/** From now on each request of the app gets this reply, from a server other than the replacement (stop it to take the network down). */
	public static HttpServer answerAll(String reply) {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.createContext("/", x -> {
				byte[] body = reply.getBytes(StandardCharsets.UTF_8);
				x.sendResponseHeaders(200, body.length);
				x.getResponseBody().write(body);
				x.close();
			});
			http.start();
			System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
			return http;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** A call straight to the server, as the app makes it (what the other side does, or a look at the data); returns the answer. */
	public static String call(String func, String... form) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < form.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:8080/ms/" + func).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
