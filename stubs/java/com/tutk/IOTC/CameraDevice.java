/*
 * Simulates the camera at the far end of a session entirely in process. Devices are switched on by
 * UID into a static registry, Camera.connect finds them there, and each device answers IO control
 * requests on its own single-thread scheduler a few milliseconds later. Its state (Wi-Fi list,
 * wall clock, time zone, SD card recordings, FTP record, pan and the clients on each channel) is
 * guarded by the device's monitor. Calls back into Camera and the show listeners are made after
 * that monitor is released. Frames are painted into ARGB pixel arrays from the clock or the
 * playback position, the pan and the recording state. Switching a device off drops every session
 * and shuts down its worker, so any later request is silently rejected.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the camera itself, the device at the far end of an IOTC session: an in-process
 * Wi-Fi camera found by its UID. The start or a test switches devices on; {@link Camera#connect}
 * reaches them. Each device keeps its own state (the access points it sees and the one it is on,
 * its wall clock and time zone, SD card and recording, FTP record, pan position, listening and
 * speaking clients, timeline) and answers the IO control messages of {@link AVIOCTRLDEFs} from
 * that state on its own thread, a few milliseconds after they arrive. Its video frames are drawn
 * from that state (time, pan position, channel).
 */
public class CameraDevice {

	/** Told when the first client starts a channel's show and when the last one stops it. */
	public interface ShowListener {
		void onShowStarted(CameraDevice d, int channel);

		void onShowStopped(CameraDevice d, int channel);
	}

