/*
 * Stand-in for the Baidu location SDK's LocationClientOption: how the LocationClient locates. The
 * replacement LocationClient hands on to Android's LocationManager: the mode picks the providers
 * (Hight_Accuracy: GPS and network, Battery_Saving: network, Device_Sensors: GPS), the scan span is
 * the update interval. The coordinate type and the address wish are kept; the coordinates are
 * delivered as Android's providers give them and no address is looked up.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		/** GPS and network providers. */
		Hight_Accuracy,
		/** Network provider only. */
		Battery_Saving,
		/** GPS provider only. */
		Device_Sensors
	}

	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	private String coorType = "gcj02";
	private int scanSpan = 0;
	private boolean isNeedAddress = false;

	public LocationClientOption() {
	}

	LocationClientOption(LocationClientOption other) {
		this.locationMode = other.locationMode;
		this.coorType = other.coorType;
		this.scanSpan = other.scanSpan;
		this.isNeedAddress = other.isNeedAddress;
	}

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode == null ? LocationMode.Hight_Accuracy : mode;
	}

	public LocationMode getLocationMode() {
		return locationMode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Interval between fixes in milliseconds; below 1000 the client locates once. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public boolean isNeedAddress() {
		return isNeedAddress;
	}
}
