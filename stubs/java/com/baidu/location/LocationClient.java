/*
 * Stand-in for the Baidu location SDK's LocationClient: registerLocationListener, setLocOption,
 * start and stop, the calls LocationUtil2 makes. It hands on to Android's LocationManager: start
 * delivers the newest last known fix of the providers the mode picks (GPS and/or network) and asks
 * those providers for updates every scan span, on the main looper; stop removes the updates.
 * Listeners are called on the main thread. Without a provider or without the location permission
 * nothing is delivered.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private static final String TAG = "LocationClient";

	private final Context context;
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private LocationManager locationManager;
	private volatile boolean started = false;

	private final LocationListener updateListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Takes effect at the next start. */
	public synchronized void setLocOption(LocationClientOption option) {
		this.option = option == null ? new LocationClientOption() : new LocationClientOption(option);
	}

	public synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		// Uses the platform's LocationManager inside this process, so no API key or separate
		// location service is needed. The Baidu SDK's client instead checks the app's key and
		// works through its own service.
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return;
		}
		List<String> providers = providers();
		Location newest = null;
		for (String provider : providers) {
			try {
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null && (newest == null || last.getTime() > newest.getTime())) {
					newest = last;
				}
			} catch (SecurityException e) {
				Log.w(TAG, "no permission for " + provider, e);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "no provider " + provider, e);
			}
		}
		if (newest != null) {
			final Location fix = newest;
			mainHandler.post(new Runnable() {
				public void run() {
					deliver(fix);
				}
			});
		}
		long minTime = Math.max(option.getScanSpan(), 0);
		for (String provider : providers) {
			try {
				locationManager.requestLocationUpdates(provider, minTime, 0f, updateListener,
						Looper.getMainLooper());
			} catch (SecurityException e) {
				Log.w(TAG, "no permission for " + provider, e);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "no provider " + provider, e);
			}
		}
	}

	public synchronized void stop() {
		if (!started) {
			return;
		}
		started = false;
		mainHandler.removeCallbacksAndMessages(null);
		if (locationManager != null) {
			try {
				locationManager.removeUpdates(updateListener);
			} catch (SecurityException e) {
				Log.w(TAG, "removeUpdates", e);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "removeUpdates", e);
			}
		}
	}

	/** The providers of the option's mode that this device has. */
	private List<String> providers() {
		List<String> wanted = new ArrayList<String>();
		LocationClientOption.LocationMode mode = option.getLocationMode();
		if (mode != LocationClientOption.LocationMode.Battery_Saving) {
			wanted.add(LocationManager.GPS_PROVIDER);
		}
		if (mode != LocationClientOption.LocationMode.Device_Sensors) {
			wanted.add(LocationManager.NETWORK_PROVIDER);
		}
		List<String> present = new ArrayList<String>();
		List<String> all = null;
		try {
			all = locationManager.getAllProviders();
		} catch (SecurityException e) {
			Log.w(TAG, "getAllProviders", e);
		}
		for (String provider : wanted) {
			if (all == null || all.contains(provider)) {
				present.add(provider);
			}
		}
		return present;
	}

	private void deliver(Location location) {
		if (!started || location == null) {
			return;
		}
		BDLocation fix = new BDLocation(location);
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(fix);
		}
		// A scan span below one second asks for a single fix.
		if (option.getScanSpan() < 1000) {
			stop();
		}
	}
}
