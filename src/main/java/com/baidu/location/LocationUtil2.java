/*
 * Keeps the latest position from a location client that is set to high-accuracy mode, gcj02
 * coordinates and a 5000 ms scan interval. The constructor registers this object as the listener
 * and applies those options, start and stop drive the client, and each callback overwrites the
 * stored coordinates that getLocation reads.
 */
package com.baidu.location;

import android.content.Context;

public class LocationUtil2 implements BDLocationListener {
	public LocationClient mLocationClient;
	private LocationClientOption.LocationMode mode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String coor = "gcj02";
	private boolean isNeedAddress = false;
	private String latitude = "";
	private String lontitude = "";
	private int span = 5000;

	public boolean isNeedAddress() {
		return isNeedAddress;
	}

	public void setNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public int getSpan() {
		return span;
	}

	public void setSpan(int span) {
		this.span = span;
	}

	public LocationUtil2(Context ctx) {
		mLocationClient = new LocationClient(ctx);
		mLocationClient.registerLocationListener(this);
		initLocation();
	}

	public void start() {
		mLocationClient.start();
	}

	public void stop() {
		mLocationClient.stop();
	}

	/**
	 * Runs only from the constructor, so values changed later through setSpan or setNeedAddress
	 * are not passed to the client.
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(mode);
		option.setCoorType(coor);
		option.setScanSpan(span);
		option.setIsNeedAddress(isNeedAddress);
		mLocationClient.setLocOption(option);
	}

	/**
	 * 实现实位回调监听
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// Receive Location
		latitude = String.valueOf(location.getLatitude());
		lontitude = String.valueOf(location.getLongitude());
	}

	/**
	 * Longitude comes first: a fix at latitude 39.9 and longitude 116.4 gives "116.4,39.9". Before
	 * the first callback both fields are still empty, so the result is an empty string.
	 */
	public String getLocation() {
		if (lontitude.equals("") && latitude.equals("")) {
			return "";
		} else {
			return lontitude + "," + latitude;
		}
	}
}
