/*
 * Holds the per-camera display state of the expandable list, read by the adapter. The expand flag,
 * the icon URL and the share list can change after construction, and setTwoList keeps num in step
 * with the list's size.
 */
package com.jh08.bean;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Group row of the shared-cameras list: one camera and the addresses it is shared to
 * (twoList). The flags steer StatusExpandShareToAdapter: click shows the share count,
 * visibilityIcon the busy icon, timeOut the time-out icon, expand turns the arrow (icon_up, a
 * BitmapDrawable).
 */
public class ShareToCamera_OneStatus {
	private String name = "";
	private String UID = "";
	/**
	 * Starts at "0", which matches a twoList that is still null.
	 */
	private String num = "0";
	private String camera_icon_url = "";
	private boolean timeOut = false;
	private boolean visibilityIcon = false;
	private boolean click = false;
	private boolean expand = false;
	private Drawable icon_up;
	private ArrayList<ShareToCamera_TwoStatus> twoList;

	public ShareToCamera_OneStatus(String name, String UID, Drawable icon_up) {
		this.name = name;
		this.UID = UID;
		this.icon_up = icon_up;
	}

	public String getName() {
		return name;
	}

	public String getUID() {
		return UID;
	}

	/**
	 * The number of addresses as text, ready for a TextView.
	 */
	public String getNum() {
		return num;
	}

	/**
	 * "" when the camera has no picture; the adapter then shows the default icon.
	 */
	public String getCamera_icon_url() {
		return camera_icon_url;
	}

	public void setCamera_icon_url(String camera_icon_url) {
		// Null is stored as "", so the adapter's single empty check also covers a missing URL.
		this.camera_icon_url = camera_icon_url == null ? "" : camera_icon_url;
	}

	public boolean isTimeOut() {
		return timeOut;
	}

	public boolean isVisibilityIcon() {
		return visibilityIcon;
	}

	public boolean isClick() {
		return click;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public Drawable getIcon_up() {
		return icon_up;
	}

	/**
	 * Null until the shares are known; setting it also updates the count.
	 */
	public ArrayList<ShareToCamera_TwoStatus> getTwoList() {
		return twoList;
	}

	public void setTwoList(ArrayList<ShareToCamera_TwoStatus> twoList) {
		this.twoList = twoList;
		// Counts the list when it is set; entries added to the list later do not change num. For
		// example, a list of 3 gives "3" and null gives "0".
		this.num = String.valueOf(twoList == null ? 0 : twoList.size());
	}

}
