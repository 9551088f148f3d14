/*
 * Holds one media entry of an event list: its time, a video flag, a path, a type, an event status
 * and selection flags for batch deletion. The setters for the video flag, time, time_hms, uri and
 * typeID each mark the object changed and notify its observers, while the other setters change
 * their field silently. Because Observable is not Serializable, serializing this object keeps only
 * its own fields and leaves out the registered observers.
 */
package com.jh08.bean;

import com.tutk.IOTC.AVIOCTRLDEFs;

import java.io.Serializable;
import java.util.Observable;

public class MediasData extends Observable implements Serializable {

	private AVIOCTRLDEFs.STimeDay event_time;

	private boolean isSelected;// 选中数据
	private boolean isBatchDelete;// 是否批量删除

	/**
	 * Values for the isVideo field.
	 */
	public static final int NOVIDEO = 0;
	public static final int VIDEO = 1;

	/**
	 * 时间
	 */
	private String time;

	/**
	 * 是否有视频
	 */
	private int isVideo;

	/**
	 * 视频的路径
	 */
	private String uri;
	/**
	 * 类型
	 */
	private int typeID;
	private int EventStatus;
	/**
	 * 时分秒
	 */
	private String time_hms;

	private static final long serialVersionUID = 1L;

	public MediasData() {
		super();
	}

	public int isVideo() {
		return isVideo;
	}

	public void setVideo(int isVideo) {
		this.isVideo = isVideo;
		// setChanged must come first, since notifyObservers does nothing unless the object is
		// marked changed.
		this.setChanged();
		this.notifyObservers();
	}

	public String getTime_HMS() {
		return time_hms;
	}

	public void setTime_HMS(String time_hms) {
		this.time_hms = time_hms;
		this.setChanged();
		this.notifyObservers();
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
		this.setChanged();
		this.notifyObservers();
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
		this.setChanged();
		this.notifyObservers();
	}

	public int getTypeID() {
		return typeID;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
		this.setChanged();
		this.notifyObservers();
	}

	public AVIOCTRLDEFs.STimeDay getEvent_time() {
		return event_time;
	}

	public void setEvent_time(AVIOCTRLDEFs.STimeDay event_time) {
		this.event_time = event_time;
	}

	public int getEventStatus() {
		return EventStatus;
	}

	public void setEventStatus(int eventStatus) {
		EventStatus = eventStatus;
	}

	public boolean isBatchDelete() {
		return isBatchDelete;
	}

	public void setBatchDelete(boolean isBatchDelete) {
		this.isBatchDelete = isBatchDelete;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
