/*
 * Each list uses its own subset of the fields. Sensitivity rows set name and check, and
 * access-point rows set SSID, lock and signal. The fields a list does not use stay null or false.
 * A new row starts unchecked until setCheck is called.
 */
package com.jh08.bean;

import android.graphics.drawable.Drawable;

/**
 * A plain row bean shared by two lists: the alert sensitivity rows (name and check state) and the
 * device's Wi-Fi access points (SSID, lock icon for the encryption, signal icon).
 */
public class JH08Camera {
	private String name;
	private boolean check = false;
	private String SSID;
	private Drawable lock;
	private Drawable signal;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public String getSSID() {
		return SSID;
	}

	public void setSSID(String SSID) {
		this.SSID = SSID;
	}

	public Drawable getLock() {
		return lock;
	}

	public void setLock(Drawable lock) {
		this.lock = lock;
	}

	public Drawable getSignal() {
		return signal;
	}

	public void setSignal(Drawable signal) {
		this.signal = signal;
	}

}
