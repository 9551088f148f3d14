/*
 * Filled by CameraMainSettingsActivity from each split row of the CSV and shown by
 * TimeZoneAdapter. The adapter shows the tick only when the icon is non-null, and hides it
 * otherwise.
 */
package com.jh08.bean;

import android.graphics.drawable.Drawable;

/**
 * One row of the time-zone table: the zone's name (column 0 of timeZone.csv), its offset text
 * (column 5, e.g. "+08:00") and the tick icon, which is non-null only on the chosen row.
 */
public class TimeZoneBean {
	private String name;
	private String offSet;
	private Drawable icon;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOffSet() {
		return offSet;
	}

	public void setOffSet(String offSet) {
		this.offSet = offSet;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

}
