/*
 * Plain holder of one camera's device name, share marker, UID and device password, all kept as
 * strings, with getters, setters and an empty or full constructor.
 */
package com.jh08.bean;

public class MyCameraInfo {
	private String deviceName;
	private String isShare;
	private String uid;
	private String devicePass;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getIsShare() {
		return isShare;
	}

	public void setIsShare(String isShare) {
		this.isShare = isShare;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDevicePass() {
		return devicePass;
	}

	public void setDevicePass(String devicePass) {
		this.devicePass = devicePass;
	}

	public MyCameraInfo(String deviceName, String isShare, String uid, String devicePass) {
		this.deviceName = deviceName;
		this.isShare = isShare;
		this.uid = uid;
		this.devicePass = devicePass;
	}
	
	/**
	 * Leaves every field null until the setters are called.
	 */
	public MyCameraInfo() {
		
	}

}
