/*
 * Stores itself in a static field when created, then initializes the Viewer SDK with the version
 * name and the cache directory path and calls TaltaVikService.getIChaoService(). Screens register
 * through addActivity, which locks the list while it prunes and appends. getVersionName falls back
 * to "1.0".
 */
package com.jh08.Application;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.taltavik.rvs.viewer.Viewer;
import com.tutk.IOTC.TaltaVikService;

import java.util.LinkedList;
import java.util.List;

/**
 * The application: starts the viewer SDK and the relay service once, and keeps the screens that
 * are open so they can be found and closed together.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	private List<Activity> activityList = new LinkedList<Activity>();

	/**
	 * Null until onCreate has run.
	 */
	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Viewer.getViewer().init(this, getVersionName(), "", getCacheDir().getPath());
		TaltaVikService.getIChaoService();
	}

	/**
	 * Adds a screen that has opened; screens that have finished are dropped from the list as it
	 * grows.
	 */
	public void addActivity(Activity activity) {
		synchronized (activityList) {
			// Walks from the end so that remove(i) only shifts entries already visited. An
			// activity added twice returns at its match, so entries below that match are not
			// checked, and no activity is ever listed twice.
			for (int i = activityList.size() - 1; i >= 0; i--) {
				Activity a = activityList.get(i);
				if (a == activity) {
					return;
				}
				if (a.isFinishing() || a.isDestroyed()) {
					activityList.remove(i);
				}
			}
			activityList.add(activity);
		}
	}

	private String getVersionName() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			if (info != null && info.versionName != null) {
				return info.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// falls back below
		}
		// Also returned when the package reports no version name.
		return "1.0";
	}

}