	/** Working time of a request before the reply goes out. */
	private static final long REPLY_DELAY_MS = 5;
	/** Timeline push after a show starts. */
	private static final long TIMELINE_PUSH_DELAY_MS = 100;
	/** The session drop after an accepted Wi-Fi change, so the 835 reply goes out first. */
	private static final long WIFI_DROP_DELAY_MS = 50;
	private static final int FRAME_WIDTH = 320;
	private static final int FRAME_HEIGHT = 180;
	private static final int PAN_LIMIT = 170;
	private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);

	private static final Map<String, CameraDevice> sDevices = new LinkedHashMap<String, CameraDevice>();
	private static final Map<String, Long> sCids = new HashMap<String, Long>();
	private static long sNextCid = 10001;
	private static final List<ShowListener> sShowListeners = new CopyOnWriteArrayList<ShowListener>();

	private final String uid;
	private final String password;
	private final long cid;
	private final ScheduledThreadPoolExecutor worker;

	// All state below is guarded by this.
	private boolean poweredOn = true;
	private boolean reachable = true;
	private long rejoinDelayMillis = 2000;
	private final List<AccessPoint> accessPoints = new ArrayList<AccessPoint>();
	private String currentSsid;

	/** Wall clock: local time as epoch millis of a UTC LocalDateTime, counted on from clockNanos. */
	private long clockBase;
	private long clockNanos;
	private boolean timeSet = false;

	private int tzRow = -1;
	private int tzOffsetMinutes = 0;
	private int tzDst = 0;
	private byte[] tzStartRule = new byte[8];
	private byte[] tzEndRule = new byte[8];
	private String tzName = "";

	private boolean sdCard = true;
	private boolean tfCardSupported = true;
	private int recordSeconds = 60;
	private long recordStart = -1;
	private ScheduledFuture<?> recordStop;
	private final List<long[]> recordings = new ArrayList<long[]>();
	private long playbackFrom = -1;
	/** End of the window of the last timeline sent: a seek there means back to live. */
	private long lastTimelineEnd = -1;
	private long playbackNanos;
	private long playbackUntil;

	private byte[] ftpRecord;
	private String ftpUser, ftpPassword, ftpDirectory, ftpServer;
	private int ftpPort;

	private int pan = 0;
	private int[] receiverReport;
	private int sessionMode = 2;
	private int natType = 0;
	private int frameRate = 5;

	private final List<Camera> sessions = new ArrayList<Camera>();
	private final Map<Camera, Set<Integer>> channelsUp = new IdentityHashMap<Camera, Set<Integer>>();
	private final Map<Integer, List<Camera>> viewers = new HashMap<Integer, List<Camera>>();
	private final Map<Camera, Set<Integer>> listening = new IdentityHashMap<Camera, Set<Integer>>();
	private final Map<Camera, Set<Integer>> speaking = new IdentityHashMap<Camera, Set<Integer>>();
	private int lastShowChannel = 0;

	private static class AccessPoint {
		final String ssid;
		final String password;
		final int signal;
		final int enctype;

		AccessPoint(String ssid, String password, int signal, int enctype) {
			this.ssid = ssid;
			this.password = password != null ? password : "";
			this.signal = signal;
			this.enctype = enctype;
		}
	}

	private CameraDevice(String uid, String password, long cid) {
		this.uid = uid;
		this.password = password != null ? password : "";
		this.cid = cid;
		worker = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "CameraDevice-" + CameraDevice.this.uid);
				t.setDaemon(true);
				return t;
			}
		});
		worker.setKeepAliveTime(2, TimeUnit.SECONDS);
		worker.allowCoreThreadTimeOut(true);
		worker.setRemoveOnCancelPolicy(true);
		// A fresh device: its clock starts at the firmware's default date (2014 = never set), it
		// sees three networks and is on the first.
		clockBase = LocalDateTime.of(2014, 1, 1, 0, 0, 0).toInstant(ZoneOffset.UTC).toEpochMilli();
		clockNanos = System.nanoTime();
		accessPoints.add(new AccessPoint("HomeNet", "homenet123", 88, AVIOCTRLDEFs.AVIOTC_WIFIAPENC_WPA2_PSK_AES));
		accessPoints.add(new AccessPoint("Office-5G", "office2024", 64, 6));
		accessPoints.add(new AccessPoint("Guest", "", 35, AVIOCTRLDEFs.AVIOTC_WIFIAPENC_NONE));
		currentSsid = "HomeNet";
	}

	// ================================================================ registry

	private static String key(String uid) {
		return uid.trim().toUpperCase(Locale.US);
	}

	/** Switches the device with this UID on (or returns the one already on, unchanged). */
	public static CameraDevice switchOn(String uid, String password) {
		synchronized (sDevices) {
			String k = key(uid);
			CameraDevice d = sDevices.get(k);
			if (d != null) {
				return d;
			}
			Long cid = sCids.get(k);
			if (cid == null) {
				cid = sNextCid++;
				sCids.put(k, cid);
			}
			d = new CameraDevice(uid.trim(), password, cid);
			sDevices.put(k, d);
			return d;
		}
	}

	/** Switches the device off: its sessions are dropped (DISCONNECTED) and it stops answering. */
	public static void switchOff(String uid) {
		CameraDevice d;
		synchronized (sDevices) {
			d = sDevices.remove(key(uid));
		}
		if (d != null) {
			d.powerOff();
		}
	}

	/** The switched-on device with this UID (case ignored), or null. */
	public static CameraDevice find(String uid) {
		if (uid == null) {
			return null;
		}
		synchronized (sDevices) {
			return sDevices.get(key(uid));
		}
	}

	public static CameraDevice findByCid(long cid) {
		synchronized (sDevices) {
			for (CameraDevice d : sDevices.values()) {
				if (d.cid == cid) {
					return d;
				}
			}
			return null;
		}
	}

	/** The switched-on devices, in switch-on order. */
	public static List<CameraDevice> all() {
		synchronized (sDevices) {
			return new ArrayList<CameraDevice>(sDevices.values());
		}
	}

	/** Whether a device with this UID was ever switched on (so it exists, even if off now). */
	static boolean isKnown(String uid) {
		synchronized (sDevices) {
			return sCids.containsKey(key(uid));
		}
	}

	public static void addShowListener(ShowListener l) {
		if (l != null && !sShowListeners.contains(l)) {
			sShowListeners.add(l);
		}
	}

	public static void removeShowListener(ShowListener l) {
		sShowListeners.remove(l);
	}

	static void fireShowStarted(CameraDevice d, int channel) {
		for (ShowListener l : sShowListeners) {
			l.onShowStarted(d, channel);
		}
	}

	static void fireShowStopped(CameraDevice d, int channel) {
		for (ShowListener l : sShowListeners) {
			l.onShowStopped(d, channel);
		}
	}

	// ================================================================ identity and settings

	public String getUid() {
		return uid;
	}

	/** A positive number unique per UID, kept when the device is switched off and on again. */
	public long getCid() {
		return cid;
	}

	public int getFrameWidth() {
		return FRAME_WIDTH;
	}

	public int getFrameHeight() {
		return FRAME_HEIGHT;
	}

	/** Frames per second of its video (default 5). */
	public synchronized int getFrameRate() {
		return frameRate;
	}

	/** Connection mode its sessions report: 0 P2P, 1 relay, 2 LAN (default). */
	public synchronized int getSessionMode() {
		return sessionMode;
	}

	public synchronized int getNatType() {
		return natType;
	}

	/** Clients with at least one channel up; the "online number" of the stream figures. */
	public synchronized int getViewerCount() {
		int n = 0;
		for (Set<Integer> s : channelsUp.values()) {
			if (!s.isEmpty()) {
				n++;
			}
		}
		return n;
	}

	public synchronized boolean isShowing() {
		for (List<Camera> l : viewers.values()) {
			if (!l.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	public synchronized boolean isShowing(int channel) {
		List<Camera> l = viewers.get(channel);
		return l != null && !l.isEmpty();
	}

	/** Some client listens to its microphone. */
	public synchronized boolean isListening() {
		return anyOn(listening);
	}

	/** Some client speaks through its speaker. */
	public synchronized boolean isSpeaking() {
		return anyOn(speaking);
	}

	private static boolean anyOn(Map<Camera, Set<Integer>> map) {
		for (Set<Integer> s : map.values()) {
			if (!s.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- Wi-Fi

	/** The SSID it is on, or null. */
	public synchronized String getCurrentSsid() {
		return currentSsid;
	}

	/** How long it is away after accepting a Wi-Fi change (default 2000 ms). */
	public synchronized void setRejoinDelayMillis(long millis) {
		rejoinDelayMillis = Math.max(0, millis);
	}

	/** Takes it off Wi-Fi, as a camera on a cable: its scan finds no network. */
	public synchronized void clearAccessPoints() {
		accessPoints.clear();
		currentSsid = null;
	}

	private AccessPoint findAp(String ssid) {
		for (AccessPoint ap : accessPoints) {
			if (ap.ssid.equals(ssid)) {
				return ap;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- clock and time zone

	/** False until a client sets the clock (it then reports year 2014). */
	public synchronized boolean isTimeSet() {
		return timeSet;
	}

	/** Its wall clock as "yyyy-MM-dd HH:mm:ss". */
	public synchronized String getTime() {
		return toLocal(now()).format(TIME_FORMAT);
	}

	/** Sets its wall clock from "yyyy-MM-dd HH:mm:ss" (as request 1925 does); false when malformed. */
	public synchronized boolean setTime(String time) {
		try {
			LocalDateTime t = LocalDateTime.parse(time.trim(), TIME_FORMAT);
			clockBase = t.toInstant(ZoneOffset.UTC).toEpochMilli();
			clockNanos = System.nanoTime();
			timeSet = true;
			return true;
		} catch (DateTimeParseException e) {
			return false;
		}
	}

	/** The zone row (index in the app's table) it was given, -1 when none. */
	public synchronized int getTimeZoneRow() {
		return tzRow;
	}

	/** Minutes east of GMT of its zone. */
	public synchronized int getTimeZoneOffsetMinutes() {
		return tzOffsetMinutes;
	}

	public synchronized void setTimeZone(int row, int offsetMinutes) {
		tzRow = row;
		tzOffsetMinutes = offsetMinutes;
	}

	private long now() {
		return clockBase + (System.nanoTime() - clockNanos) / 1000000L;
	}

	private static LocalDateTime toLocal(long millis) {
		return LocalDateTime.ofEpochSecond(Math.floorDiv(millis, 1000L), 0, ZoneOffset.UTC);
	}

	private static long toMillis(LocalDateTime t) {
		return t.toInstant(ZoneOffset.UTC).toEpochMilli();
	}

	// ---------------------------------------------------------------- SD card, recording, playback

	/** Inserts or pulls the SD card; pulling it ends a recording, and its recordings are gone from the timeline. */
	public synchronized void setSdCard(boolean present) {
		if (!present) {
			finishRecording();
			playbackFrom = -1;
		}
		sdCard = present;
	}

	public synchronized boolean isRecording() {
		return recordStart >= 0;
	}

	/** Puts a recording of its clock's from..to ("yyyy-MM-dd HH:mm:ss") on the SD card. */
	public synchronized void addRecording(String from, String to) {
		long a = toMillis(LocalDateTime.parse(from, TIME_FORMAT));
		long b = toMillis(LocalDateTime.parse(to, TIME_FORMAT));
		if (b > a) {
			recordings.add(new long[] { a, b });
		}
	}

	private void finishRecording() {
		if (recordStart >= 0) {
			long end = now();
			if (end > recordStart) {
				recordings.add(new long[] { recordStart, end });
			}
			recordStart = -1;
		}
		if (recordStop != null) {
			recordStop.cancel(false);
			recordStop = null;
		}
	}

	/** Playback position of its video ("yyyy-MM-dd HH:mm:ss"), or null while it shows live video. */
	public synchronized String getPlaybackTime() {
		long t = playbackPosition();
		return t >= 0 ? toLocal(t).format(TIME_FORMAT) : null;
	}

	private long playbackPosition() {
		if (playbackFrom < 0) {
			return -1;
		}
		long t = playbackFrom + (System.nanoTime() - playbackNanos) / 1000000L;
		if (t >= playbackUntil) {
			playbackFrom = -1;
			return -1;
		}
		return t;
	}

	// ---------------------------------------------------------------- FTP, PTZ, stats

	/** The 212-byte FTP record last stored by request 2311, or null. */
	public synchronized byte[] getFtpRecord() {
		return ftpRecord != null ? ftpRecord.clone() : null;
	}

	public synchronized String getFtpUser() {
		return ftpUser;
	}

	public synchronized String getFtpPassword() {
		return ftpPassword;
	}

	public synchronized String getFtpDirectory() {
		return ftpDirectory;
	}

	public synchronized String getFtpServer() {
		return ftpServer;
	}

	public synchronized int getFtpPort() {
		return ftpPort;
	}

	/** Pan position in degrees, -170 (left) to 170 (right). */
	public synchronized int getPan() {
		return pan;
	}

	public synchronized void setPan(int degrees) {
		pan = Math.max(-PAN_LIMIT, Math.min(PAN_LIMIT, degrees));
	}

	// ================================================================ frames

	/** The current frame of the last channel shown (0 before any show). */
	public Bitmap drawFrame() {
		int channel;
		synchronized (this) {
			channel = lastShowChannel;
		}
		return drawFrame(channel);
	}

	/** The current frame of channel, drawn from its state. */
	public Bitmap drawFrame(int channel) {
		return Bitmap.createBitmap(drawFramePixels(channel), FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
	}

	/**
	 * The current frame of channel as ARGB pixels, row by row (FRAME_WIDTH x FRAME_HEIGHT): a
	 * scene that slides with the pan position, a position bar, the clock (or the playback time),
	 * the channel, the pan angle and the recording mark.
	 */
	public int[] drawFramePixels(int channel) {
		long time;
		int p;
		boolean rec, play;
		synchronized (this) {
			long pb = playbackPosition();
			play = pb >= 0;
			time = play ? pb : now();
			p = pan;
			rec = recordStart >= 0;
		}
		return FramePainter.paint(FRAME_WIDTH, FRAME_HEIGHT, toLocal(time).format(TIME_FORMAT), channel, p, PAN_LIMIT, rec, play);
	}

	/** A size estimate of the frame once coded: four bytes per run of equal pixels. */
	static int encodedSize(int[] pixels, int width) {
		int runs = 0;
		for (int i = 0; i < pixels.length; i++) {
			if (i % width == 0 || pixels[i] != pixels[i - 1]) {
				runs++;
			}
		}
		return runs * 4;
	}

	// ================================================================ package: sessions

	/** Opens a session for camera; false when the device cannot be reached. */
	synchronized boolean attach(Camera camera) {
		if (!poweredOn || !reachable) {
			return false;
		}
		if (!sessions.contains(camera)) {
			sessions.add(camera);
		}
		return true;
	}

	synchronized void detach(Camera camera) {
		sessions.remove(camera);
		channelsUp.remove(camera);
		listening.remove(camera);
		speaking.remove(camera);
		for (List<Camera> l : viewers.values()) {
			l.remove(camera);
		}
	}

	synchronized boolean checkPassword(String pwd) {
		return password.equals(pwd);
	}

	synchronized void channelStarted(Camera camera, int channel) {
		set(channelsUp, camera).add(channel);
	}

	synchronized void channelStopped(Camera camera, int channel) {
		set(channelsUp, camera).remove(channel);
	}

	/** Adds a viewer of channel's show; true when the show starts with it. Pushes the timeline to it shortly after. */
	boolean addViewer(final Camera camera, final int channel) {
		boolean first;
		synchronized (this) {
			List<Camera> l = viewers.get(channel);
			if (l == null) {
				l = new ArrayList<Camera>();
				viewers.put(channel, l);
			}
			first = l.isEmpty();
			if (!l.contains(camera)) {
				l.add(camera);
			}
			lastShowChannel = channel;
		}
		schedule(new Runnable() {
			public void run() {
				byte[] timeline;
				synchronized (CameraDevice.this) {
					List<Camera> l = viewers.get(channel);
					if (l == null || !l.contains(camera)) {
						return;
					}
					timeline = timeline();
				}
				camera.deliverIOCtrl(CameraDevice.this, channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMELINE_INFO_RESP, timeline);
			}
		}, TIMELINE_PUSH_DELAY_MS);
		return first;
	}

	/** Removes a viewer; true when the show stops with it. */
	synchronized boolean removeViewer(Camera camera, int channel) {
		List<Camera> l = viewers.get(channel);
		return l != null && l.remove(camera) && l.isEmpty();
	}

	synchronized void setListening(Camera camera, int channel, boolean on) {
		if (on) {
			set(listening, camera).add(channel);
		} else {
			set(listening, camera).remove(channel);
		}
	}

	synchronized void setSpeaking(Camera camera, int channel, boolean on) {
		if (on) {
			set(speaking, camera).add(channel);
		} else {
			set(speaking, camera).remove(channel);
		}
	}

	private static Set<Integer> set(Map<Camera, Set<Integer>> map, Camera camera) {
		Set<Integer> s = map.get(camera);
		if (s == null) {
			s = new HashSet<Integer>();
			map.put(camera, s);
		}
		return s;
	}

	/** Drops every session: clients get DISCONNECTED, shows end. */
	private void dropSessions() {
		List<Camera> dropped;
		List<Integer> stoppedShows = new ArrayList<Integer>();
		synchronized (this) {
			dropped = new ArrayList<Camera>(sessions);
			for (Map.Entry<Integer, List<Camera>> e : viewers.entrySet()) {
				if (!e.getValue().isEmpty()) {
					stoppedShows.add(e.getKey());
				}
				e.getValue().clear();
			}
			sessions.clear();
			channelsUp.clear();
			listening.clear();
			speaking.clear();
		}
		for (Camera c : dropped) {
			c.onSessionDropped(this);
		}
		for (Integer channel : stoppedShows) {
			fireShowStopped(this, channel);
		}
	}

	private void powerOff() {
		synchronized (this) {
			poweredOn = false;
			finishRecording();
		}
		dropSessions();
		worker.shutdownNow();
	}

	private void schedule(Runnable r, long delayMs) {
		try {
			worker.schedule(r, delayMs, TimeUnit.MILLISECONDS);
		} catch (RejectedExecutionException e) {
			// switched off: it no longer does anything
		}
	}

	// ================================================================ IO control

	/** A request from camera; it is worked on the device's thread and answered from there. */
	void receiveIOCtrl(final Camera camera, final int channel, final int type, final byte[] data) {
		schedule(new Runnable() {
			public void run() {
				handle(camera, channel, type, data);
			}
		}, REPLY_DELAY_MS);
	}

	private void reply(Camera camera, int channel, int type, byte[] data) {
		camera.deliverIOCtrl(this, channel, type, data);
	}

	private void handle(Camera camera, int channel, int type, byte[] data) {
		switch (type) {
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ:
			reply(camera, channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP, wifiList());
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ:
			setWifi(camera, channel, data);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_BIND_REQ:
			reply(camera, channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_BIND_RESP, Packet.intToByteArray_Little(setTimeZone(data)));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SYS_PARAMS_REQ:
			reply(camera, channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SYS_PARAMS_RESP, sysParams());
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIME_REQ:
			reply(camera, channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIME_RESP, timeReply());
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIME_REQ:
			reply(camera, channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIME_RESP, Packet.intToByteArray_Little(setTime(cString(data, 0, data.length)) ? 0 : -1));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEO_CAPTURE_REQ:
			reply(camera, channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEO_CAPTURE_RESP, Packet.intToByteArray_Little(startRecording()));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_FTP_INFO_REQ:
			reply(camera, channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_FTP_INFO_RESP, Packet.intToByteArray_Little(setFtp(data)));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND:
			ptz(data);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMELINE_INFO_REQ:
			byte[] timeline;
			synchronized (this) {
				timeline = timeline();
			}
			reply(camera, channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMELINE_INFO_RESP, timeline);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMELINE_POINT_REQ:
			reply(camera, channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMELINE_POINT_RESP, Packet.intToByteArray_Little(seek(data)));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECEIVER_REPORT_REQ:
			receiverReport(data);
			break;
		default:
			// a request this device does not know goes unanswered
			break;
		}
	}

	/** 833: int count, then per AP ssid[32], mode, enctype, signal, status (1 = current). */
	private synchronized byte[] wifiList() {
		int size = AVIOCTRLDEFs.SWifiAp.getTotalSize();
		byte[] out = new byte[4 + accessPoints.size() * size];
		System.arraycopy(Packet.intToByteArray_Little(accessPoints.size()), 0, out, 0, 4);
		int pos = 4;
		for (AccessPoint ap : accessPoints) {
			byte[] ssid = ap.ssid.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(ssid, 0, out, pos, Math.min(32, ssid.length));
			out[pos + 32] = AVIOCTRLDEFs.AVIOTC_WIFIAPMODE_MANAGED;
			out[pos + 33] = (byte) ap.enctype;
			out[pos + 34] = (byte) ap.signal;
			out[pos + 35] = (byte) (ap.ssid.equals(currentSsid) ? 1 : 0);
			pos += size;
		}
		return out;
	}

	/**
	 * 834 -> 835. Checks the request against the AP it names: 0 accepted, -1 malformed or unknown
	 * security type, -2 SSID empty, -3 password length, -4 password characters, -5 no such SSID.
	 * On 0 it drops its sessions and is away while it joins; with the right password it comes
	 * back on the new AP, with a wrong one on its old AP.
	 */
	private void setWifi(Camera camera, int channel, byte[] data) {
		final String ssid;
		final String pwd;
		int result;
		synchronized (this) {
			if (data.length < AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.SSID_SIZE + AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.PASSWORD_SIZE + 2) {
				ssid = null;
				pwd = null;
				result = -1;
			} else {
				ssid = cString(data, 0, AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.SSID_SIZE);
				pwd = cString(data, AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.SSID_SIZE, AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.PASSWORD_SIZE);
				int enctype = data[AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.SSID_SIZE + AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.PASSWORD_SIZE + 1];
				AccessPoint ap = findAp(ssid);
				if (enctype < 1 || enctype > 10) {
					result = -1;
				} else if (ssid.length() == 0) {
					result = -2;
				} else if (ap == null) {
					result = -5;
				} else {
					result = checkWifiPassword(ap, pwd);
				}
			}
		}
		reply(camera, channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP, Packet.intToByteArray_Little(result));
		if (result == 0) {
			schedule(new Runnable() {
				public void run() {
					long delay;
					synchronized (CameraDevice.this) {
						reachable = false;
						delay = rejoinDelayMillis;
					}
					dropSessions();
					schedule(new Runnable() {
						public void run() {
							synchronized (CameraDevice.this) {
								AccessPoint ap = findAp(ssid);
								if (ap != null && (ap.enctype == AVIOCTRLDEFs.AVIOTC_WIFIAPENC_NONE || ap.password.equals(pwd))) {
									currentSsid = ssid;
								}
								reachable = true;
							}
						}
					}, delay);
				}
			}, WIFI_DROP_DELAY_MS);
		}
	}

	/** Length and characters of a password for the AP's security: WEP 5/13 characters or 10/26 hex digits, WPA 8-63 printable characters. */
	private static int checkWifiPassword(AccessPoint ap, String pwd) {
		if (ap.enctype == AVIOCTRLDEFs.AVIOTC_WIFIAPENC_NONE) {
			return 0;
		}
		int n = pwd.length();
		if (ap.enctype == AVIOCTRLDEFs.AVIOTC_WIFIAPENC_WEP) {
			if (n == 10 || n == 26) {
				return pwd.matches("[0-9A-Fa-f]+") ? 0 : -4;
			}
			if (n != 5 && n != 13) {
				return -3;
			}
		} else if (n < 8 || n > 63) {
			return -3;
		}
		for (int i = 0; i < n; i++) {
			char c = pwd.charAt(i);
			if (c < 0x20 || c > 0x7E) {
				return -4;
			}
		}
		return 0;
	}

	/** 2329: stores offset, row, DST flag and rules; 0, or -1 when short or out of range. */
	private synchronized int setTimeZone(byte[] data) {
		if (data.length < 32) {
			return -1;
		}
		int offset = Packet.byteArrayToInt_Little(data, 4);
		int row = Packet.byteArrayToInt_Little(data, 8);
		if (offset < -12 * 60 || offset > 14 * 60 || row < 0 || row >= 0x01000000) {
			return -1;
		}
		tzOffsetMinutes = offset;
		tzRow = row;
		tzDst = Packet.byteArrayToInt_Little(data, 12);
		System.arraycopy(data, 16, tzStartRule, 0, 8);
		System.arraycopy(data, 24, tzEndRule, 0, 8);
		return 0;
	}

	/**
	 * 2114: supports time zone (1), offset minutes, zone id (0x01000000 | row, or 0 with no row),
	 * DST flag, start and end rules, then 64 bytes of zone name text while no row is set.
	 */
	private synchronized byte[] sysParams() {
		byte[] out = new byte[96];
		System.arraycopy(Packet.intToByteArray_Little(1), 0, out, 0, 4);
		System.arraycopy(Packet.intToByteArray_Little(tzOffsetMinutes), 0, out, 4, 4);
		System.arraycopy(Packet.intToByteArray_Little(tzRow >= 0 ? 0x01000000 | tzRow : 0), 0, out, 8, 4);
		System.arraycopy(Packet.intToByteArray_Little(tzDst), 0, out, 12, 4);
		System.arraycopy(tzStartRule, 0, out, 16, 8);
		System.arraycopy(tzEndRule, 0, out, 24, 8);
		if (tzRow < 0) {
			byte[] name = tzName.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(name, 0, out, 32, Math.min(64, name.length));
		}
		return out;
	}

	/** 2136: year, month, day, hour, minute, second of its wall clock. */
	private synchronized byte[] timeReply() {
		LocalDateTime t = toLocal(now());
		int[] fields = { t.getYear(), t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond() };
		byte[] out = new byte[24];
		for (int i = 0; i < fields.length; i++) {
			System.arraycopy(Packet.intToByteArray_Little(fields[i]), 0, out, i * 4, 4);
		}
		return out;
	}

	/** 2087 -> 2088: -3 no TF-card support, -1 no SD card, -2 already recording, 0 started. */
	private synchronized int startRecording() {
		if (!tfCardSupported) {
			return -3;
		}
		if (!sdCard) {
			return -1;
		}
		if (recordStart >= 0) {
			return -2;
		}
		recordStart = now();
		try {
			recordStop = worker.schedule(new Runnable() {
				public void run() {
					synchronized (CameraDevice.this) {
						recordStop = null;
						finishRecording();
					}
				}
			}, recordSeconds, TimeUnit.SECONDS);
		} catch (RejectedExecutionException e) {
			recordStop = null;
		}
		return 0;
	}

	/** 2311: user[64] password[64] directory[64] server[16] port (int); 0 stored, -1 invalid. */
	private synchronized int setFtp(byte[] data) {
		if (data.length < 212) {
			return -1;
		}
		String user = cString(data, 0, 64);
		String pwd = cString(data, 64, 64);
		String dir = cString(data, 128, 64);
		String server = cString(data, 192, 16);
		int port = Packet.byteArrayToInt_Little(data, 208);
		if (user.length() == 0 || server.length() == 0 || port < 1 || port > 65535) {
			return -1;
		}
		ftpRecord = new byte[212];
		System.arraycopy(data, 0, ftpRecord, 0, 212);
		ftpUser = user;
		ftpPassword = pwd;
		ftpDirectory = dir;
		ftpServer = server;
		ftpPort = port;
		return 0;
	}

	/** 2195: [0] control (left/right), [1] step in degrees. */
	private synchronized void ptz(byte[] data) {
		if (data.length < 2) {
			return;
		}
		int step = data[1] & 0xFF;
		if (data[0] == AVIOCTRLDEFs.SMsgAVIoctrlPTZ.AVIOCTRL_PTZ_LEFT) {
			setPan(pan - step);
		} else if (data[0] == AVIOCTRLDEFs.SMsgAVIoctrlPTZ.AVIOCTRL_PTZ_RIGHT) {
			setPan(pan + step);
		}
	}

	/**
	 * 2198: 8-byte time blocks in (start, end) pairs. Pair 0 is the window, 00:00:00 two days
	 * before today to now; then each recording on the SD card within it. A block is minute, hour,
	 * second, day, month, year (short), 0.
	 */
	private byte[] timeline() {
		long now = now();
		long windowStart = toMillis(toLocal(now).toLocalDate().minusDays(2).atStartOfDay());
		List<long[]> pairs = new ArrayList<long[]>();
		pairs.add(new long[] { windowStart, now });
		if (sdCard) {
			List<long[]> all = new ArrayList<long[]>(recordings);
			if (recordStart >= 0) {
				all.add(new long[] { recordStart, now });
			}
			for (long[] r : all) {
				long a = Math.max(r[0], windowStart);
				long b = Math.min(r[1], now);
				if (b > a) {
					pairs.add(new long[] { a, b });
				}
			}
		}
		lastTimelineEnd = now;
		byte[] out = new byte[pairs.size() * 16];
		int pos = 0;
		for (long[] p : pairs) {
			timeBlock(p[0], out, pos);
			timeBlock(p[1], out, pos + 8);
			pos += 16;
		}
		return out;
	}

	private static void timeBlock(long millis, byte[] out, int pos) {
		LocalDateTime t = toLocal(millis);
		out[pos] = (byte) t.getMinute();
		out[pos + 1] = (byte) t.getHour();
		out[pos + 2] = (byte) t.getSecond();
		out[pos + 3] = (byte) t.getDayOfMonth();
		out[pos + 4] = (byte) t.getMonthValue();
		System.arraycopy(Packet.shortToByteArray_Little((short) t.getYear()), 0, out, pos + 5, 2);
		out[pos + 7] = 0;
	}

	/**
	 * 2199: plays from the time in the first 8 bytes (a timeline block). 0 when it plays from a
	 * recording that holds that time, or goes live for a time at or after now or the end of the
	 * last timeline sent (within 2 s, as the wheel rounds); -1 (nothing changes) otherwise.
	 */
	private synchronized int seek(byte[] data) {
		if (data.length < 8) {
			return -1;
		}
		long t;
		try {
			t = toMillis(LocalDateTime.of(Packet.byteArrayToShort_Little(data, 5), data[4], data[3], data[1], data[0], data[2]));
		} catch (RuntimeException e) {
			return -1;
		}
		if (sdCard) {
			List<long[]> all = new ArrayList<long[]>(recordings);
			if (recordStart >= 0) {
				all.add(new long[] { recordStart, now() });
			}
			for (long[] r : all) {
				// blocks count whole seconds: a recording is found from the second it began in
				if (t >= r[0] - Math.floorMod(r[0], 1000L) && t < r[1]) {
					playbackFrom = Math.max(t, r[0]);
					playbackNanos = System.nanoTime();
					playbackUntil = r[1];
					return 0;
				}
			}
		}
		if (t >= now() - 2000 || (lastTimelineEnd >= 0 && t >= lastTimelineEnd - 2000)) {
			playbackFrom = -1;
			return 0;
		}
		return -1;
	}

	/** 1937: six ints, kept for whoever reads the receiver report. */
	private synchronized void receiverReport(byte[] data) {
		if (data.length < 24) {
			return;
		}
		int[] report = new int[6];
		for (int i = 0; i < 6; i++) {
			report[i] = Packet.byteArrayToInt_Little(data, i * 4);
		}
		receiverReport = report;
	}

	/** Text up to the first zero byte within data[pos, pos + len), as UTF-8. */
	private static String cString(byte[] data, int pos, int len) {
		int end = pos;
		int limit = Math.min(data.length, pos + len);
		while (end < limit && data[end] != 0) {
			end++;
		}
		return new String(data, pos, end - pos, StandardCharsets.UTF_8);
	}

	// ================================================================ drawing

	/** Draws frames into ARGB pixel arrays (so it works whatever the graphics backend). */
	static class FramePainter {
		private static final Map<Character, String[]> GLYPHS = new HashMap<Character, String[]>();

		private static void glyph(char c, String... rows) {
			GLYPHS.put(c, rows);
		}

		static {
			glyph('0', ".###.", "#...#", "#..##", "#.#.#", "##..#", "#...#", ".###.");
			glyph('1', "..#..", ".##..", "..#..", "..#..", "..#..", "..#..", ".###.");
			glyph('2', ".###.", "#...#", "....#", "...#.", "..#..", ".#...", "#####");
			glyph('3', "#####", "...#.", "..#..", "...#.", "....#", "#...#", ".###.");
			glyph('4', "...#.", "..##.", ".#.#.", "#..#.", "#####", "...#.", "...#.");
			glyph('5', "#####", "#....", "####.", "....#", "....#", "#...#", ".###.");
			glyph('6', "..##.", ".#...", "#....", "####.", "#...#", "#...#", ".###.");
			glyph('7', "#####", "....#", "...#.", "..#..", ".#...", ".#...", ".#...");
			glyph('8', ".###.", "#...#", "#...#", ".###.", "#...#", "#...#", ".###.");
			glyph('9', ".###.", "#...#", "#...#", ".####", "....#", "...#.", ".##..");
			glyph('-', ".....", ".....", ".....", "#####", ".....", ".....", ".....");
			glyph('+', ".....", "..#..", "..#..", "#####", "..#..", "..#..", ".....");
			glyph(':', ".....", ".##..", ".##..", ".....", ".##..", ".##..", ".....");
			glyph('A', ".###.", "#...#", "#...#", "#####", "#...#", "#...#", "#...#");
			glyph('C', ".###.", "#...#", "#....", "#....", "#....", "#...#", ".###.");
			glyph('E', "#####", "#....", "#....", "####.", "#....", "#....", "#####");
			glyph('H', "#...#", "#...#", "#...#", "#####", "#...#", "#...#", "#...#");
			glyph('I', ".###.", "..#..", "..#..", "..#..", "..#..", "..#..", ".###.");
			glyph('L', "#....", "#....", "#....", "#....", "#....", "#....", "#####");
			glyph('N', "#...#", "##..#", "#.#.#", "#..##", "#...#", "#...#", "#...#");
			glyph('P', "####.", "#...#", "#...#", "####.", "#....", "#....", "#....");
			glyph('R', "####.", "#...#", "#...#", "####.", "#.#..", "#..#.", "#...#");
			glyph('V', "#...#", "#...#", "#...#", "#...#", "#...#", ".#.#.", "..#..");
			glyph('Y', "#...#", "#...#", ".#.#.", "..#..", "..#..", "..#..", "..#..");
		}

		static int[] paint(int w, int h, String time, int channel, int pan, int panLimit, boolean recording, boolean playback) {
			int[] px = new int[w * h];
			int horizon = h * 3 / 5;
			// The scene is a panorama 4 px per degree wide; the view slides over it with the pan.
			int shift = (pan + panLimit) * 4;
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int wx = x + shift;
					int color;
					if (y < horizon) {
						int b = 150 + 100 * y / horizon;
						color = rgb(70, 120 + y / 3, Math.min(255, b));
					} else {
						color = ((wx / 16 + y / 16) & 1) == 0 ? rgb(60, 130, 60) : rgb(50, 110, 50);
					}
					// posts every 80 px of the panorama, colour by their place in it
					int post = wx / 80;
					if (wx % 80 < 10 && y > horizon - 40 && y < horizon + 20) {
						color = rgb((post * 53) & 0xFF, (post * 97 + 80) & 0xFF, (post * 151 + 40) & 0xFF);
					}
					px[y * w + x] = color;
				}
			}
			// position bar at the bottom: where the head points within its range
			int barY = h - 8;
			for (int y = barY; y < h - 2; y++) {
				for (int x = 4; x < w - 4; x++) {
					px[y * w + x] = rgb(30, 30, 30);
				}
			}
			int mark = 4 + (pan + panLimit) * (w - 12) / (2 * panLimit);
			for (int y = barY - 2; y < h; y++) {
				for (int x = mark; x < mark + 4 && x < w; x++) {
					px[y * w + x] = rgb(255, 210, 0);
				}
			}
			int white = rgb(255, 255, 255);
			text(px, w, h, time, 6, 6, 2, white);
			text(px, w, h, "CH" + channel, 6, 26, 2, white);
			text(px, w, h, "PAN " + (pan >= 0 ? "+" : "") + pan, 6, 46, 2, white);
			text(px, w, h, playback ? "PLAY" : "LIVE", w - 58, 26, 2, playback ? rgb(255, 200, 0) : white);
			if (recording) {
				int red = rgb(230, 20, 20);
				for (int y = 8; y < 18; y++) {
					for (int x = w - 58; x < w - 48; x++) {
						px[y * w + x] = red;
					}
				}
				text(px, w, h, "REC", w - 44, 6, 2, red);
			}
			return px;
		}

		private static void text(int[] px, int w, int h, String s, int x0, int y0, int scale, int color) {
			int x = x0;
			for (int i = 0; i < s.length(); i++) {
				String[] rows = GLYPHS.get(s.charAt(i));
				if (rows != null) {
					for (int r = 0; r < rows.length; r++) {
						for (int c = 0; c < rows[r].length(); c++) {
							if (rows[r].charAt(c) == '#') {
								for (int dy = 0; dy < scale; dy++) {
									for (int dx = 0; dx < scale; dx++) {
										int px_ = x + c * scale + dx;
										int py = y0 + r * scale + dy;
										if (px_ >= 0 && px_ < w && py >= 0 && py < h) {
											px[py * w + px_] = color;
										}
									}
								}
							}
						}
					}
				}
				x += 6 * scale;
			}
		}

		private static int rgb(int r, int g, int b) {
			return 0xFF000000 | (r << 16) | (g << 8) | b;
		}
	}
}
