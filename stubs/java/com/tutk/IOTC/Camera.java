/*
 * Imitates the SDK's client Camera with no network: connect() binds it to an in-process
 * CameraDevice looked up by UID, and start(), sendIOCtrl(), startShow() and the audio calls pass
 * straight to that device while mLock is held. Session and channel results go to the listeners on
 * the single static IOTC-events thread, in the order they were set. IO control replies arrive
 * instead on the device's worker thread through deliverIOCtrl. Show start and stop notices are
 * gathered in a list under mLock and run only after it is released. A session must be connected
 * before a channel starts, and a channel must be up before a show, audio or IO control takes
 * effect.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the IOTC SDK's Camera: one client of a camera device. It opens a session to the
 * device with the given UID (here an in-process {@link CameraDevice}), starts AV channels with the
 * device's password, sends IO control messages, runs the video show and the audio states, and
 * reports everything to its {@link IRegisterIOTCListener}s from background threads, as the SDK
 * does.
 *
 * Session and channel states are set before connect()/start() return (the device is in-process),
 * their callbacks follow on a background thread. IO control replies come from the device's own
 * thread, never from inside sendIOCtrl().
 */
public class Camera {

	public static final int CONNECTION_STATE_NONE = 0;
	public static final int CONNECTION_STATE_CONNECTING = 1;
	public static final int CONNECTION_STATE_CONNECTED = 2;
	/** No device was ever switched on with that UID. */
	public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 3;
	/** The device dropped an open session (it was switched off or rejoins a Wi-Fi network). */
	public static final int CONNECTION_STATE_DISCONNECTED = 4;
	/** The device is known but cannot be reached now (switched off, or rejoining Wi-Fi). */
	public static final int CONNECTION_STATE_CONNECT_FAILED = 5;
	/** start(): the device refused the password. */
	public static final int CONNECTION_STATE_WRONG_PASSWORD = 6;

	private static final Object sSessionLock = new Object();
	private static final Map<Integer, Camera> sSessions = new HashMap<Integer, Camera>();
	private static int sNextSID = 1;

