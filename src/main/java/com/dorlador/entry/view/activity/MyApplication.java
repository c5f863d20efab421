/*
 * Stores itself in a static field on creation and records each added activity. exitApp finishes
 * them all, then kills the process.
 */
package com.dorlador.entry.view.activity;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存每个打开的界面，退出时全部关闭。
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	/**
	 * Only exitApp's clear removes entries, so every added activity stays referenced until then.
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static MyApplication getApp() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exitApp() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
