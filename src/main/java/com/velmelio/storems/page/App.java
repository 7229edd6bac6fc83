/*
 * Stores itself in a static field in onCreate so getInstance() reaches the application from
 * anywhere. It also keeps a list of every activity passed to addActivity2List.
 */
package com.velmelio.storems.page;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的Application, 保存打开过的Activity
 */
public class App extends Application {

	private static App instance;

	private List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static App getInstance() {
		return instance;
	}

	/**
	 * 把Activity加到列表里
	 */
	public void addActivity2List(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 当前进程名
	 */
	public static String getCurProcessName(Context context) {
		// Looks for this process's pid among the running processes and returns that name. When the
		// list is null or has no match, it falls back to Application.getProcessName().
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pid == pid) {
					return process.processName;
				}
			}
		}
		return Application.getProcessName();
	}
}