	/** Session and channel callbacks run here, one at a time, in the order they happened. */
	private static final ThreadPoolExecutor sEvents = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "IOTC-events");
			t.setDaemon(true);
			return t;
		}
	});
	static {
		sEvents.allowCoreThreadTimeOut(true);
	}

	private final List<IRegisterIOTCListener> mIOTCListeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	private final Object mLock = new Object();
	private final Map<Integer, AVChannel> mChannels = new HashMap<Integer, AVChannel>();
	private String mDevUID;
	private CameraDevice mDevice;
	private int mSessionState = CONNECTION_STATE_NONE;
	private int mSID = -1;
	private volatile int mRecvFrmPreSec, mDispFrmPreSec;

	public Camera() {
	}

	/** One AV channel of the session. */
	private class AVChannel {
		final int index;
		int state = CONNECTION_STATE_NONE;
		boolean listening, speaking;
		FrameThread frameThread;
		volatile Bitmap lastFrame;

		AVChannel(int index) {
			this.index = index;
		}
	}

	// ---------------------------------------------------------------- listeners

	public boolean registerIOTCListener(IRegisterIOTCListener listener) {
		synchronized (mIOTCListeners) {
			if (listener == null || mIOTCListeners.contains(listener)) {
				return false;
			}
			return mIOTCListeners.add(listener);
		}
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		return mIOTCListeners.remove(listener);
	}

	// ---------------------------------------------------------------- session

	/**
	 * Opens a session to the device with this UID. Reports CONNECTING, then CONNECTED,
	 * UNKNOWN_DEVICE or CONNECT_FAILED. Does nothing while a session to the same UID is open; a
	 * session to another UID is closed first.
	 */
	public void connect(String uid) {
		int result;
		List<Runnable> after = new ArrayList<Runnable>();
		synchronized (mLock) {
			if (mSessionState == CONNECTION_STATE_CONNECTED && mDevUID != null && mDevUID.equalsIgnoreCase(uid)) {
				return;
			}
			closeSessionLocked(after);
			mDevUID = uid;
			mSessionState = CONNECTION_STATE_CONNECTING;
			postSessionInfo(CONNECTION_STATE_CONNECTING);
			// The device is found in the in-process CameraDevice registry here, unlike the SDK,
			// whose connect reaches the device over the network (P2P, relay or LAN).
			CameraDevice device = uid != null ? CameraDevice.find(uid) : null;
			if (device == null) {
				result = uid != null && CameraDevice.isKnown(uid) ? CONNECTION_STATE_CONNECT_FAILED : CONNECTION_STATE_UNKNOWN_DEVICE;
			} else if (!device.attach(this)) {
				result = CONNECTION_STATE_CONNECT_FAILED;
			} else {
				result = CONNECTION_STATE_CONNECTED;
				mDevice = device;
				synchronized (sSessionLock) {
					mSID = sNextSID++;
					sSessions.put(mSID, this);
				}
			}
			mSessionState = result;
			postSessionInfo(result);
		}
		runAll(after);
	}

	/** Closes the session and every channel of it. */
	public void disconnect() {
		List<Runnable> after = new ArrayList<Runnable>();
		synchronized (mLock) {
			closeSessionLocked(after);
			mSessionState = CONNECTION_STATE_NONE;
		}
		runAll(after);
	}

	public boolean isSessionConnected() {
		synchronized (mLock) {
			return mSessionState == CONNECTION_STATE_CONNECTED;
		}
	}

	/** UID of the last connect(). */
	public String getUID() {
		synchronized (mLock) {
			return mDevUID;
		}
	}

	/** Id of the open session, -1 when there is none. */
	public int getMSID() {
		synchronized (mLock) {
			return mSID;
		}
	}

	/** 0 P2P, 1 relay, 2 LAN; -1 when there is no session. */
	public int getSessionMode() {
		CameraDevice device = getSessionDevice();
		return device != null ? device.getSessionMode() : -1;
	}

	/** Frames per second the last show received. */
	public int getRecvFrmPreSec() {
		return mRecvFrmPreSec;
	}

	/** Frames per second the last show handed to at least one listener. */
	public int getDispFrmPreSec() {
		return mDispFrmPreSec;
	}

	/** 1 while a channel is up (its data is resent on loss), else 0. */
	public int getbResend() {
		synchronized (mLock) {
			for (AVChannel ch : mChannels.values()) {
				if (ch.state == CONNECTION_STATE_CONNECTED) {
					return 1;
				}
			}
			return 0;
		}
	}

	// ---------------------------------------------------------------- channels

	/**
	 * Starts AV channel avChannel of the open session. The device checks the password (the account
	 * is not checked). Reports CONNECTED or WRONG_PASSWORD, or the session's failure when no
	 * session is open.
	 */
	public void start(int avChannel, String viewAccount, String viewPassword) {
		// viewAccount is ignored in this stub and only the password is checked, unlike the SDK,
		// which sends both the account and the password to the device when it starts the AV
		// client.
		synchronized (mLock) {
			AVChannel ch = channel(avChannel);
			if (ch.state == CONNECTION_STATE_CONNECTED) {
				return;
			}
			int result;
			if (mSessionState != CONNECTION_STATE_CONNECTED) {
				result = mSessionState == CONNECTION_STATE_NONE || mSessionState == CONNECTION_STATE_CONNECTING ? CONNECTION_STATE_CONNECT_FAILED : mSessionState;
			} else if (!mDevice.checkPassword(viewPassword)) {
				result = CONNECTION_STATE_WRONG_PASSWORD;
			} else {
				result = CONNECTION_STATE_CONNECTED;
				mDevice.channelStarted(this, avChannel);
			}
			ch.state = result;
			postChannelInfo(avChannel, result);
		}
	}

	/** Stops channel avChannel with its show and audio. */
	public void stop(int avChannel) {
		List<Runnable> after = new ArrayList<Runnable>();
		synchronized (mLock) {
			AVChannel ch = mChannels.get(avChannel);
			if (ch != null) {
				stopChannelLocked(ch, after);
			}
		}
		runAll(after);
	}

	public boolean isChannelConnected(int avChannel) {
		synchronized (mLock) {
			AVChannel ch = mChannels.get(avChannel);
			return mSessionState == CONNECTION_STATE_CONNECTED && ch != null && ch.state == CONNECTION_STATE_CONNECTED;
		}
	}

	// ---------------------------------------------------------------- IO control

	/**
	 * Sends an IO control message on avChannel. Dropped when the session or the channel is not up.
	 * The device's reply arrives through receiveIOCtrlData on the device's thread.
	 */
	public void sendIOCtrl(int avChannel, int avIOCtrlMsgType, byte[] data) {
		CameraDevice device;
		synchronized (mLock) {
			AVChannel ch = mChannels.get(avChannel);
			if (mSessionState != CONNECTION_STATE_CONNECTED || ch == null || ch.state != CONNECTION_STATE_CONNECTED) {
				return;
			}
			device = mDevice;
		}
		device.receiveIOCtrl(this, avChannel, avIOCtrlMsgType, data != null ? data.clone() : new byte[0]);
	}

	// ---------------------------------------------------------------- show and audio

	/**
	 * Starts the video of avChannel: frames drawn by the device reach receiveFrameData, and once a
	 * second receiveFrameInfo. Does nothing unless the channel is up, or while the show runs.
	 */
	public void startShow(int avChannel, boolean receiveAudio, boolean softwareDecode) {
		// receiveAudio and softwareDecode are ignored in this stub: no audio is received and no
		// stream is decoded, since the frames are drawn by the device as bitmaps.
		List<Runnable> after = new ArrayList<Runnable>();
		synchronized (mLock) {
			AVChannel ch = mChannels.get(avChannel);
			if (mSessionState != CONNECTION_STATE_CONNECTED || ch == null || ch.state != CONNECTION_STATE_CONNECTED || ch.frameThread != null) {
				return;
			}
			final CameraDevice device = mDevice;
			final int index = avChannel;
			ch.frameThread = new FrameThread(device, ch);
			ch.frameThread.start();
			if (device.addViewer(this, avChannel)) {
				after.add(new Runnable() {
					public void run() {
						CameraDevice.fireShowStarted(device, index);
					}
				});
			}
		}
		runAll(after);
	}

	public void stopShow(int avChannel) {
		List<Runnable> after = new ArrayList<Runnable>();
		synchronized (mLock) {
			AVChannel ch = mChannels.get(avChannel);
			if (ch != null) {
				stopShowLocked(ch, after);
			}
		}
		runAll(after);
	}

	/** Listening: the device's microphone is streamed to this client. */
	public void startListening(int avChannel) {
		setAudio(avChannel, true, true);
	}

	public void stopListening(int avChannel) {
		setAudio(avChannel, true, false);
	}

	/** Speaking: this client's voice is streamed to the device's speaker. */
	public void startSpeaking(int avChannel) {
		setAudio(avChannel, false, true);
	}

	public void stopSpeaking(int avChannel) {
		setAudio(avChannel, false, false);
	}

	private void setAudio(int avChannel, boolean listen, boolean on) {
		synchronized (mLock) {
			AVChannel ch = mChannels.get(avChannel);
			if (ch == null || mDevice == null) {
				return;
			}
			if (on && (mSessionState != CONNECTION_STATE_CONNECTED || ch.state != CONNECTION_STATE_CONNECTED)) {
				return;
			}
			if (listen) {
				ch.listening = on;
				mDevice.setListening(this, avChannel, on);
			} else {
				ch.speaking = on;
				mDevice.setSpeaking(this, avChannel, on);
			}
		}
	}

	/**
	 * The picture of avChannel's show: the last frame received, or the device's current one when
	 * none has arrived yet. null when the show does not run.
	 */
	public Bitmap Snapshot(int avChannel) {
		CameraDevice device;
		Bitmap last;
		synchronized (mLock) {
			AVChannel ch = mChannels.get(avChannel);
			if (ch == null || ch.frameThread == null || mDevice == null) {
				return null;
			}
			device = mDevice;
			last = ch.lastFrame;
		}
		if (last == null) {
			return device.drawFrame(avChannel);
		}
		return last.copy(Bitmap.Config.ARGB_8888, false);
	}

	// ---------------------------------------------------------------- package: device side

	static Camera findSession(int sid) {
		synchronized (sSessionLock) {
			return sSessions.get(sid);
		}
	}

	/** The device of the open session, or null. */
	CameraDevice getSessionDevice() {
		synchronized (mLock) {
			return mSessionState == CONNECTION_STATE_CONNECTED ? mDevice : null;
		}
	}

	/** Called by the device (not holding its lock) when it drops this session. */
	void onSessionDropped(CameraDevice device) {
		synchronized (mLock) {
			if (mDevice != device) {
				return;
			}
			for (AVChannel ch : mChannels.values()) {
				if (ch.frameThread != null) {
					ch.frameThread.finish();
					ch.frameThread = null;
				}
				ch.lastFrame = null;
				ch.listening = false;
				ch.speaking = false;
				ch.state = CONNECTION_STATE_NONE;
			}
			unregisterSessionLocked();
			mDevice = null;
			mSessionState = CONNECTION_STATE_DISCONNECTED;
			postSessionInfo(CONNECTION_STATE_DISCONNECTED);
		}
	}

	/** Called by the device's thread with a reply or a pushed message. */
	void deliverIOCtrl(CameraDevice device, int avChannel, int type, byte[] data) {
		synchronized (mLock) {
			if (mDevice != device || mSessionState != CONNECTION_STATE_CONNECTED) {
				return;
			}
		}
		for (IRegisterIOTCListener listener : mIOTCListeners) {
			listener.receiveIOCtrlData(this, avChannel, type, data.clone());
		}
	}

	// ---------------------------------------------------------------- internals

	private AVChannel channel(int index) {
		AVChannel ch = mChannels.get(index);
		if (ch == null) {
			ch = new AVChannel(index);
			mChannels.put(index, ch);
		}
		return ch;
	}

	private void closeSessionLocked(List<Runnable> after) {
		for (AVChannel ch : mChannels.values()) {
			stopChannelLocked(ch, after);
		}
		if (mDevice != null) {
			mDevice.detach(this);
			mDevice = null;
		}
		unregisterSessionLocked();
	}

	private void unregisterSessionLocked() {
		if (mSID >= 0) {
			synchronized (sSessionLock) {
				sSessions.remove(mSID);
			}
			mSID = -1;
		}
	}

	private void stopChannelLocked(AVChannel ch, List<Runnable> after) {
		stopShowLocked(ch, after);
		if (mDevice != null) {
			if (ch.listening) {
				mDevice.setListening(this, ch.index, false);
			}
			if (ch.speaking) {
				mDevice.setSpeaking(this, ch.index, false);
			}
			if (ch.state == CONNECTION_STATE_CONNECTED) {
				mDevice.channelStopped(this, ch.index);
			}
		}
		ch.listening = false;
		ch.speaking = false;
		ch.state = CONNECTION_STATE_NONE;
	}

	private void stopShowLocked(AVChannel ch, List<Runnable> after) {
		if (ch.frameThread == null) {
			return;
		}
		ch.frameThread.finish();
		ch.frameThread = null;
		ch.lastFrame = null;
		mRecvFrmPreSec = 0;
		mDispFrmPreSec = 0;
		final CameraDevice device = mDevice;
		final int index = ch.index;
		if (device != null && device.removeViewer(this, ch.index)) {
			after.add(new Runnable() {
				public void run() {
					CameraDevice.fireShowStopped(device, index);
				}
			});
		}
	}

	private static void runAll(List<Runnable> after) {
		for (Runnable r : after) {
			r.run();
		}
	}

	private void postSessionInfo(final int resultCode) {
		sEvents.execute(new Runnable() {
			public void run() {
				for (IRegisterIOTCListener listener : mIOTCListeners) {
					listener.receiveSessionInfo(Camera.this, resultCode);
				}
			}
		});
	}

	private void postChannelInfo(final int avChannel, final int resultCode) {
		sEvents.execute(new Runnable() {
			public void run() {
				for (IRegisterIOTCListener listener : mIOTCListeners) {
					listener.receiveChannelInfo(Camera.this, avChannel, resultCode);
				}
			}
		});
	}

	/**
	 * Fetches frames from the device at its frame rate while the show runs, hands them to the
	 * listeners and once a second reports the stream figures.
	 */
	private class FrameThread extends Thread {
		private final CameraDevice device;
		private final AVChannel ch;
		private volatile boolean running = true;

		FrameThread(CameraDevice device, AVChannel ch) {
			super("IOTC-frames-" + device.getUid() + "-" + ch.index);
			setDaemon(true);
			this.device = device;
			this.ch = ch;
		}

		void finish() {
			running = false;
			interrupt();
		}

		@Override
		public void run() {
			long periodStart = System.currentTimeMillis();
			int received = 0, shown = 0, total = 0;
			long bytes = 0;
			while (running) {
				int[] pixels = device.drawFramePixels(ch.index);
				if (!running) {
					break;
				}
				Bitmap bmp = Bitmap.createBitmap(pixels, device.getFrameWidth(), device.getFrameHeight(), Bitmap.Config.ARGB_8888);
				ch.lastFrame = bmp;
				received++;
				total++;
				bytes += CameraDevice.encodedSize(pixels, device.getFrameWidth());
				if (!mIOTCListeners.isEmpty()) {
					shown++;
				}
				for (IRegisterIOTCListener listener : mIOTCListeners) {
					if (!running) {
						break;
					}
					listener.receiveFrameData(Camera.this, ch.index, bmp);
				}
				long now = System.currentTimeMillis();
				long elapsed = now - periodStart;
				if (elapsed >= 1000 && running) {
					int fps = (int) (received * 1000 / elapsed);
					mRecvFrmPreSec = fps;
					mDispFrmPreSec = (int) (shown * 1000 / elapsed);
					long kbps = bytes * 8 / elapsed;
					int online = device.getViewerCount();
					for (IRegisterIOTCListener listener : mIOTCListeners) {
						listener.receiveFrameInfo(Camera.this, ch.index, kbps, fps, online, total, 0);
					}
					periodStart = now;
					received = 0;
					shown = 0;
					bytes = 0;
				}
				try {
					Thread.sleep(1000 / Math.max(1, device.getFrameRate()));
				} catch (InterruptedException e) {
					// finish() interrupts: the loop test ends the thread
				}
			}
		}
	}
}
