package com.tutk.IOTC;

import android.graphics.Bitmap;

/**
 * Stand-in for the IOTC SDK's camera listener interface: the callbacks a {@link Camera} makes to
 * the screens. Like the SDK's, every callback comes from a background thread (the screens post to
 * their Handlers).
 */
public interface IRegisterIOTCListener {

	/** A decoded video frame of channel avChannel while a show runs. */
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

	/** Stream figures of channel avChannel, about once a second while a show runs. bitRate is in Kbps. */
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount);

	/** A session state change; resultCode is one of the Camera.CONNECTION_STATE_* codes. */
	public void receiveSessionInfo(Camera camera, int resultCode);

	/** A channel state change; resultCode is one of the Camera.CONNECTION_STATE_* codes. */
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

	/** An IO control message from the device (a reply or a pushed message). */
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
}
