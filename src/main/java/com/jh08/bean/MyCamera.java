/*
 * Extends the SDK's Camera. The constructor registers a private listener that parses every
 * system-parameter reply and stores the support flag, the zone id and the zone name under
 * mTimeZoneLock; the getters and setTimeZoneId take the same lock. getUID is overridden to return
 * the UID given at construction.
 */
package com.jh08.bean;

import android.graphics.Bitmap;

import com.jh08.utils.Msg;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.UUID;

/**
 * A saved camera: the IOTC session (Camera) plus what the app keeps of it, its name, UID, a UUID
 * of its own that tells two entries of the same UID apart, its account and password, whether it
 * is shared to this user ("0") or owned ("1"), and its time zone as the device last reported it
 * (IO control 2114, kept by a listener of its own).
 */
public class MyCamera extends Camera {

	/** Where the zone's name starts in a 2114 reply, and its room. */
	private static final int TIMEZONE_NAME_OFFSET = 32;
	private static final int TIMEZONE_NAME_LENGTH = 64;

	private String mName;
	private String mUID;
	private String mUUID;
	private String mPwd;
	private String mIsShare = "1";

	/** Guards the time-zone fields, which the device's thread writes. */
	private final Object mTimeZoneLock = new Object();
	/**
	 * Starts empty rather than null, so callers of getTimeZoneString need no null check.
	 */
	private byte[] mTimeZoneString = new byte[0];
	private int mIsSupportTimeZone = 0;
	private int mTimeZoneId = 0;

	public MyCamera(String name, String uid, String account, String password) {
		super();
		mName = name;
		mUID = uid;
		mPwd = password;
		// Random for each instance, so the same UID added twice gets two different UUIDs.
		mUUID = UUID.randomUUID().toString();
		// Registered as the object is built, before any connect, so the first 2114 reply is
		// already caught.
		registerIOTCListener(timeZoneListener);
	}

	public String getName() {
		return mName;
	}

	@Override
	public String getUID() {
		return mUID;
	}

	public String getUUID() {
		return mUUID;
	}

	public String getPassword() {
		return mPwd;
	}

	/**
	 * "0" when the camera is shared to this user (the screens then offer fewer functions), "1"
	 * when it is the user's own.
	 */
	public String getIsShare() {
		return mIsShare;
	}

	/**
	 * The name of the device's time zone as it sent it (no trailing zeros), empty while unknown or
	 * when the device names its zone by table row (getTimeZoneId). Never null.
	 */
	public byte[] getTimeZoneString() {
		synchronized (mTimeZoneLock) {
			return mTimeZoneString;
		}
	}

	/**
	 * The device's own flag for whether it keeps a time zone (1) or not (0), echoed back when the
	 * time zone is set.
	 */
	public int getIsSupportTimeZone() {
		synchronized (mTimeZoneLock) {
			return mIsSupportTimeZone;
		}
	}

	/**
	 * The zone as table row + 0x01000000, 0 while unknown.
	 */
	public int getTimeZoneId() {
		synchronized (mTimeZoneLock) {
			return mTimeZoneId;
		}
	}

	public void setTimeZoneId(int timeZoneId) {
		synchronized (mTimeZoneLock) {
			mTimeZoneId = timeZoneId;
		}
	}

	/**
	 * Keeps the time zone of every 2114 reply: bytes 0-3 the support flag, 8-11 the zone id and,
	 * from byte 32, the zone's name when the device has no row set.
	 */
	private final IRegisterIOTCListener timeZoneListener = new IRegisterIOTCListener() {

		@Override
		public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
			// Bytes 0 to 11 are needed for the flag and the id. A reply that is shorter, or of
			// another type, leaves every field as it was.
			if (avIOCtrlMsgType != Msg.IOTYPE_USER_IPCAM_GET_SYS_PARAMS_RESP || data == null || data.length < 12) {
				return;
			}
			synchronized (mTimeZoneLock) {
				mIsSupportTimeZone = Packet.byteArrayToInt_Little(data, 0);
				int id = Packet.byteArrayToInt_Little(data, 8);
				// A zero id leaves the last known id in place.
				if (id != 0) {
					mTimeZoneId = id;
				}
				int end = TIMEZONE_NAME_OFFSET;
				// Scans for the name's terminating zero and stops at the end of the reply or after
				// 64 bytes. For example, "GMT+8" followed by a zero at byte 37 gives end 37 and a
				// 5-byte name.
				while (end < data.length && end < TIMEZONE_NAME_OFFSET + TIMEZONE_NAME_LENGTH && data[end] != 0) {
					end++;
				}
				// end equals the offset when byte 32 is zero or the reply ends before it. The old
				// name is then kept, unless this reply also carried a row id.
				if (end > TIMEZONE_NAME_OFFSET) {
					byte[] name = new byte[end - TIMEZONE_NAME_OFFSET];
					System.arraycopy(data, TIMEZONE_NAME_OFFSET, name, 0, name.length);
					// A new array replaces the old one, so an array a reader already holds never
					// changes under it.
					mTimeZoneString = name;
				} else if (id != 0) {
					// named by row now: an older name no longer applies
					mTimeZoneString = new byte[0];
				}
			}
		}

		@Override
		public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		}

		@Override
		public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
				int frameCount, int incompleteFrameCount) {
		}

		@Override
		public void receiveSessionInfo(Camera camera, int resultCode) {
		}

		@Override
		public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		}
	};

}
