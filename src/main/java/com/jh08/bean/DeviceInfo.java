/*
 * Plain public fields that the screens write. The constructor fills the identity fields, while
 * Status, Online, Snapshot and ChannelIndex start at "", false, null and 0.
 * AddCameraSetWiFiActivity sets Status and Online before it appends the object to
 * FragmentMainActivity.DeviceList.
 */
package com.jh08.bean;

import android.graphics.Bitmap;

/**
 * What the camera list shows of one camera: its names and view account, and its state as the
 * screens last saw it. Paired by position with the MyCamera of FragmentMainActivity.CameraList.
 */
public class DeviceInfo {
	/**
	 * The UUID of the matching MyCamera, which tells apart two entries with the same UID.
	 */
	public String UUID;
	public String NickName;
	public String UID;
	public String View_Account;
	public String View_Password;
	/** The state text shown in the list; the connected text of R.string.home_fragment_camera_connected when up. */
	public String Status = "";
	/** True while the camera's session and channel 0 are up. */
	public boolean Online = false;
	/** The last frame saved for the list, null when none. */
	public Bitmap Snapshot = null;
	public int ChannelIndex = 0;

	public DeviceInfo(String uuid, String nickName, String uid, String viewAccount, String viewPassword) {
		this.UUID = uuid;
		this.NickName = nickName;
		this.UID = uid;
		this.View_Account = viewAccount;
		this.View_Password = viewPassword;
	}

}
