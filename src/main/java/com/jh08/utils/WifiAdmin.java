package com.jh08.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi: switching it on and the network it is joined to.
 */
public class WifiAdmin {
	private WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Switches Wi-Fi on when it is off. Enabling takes a while; callers poll the state.
	 */
	public void openWifi() {
		if (mWifiManager != null && !mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * The SSID the phone is joined to, without quotes, or "" when it is joined to none.
	 */
	public String getSSID() {
		if (mWifiManager == null) {
			return "";
		}
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return "";
		}
		String ssid = info.getSSID();
		if (ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() >= 2) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		if (ssid.equals("<unknown ssid>") || ssid.equals("0x")) {
			return "";
		}
		return ssid;
	}

}
