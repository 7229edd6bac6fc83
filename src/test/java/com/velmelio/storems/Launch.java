package com.velmelio.storems;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.StoreServer;

/**
 * The start command (see README): launches the manifest's launcher activity under Robolectric,
 * as the system would, waits until the replacement server has answered all its requests and prints
 * what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/** The replacement server (stubs/server) that the app is pointed at. */
	static StoreServer server;

	@Test
	public void run() throws Exception {
		Activity activity = launch();
		Screen.settle();
		System.out.println("== screen: " + activity.getClass().getSimpleName());
		for (String text : Screen.texts(activity.getWindow().getDecorView())) {
			System.out.println(text);
		}
		System.out.println("== toasts");
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			System.out.println((String) ReflectionHelpers.getField(shadowOf(t), "text"));
		}
	}

	/** Starts the activity that the manifest names as MAIN/LAUNCHER. */
	@SuppressWarnings("unchecked")
	static Activity launch() throws Exception {
		server = Screen.serve();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
