/*
 * Application subclass that publishes itself as a static instance in onCreate. It keeps weak
 * references to registered activities so that exit can finish every one that is still alive.
 */
package com.daltatra.citybike.util;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SysApplication extends Application {

	private static SysApplication instance;
	/**
	 * Weak references let activities be collected after they close, but the list only shrinks when
	 * exit clears it.
	 */
	private List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public static SysApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		instance = this;
	}

	public void addActivity(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}

	public void exit() {
		for (WeakReference<Activity> ref : activities) {
			Activity activity = ref.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

}
