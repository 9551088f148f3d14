/*
 * Stand-in for the Baidu location SDK's BDLocation: one location fix. The replacement
 * LocationClient hands on to Android's LocationManager and makes these from its
 * android.location.Location fixes (coordinates as the provider gives them).
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final long time;
	private final String provider;

	public BDLocation(double latitude, double longitude) {
		this(latitude, longitude, System.currentTimeMillis(), null);
	}

	BDLocation(Location location) {
		this(location.getLatitude(), location.getLongitude(), location.getTime(), location.getProvider());
	}

	private BDLocation(double latitude, double longitude, long time, String provider) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;
		this.provider = provider;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Time of the fix, milliseconds since the epoch. */
	public long getTime() {
		return time;
	}

	/** The Android provider the fix came from (gps, network), or null. */
	public String getProvider() {
		return provider;
	}

	public String toString() {
		return "BDLocation [latitude=" + latitude + ", longitude=" + longitude + ", provider=" + provider + "]";
	}
}
