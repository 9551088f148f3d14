/*
 * Drives the live-view screen end to end. A camera saved in the camera_list preferences is
 * connected by FragmentMainActivity, its row opens LiveViewActivity_jhtcid, and a simulated
 * CameraDevice reports what the screen's controls did. Each test starts the local use-log server,
 * clears the static camera lists, mounts external storage with a DCIM folder and switches the
 * device on; tearDown destroys the screens and switches everything off. The static controllers and
 * the helpers startServer, close and openLiveView are shared with other test classes, so close
 * must run after any test that opened a screen. until, idleFor and toastAfter run the main looper
 * while they wait.
 */
package com.jh08.jht.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh08.view.TuneWheel;

import com.jh08.bean.DeviceInfo;
import com.jh08.bean.TimeZoneBean;
import com.tutk.IOTC.CameraDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import uselog.UseLogServer;

@RunWith(RobolectricTestRunner.class)
public class LiveViewActivityTest {
	/**
	 * UID and password of the simulated device; openLiveView saves the same pair so the list
	 * screen can connect to it.
	 */
	static final String UID = "LVT0000000000000A001", PWD = "lvpass88";
	/**
	 * Static so that close can end screens opened from another class's test; both are null when no
	 * screen is open.
	 */
	static ActivityController<FragmentMainActivity> main;
	static ActivityController<LiveViewActivity_jhtcid> live;
	UseLogServer server;
	CameraDevice dev;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		FragmentMainActivity.CameraList.clear();
		FragmentMainActivity.DeviceList.clear();
		// Mounted storage and a DCIM folder give snapshots a place to be written; the tests look
		// under DCIM/Snapshot/UID.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		dev = CameraDevice.switchOn(UID, PWD);
	}

	@After
	public void tearDown() {
		// Screens are closed first, so they are gone before the device and server they use stop.
		close();
		CameraDevice.switchOff(UID);
		if (server != null) server.stop();
	}

	/** The use-log server on the manifest's port (retried up to 30 s while another JVM holds it). */
	public static UseLogServer startServer() throws Exception {
		UseLogServer s = new UseLogServer();
		// i counts failed binds. The 151st failure is rethrown, after about 150 × 200 ms = 30 s of
		// waiting.
		for (int i = 0; ; i++) {
			try {
				s.start();
				return s;
			} catch (java.net.BindException e) {
				if (i >= 150) throw e;
				Thread.sleep(200);
			}
		}
	}

	public static void close() {
		// Only controllers whose activity is not already destroyed are torn down, so a test that
		// destroyed one itself does no harm.
		if (live != null && !live.get().isDestroyed()) live.pause().stop().destroy();
		if (main != null && !main.get().isDestroyed()) main.pause().stop().destroy();
		live = null;
		main = null;
	}

	/**
	 * Polls c every 20 ms and runs the main looper's due tasks before each check, so results
	 * posted there are seen. It fails with "timed out" once ms have passed, and checks the
	 * condition at least once even when ms is 0.
	 */
	public static void until(Callable<Boolean> c, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** A saved camera on the list, connected by the list screen; its row tapped. */
	public static LiveViewActivity_jhtcid openLiveView(String uid, String pwd) throws Exception {
		// Saved before the list screen is built so that the screen loads this entry; commit writes
		// synchronously.
		RuntimeEnvironment.getApplication().getSharedPreferences("camera_list", 0).edit()
				.putString(uid, "{\"uid\":\"" + uid + "\",\"name\":\"Cam\",\"password\":\"" + pwd + "\"}").commit();
		main = Robolectric.buildActivity(FragmentMainActivity.class).setup();
		// DeviceList was cleared in setUp, so index 0 is this camera. Online turns true once the
		// list screen has connected it.
		until(() -> FragmentMainActivity.DeviceList.get(0).Online, 10000);
		ListView list = main.get().findViewById(R.id.camListView);
		// The ListView has no child views until populateItems runs, and getChildAt(0) needs one.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The row starts the live view for a result, and that intent is replayed into a new
		// controller.
		Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		live = Robolectric.buildActivity(LiveViewActivity_jhtcid.class, intent).setup();
		View snap = live.get().findViewById(R.id.takephoto);
		until(() -> snap.isEnabled(), 10000); // a YUV frame has been rendered
		return live.get();
	}

	/** Lets ms pass on the wall clock (the buttons' repeat guards) and on the main looper. */
	static void idleFor(long ms) throws InterruptedException {
		// Both clocks are advanced because a guard may read either: sleeping alone runs no delayed
		// looper task, and idling the looper alone leaves the wall clock where it was.
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void touch(View v, int action, float x) {
		// A single-pointer event at (x, 5) with down time 0; the tests only vary x.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 5, 0));
	}


	String toastAfter(View button) throws Exception {
		// Cleared so a toast from an earlier press cannot be returned.
		ShadowToast.reset();
		idleFor(600); // past the button's 500 ms repeat guard
		button.performClick();
		// Any new toast ends the wait; the caller compares its text.
		until(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void videoEnablesControlsAndControlsDriveTheDevice() throws Exception {
		Activity a = openLiveView(UID, PWD);
		View listen = a.findViewById(R.id.talking), record = a.findViewById(R.id.record), snap = a.findViewById(R.id.takephoto);
		// Once video runs, listen and record are enabled and the device is already showing video
		// and listening.
		assertTrue(listen.isEnabled() && record.isEnabled() && dev.isShowing() && dev.isListening());
		assertEquals(View.GONE, a.findViewById(R.id.loading_main).getVisibility());

		// The 600 ms before each press clears the 500 ms repeat guard. The first press turns
		// listening off and the second turns it back on.
		idleFor(600);
		listen.performClick();
		until(() -> !dev.isListening(), 2000);
		idleFor(600);
		listen.performClick();
		until(() -> dev.isListening(), 2000);

		View talk = a.findViewById(R.id.listenning_press);
		// Holding the talk button makes the device speak and stop listening; releasing it brings
		// listening back.
		touch(talk, MotionEvent.ACTION_DOWN, 0);
		until(() -> dev.isSpeaking() && !dev.isListening(), 2000);
		touch(talk, MotionEvent.ACTION_UP, 0);
		idleFor(600);
		until(() -> !dev.isSpeaking() && dev.isListening(), 2000);

		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Snapshot/" + UID);
		idleFor(600);
		snap.performClick();
		// Listed right after the click, so the snapshot must be written before performClick
		// returns.
		File[] shots = dir.listFiles();
		assertEquals(1, shots.length);
		byte[] head = new byte[2];
		try (FileInputStream in = new FileInputStream(shots[0])) { in.read(head); }
		// 0xFF 0xD8 is the JPEG start-of-image marker.
		assertTrue(shots[0].getName().endsWith(".jpg") && head[0] == (byte) 0xFF && head[1] == (byte) 0xD8);

		// The first press starts recording. A second press while recording only shows a tip, and
		// with the SD card gone the tip says so.
		assertEquals(a.getString(R.string.tips_start_capture), toastAfter(record));
		assertTrue(dev.isRecording());
		assertEquals(a.getString(R.string.tips_capture_recording), toastAfter(record));
		dev.setSdCard(false);
		assertEquals(a.getString(R.string.tips_no_sdcard), toastAfter(record));

		a.findViewById(R.id.left).performClick();
		until(() -> dev.getPan() == -10, 2000);
	}

	/** Full screen: a tap on the video shows the bar, whose buttons work, until 5 s pass; ten title taps show the stats. */
	@Test
	public void fullScreenTapShowsControlsAndTitleTapsShowStats() throws Exception {
		LiveViewActivity_jhtcid a = openLiveView(UID, PWD);
		View bar = a.findViewById(R.id.functionRel);
		a.findViewById(R.id.fullScreen).performClick();
		// The button requests landscape; the qualifier and the configuration change then apply the
		// landscape layout as a rotation would.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		live.configurationChange();
		// A tap on the video shows the bar with its landscape snapshot and listen buttons.
		a.findViewById(R.id.glsurfaceviewlayout).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.speaking_scalan).getVisibility());
		idleFor(600);
		a.findViewById(R.id.takephoto0).performClick();
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "DCIM/Snapshot/" + UID).listFiles().length);
		idleFor(600);
		a.findViewById(R.id.listenning0).performClick();
		until(() -> !dev.isListening(), 2000);
		// The bar is still visible 4.9 s after the last button press and gone by 5.1 s. Counted
		// from the tap, the two 600 ms waits plus 4.9 s make 6.1 s, past the 5 s limit, so each
		// button press must restart the timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.GONE, bar.getVisibility());
		// Back in full screen requests portrait again.
		a.findViewById(R.id.back).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());

		View title = a.findViewById(R.id.live_title2), stats = a.findViewById(R.id.pnlCameraInfo);
		// Nine taps leave the stats hidden; the tenth shows them.
		for (int i = 0; i < 9; i++) title.performClick();
		assertEquals(View.GONE, stats.getVisibility());
		title.performClick();
		assertEquals(View.VISIBLE, stats.getVisibility());
		TextView bitRate = a.findViewById(R.id.txtBitRate);
		// The bit rate must show a positive whole number of Kbps, such as 512Kbps; 0Kbps does not
		// match.
		until(() -> bitRate.getText().toString().matches("[1-9]\\d*Kbps"), 3000);
	}

	@Test
	public void timeZoneComesFromDeviceAndUnsetClockIsSynced() throws Exception {
		dev.setTimeZone(356, 480);
		Activity a = openLiveView(UID, PWD);
		// The device's clock is set as a result of opening the live view.
		until(() -> dev.isTimeSet(), 3000);
		assertEquals("Asia/Shanghai", ((TextView) a.findViewById(R.id.timeZoneName)).getText().toString());
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(java.util.TimeZone.getTimeZone("GMT+08:00")); // the zone's phone time was sent
		// The time the device received, read as GMT+08:00, must be within a minute of now.
		assertTrue(Math.abs(f.parse(dev.getTime()).getTime() - System.currentTimeMillis()) < 60000);
	}

	@Test
	public void timelineSeekPlaysRecordingAndSetClockIsKept() throws Exception {
		// The clock is already set, so the screen must leave it alone.
		dev.setTime("2020-05-05 10:00:00");
		dev.addRecording("2020-05-04 08:00:00", "2020-05-04 09:00:00");
		Activity a = openLiveView(UID, PWD);
		TuneWheel wheel = a.findViewById(R.id.tuneWheel);
		until(() -> wheel.getValue() == 58f, 3000); // 2198: today 10:00 (wheel hours from 2020-05-03)
		// Dragging right by 58 − 32.5 = 25.5 hours moves the wheel back to hour 32.5. That is 24 +
		// 8.5 hours, or 08:30 on 2020-05-04, inside the 08:00 to 09:00 recording. At 60 dp an hour
		// the drag is 1530 dp, times density in pixels.
		float dx = (58f - 32.5f) * 60 * a.getResources().getDisplayMetrics().density; // 60 dp an hour
		touch(wheel, MotionEvent.ACTION_DOWN, 0);
		touch(wheel, MotionEvent.ACTION_MOVE, dx);
		touch(wheel, MotionEvent.ACTION_UP, dx); // released on 2020-05-04 08:30
		// 1.1 s passes on both clocks after the release before the playback time is polled.
		idleFor(1100);
		until(() -> dev.getPlaybackTime() != null, 2000);
		// On failure, the message shows the playback time that was actually set.
		assertTrue(dev.getPlaybackTime(), dev.getPlaybackTime().startsWith("2020-05-04 08:30"));
		// The device clock still reads 10:0x on 2020-05-05, so seeking did not reset it.
		assertTrue(dev.getTime().startsWith("2020-05-05 10:0"));
	}

	@Test
	public void shareSettingsAndBackReturnToList() throws Exception {
		LiveViewActivity_jhtcid a = openLiveView(UID, PWD);
		DeviceInfo info = FragmentMainActivity.DeviceList.get(0);
		// Share and settings each start an activity for a result with the UID. Settings also
		// receives the UUID from DeviceList and the saved name Cam.
		a.findViewById(R.id.cameraShare).performClick();
		Intent share = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CameraShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(UID, share.getStringExtra("dev_uid"));
		a.findViewById(R.id.setting).performClick();
		Intent set = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CameraMainSettingsActivity.class.getName(), set.getComponent().getClassName());
		assertEquals(UID, set.getStringExtra("dev_uid"));
		assertEquals(info.UUID, set.getStringExtra("dev_uuid"));
		assertEquals("Cam", set.getStringExtra("dev_nickname"));

		// The back key finishes the screen with RESULT_OK and the UID, and dev_snap names a file
		// that exists.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(UID, result.getStringExtra("dev_uid"));
		assertTrue(new File(result.getStringExtra("dev_snap")).isFile()); // the last frame, saved by quit
		// Leaving also stops video and listening on the device.
		assertFalse(dev.isShowing() || dev.isListening());
	}

	/** Settings (109) -> time-zone row -> the zone: the camera keeps it, the live view shows it. */
	void pickZone(LiveViewActivity_jhtcid a, String was, String zone, int minutes) throws Exception {
		a.findViewById(R.id.setting).performClick();
		IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(109, req.requestCode);
		// Built from the intent the live view started, so the settings screen gets the live view's
		// extras.
		ActivityController<CameraMainSettingsActivity> c = Robolectric.buildActivity(CameraMainSettingsActivity.class, req.intent).setup();
		CameraMainSettingsActivity s = c.get();
		// The zone shown in settings must match the previous pick.
		assertEquals(was, ((TextView) s.findViewById(R.id.txtTimeZone)).getText().toString());
		s.findViewById(R.id.cameraTimeZoneLin).performClick();
		ListView zones = s.findViewById(R.id.listView);
		int row = 0;
		while (!((TimeZoneBean) zones.getAdapter().getItem(row)).getName().equals(zone)) row++;
		zones.performItemClick(null, row, row);
		until(s::isFinishing, 3000);
		c.pause().stop().destroy();
		// The settings result is delivered to the live view by hand, together with the original
		// request intent.
		shadowOf(a).receiveResult(req.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		// The device keeps the chosen row and an offset in minutes: 60 for Berlin, -300 for New
		// York.
		assertEquals(row, dev.getTimeZoneRow());
		assertEquals(minutes, dev.getTimeZoneOffsetMinutes());
		assertEquals(zone, ((TextView) a.findViewById(R.id.timeZoneName)).getText().toString());
	}

	@Test
	public void timeZonePickedInSettingsReachesCameraAndLiveView() throws Exception {
		dev.setTimeZone(356, 480);
		LiveViewActivity_jhtcid a = openLiveView(UID, PWD);
		// Waits until the camera reports its zone, so settings start from Asia/Shanghai.
		until(() -> FragmentMainActivity.CameraList.get(0).getTimeZoneId() != 0, 3000);
		pickZone(a, "Asia/Shanghai", "Europe/Berlin", 60);
		// The second pick checks that settings now start from Berlin.
		pickZone(a, "Europe/Berlin", "America/New_York", -300);
	}

	/** The playback control -> TabMainActivity, its pictures. */
	ListView pictures(Activity a) throws Exception {
		// Waits past the repeat guard before pressing the playback control.
		idleFor(600);
		a.findViewById(R.id.checkVideo).performClick();
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		// TabMainActivity is built from the intent the control started.
		ListView lv = Robolectric.buildActivity(TabMainActivity.class, i).setup().get().findViewById(R.id.listView);
		shadowOf(lv).populateItems();
		return lv;
	}

	@Test
	public void playbackShowsSnapshotsNewestFirst() throws Exception {
		dev.setTimeZone(356, 480); // the offset the control hands on
		Activity a = openLiveView(UID, PWD);
		// A filled zone label means the zone has arrived before the control is pressed.
		until(() -> ((TextView) a.findViewById(R.id.timeZoneName)).length() > 0, 3000);
		assertEquals(0, pictures(a).getCount()); // no snapshots: ""
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Snapshot/" + UID);
		for (int i = 0; i < 2; i++) {
			idleFor(1100); // a name per second
			a.findViewById(R.id.takephoto).performClick();
		}
		File[] shots = dir.listFiles();
		// Sorted ascending by name, which is oldest first: shots[0] is the older, shots[1] the
		// newer.
		java.util.Arrays.sort(shots); // names are their times
		ListView lv = pictures(a);
		assertEquals(2, lv.getChildCount());
		for (int i = 0; i < 2; i++) {
			// Row 0 must show shots[1] and row 1 shots[0], newest first, compared pixel by pixel
			// with sameAs.
			BitmapDrawable d = (BitmapDrawable) ((ImageView) lv.getChildAt(i)).getDrawable();
			assertTrue(d.getBitmap().sameAs(BitmapFactory.decodeFile(shots[1 - i].getPath())));
		}
	}

	/** The camera has no time zone yet (its 2114 names none): the playback control still opens. */
	@Test
	public void playbackOpensWhileTimeZoneUnknown() throws Exception {
		Activity a = openLiveView(UID, PWD);
		// No zone was set on the device; the test waits for the camera's getIsSupportTimeZone to
		// read 1 before pressing.
		until(() -> FragmentMainActivity.CameraList.get(0).getIsSupportTimeZone() == 1, 3000);
		// The control opens anyway; no snapshots were taken, so the list is empty.
		assertEquals(0, pictures(a).getCount());
	}

	@Test
	public void speakingIsKeptByCheckerAndScreenOffRestoresControls() throws Exception {
		Activity a = openLiveView(UID, PWD);
		// talk through the dialog; the connection checker (every 5 s) starts speaking again once lost
		a.findViewById(R.id.listenning).performClick();
		until(() -> dev.isSpeaking(), 2000);
		// Stopping on the camera side makes speaking drop. 8 s covers one 5 s round of the checker
		// with some margin.
		FragmentMainActivity.CameraList.get(0).stopSpeaking(0);
		until(() -> dev.isSpeaking(), 8000);
		// The dialog's stop button ends speaking at once.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.stop).performClick();
		assertFalse(dev.isSpeaking());
		// hold-to-talk, then the screen goes off: the controls the screen-off path restores come back
		View setting = a.findViewById(R.id.setting), talk = a.findViewById(R.id.listenning_press);
		touch(talk, MotionEvent.ACTION_DOWN, 0);
		// While talk is held, the setting button is not clickable.
		assertFalse(setting.isClickable());
		// Screen off ends speaking and makes the setting and full-screen buttons clickable again.
		a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		until(() -> !dev.isSpeaking(), 2000);
		assertTrue(setting.isClickable() && a.findViewById(R.id.fullScreen).isClickable());
	}
}
