/*
 * Checks the main camera list, which is built from cameras saved in shared preferences. Each saved
 * entry gets a session to a simulated device, and the row text and state icon follow that
 * session's status. A tap starts the live view for a result, and the add button opens the add
 * screen. Four UIDs cover the statuses: a device that is on, one with a different password, one
 * that was switched off and one that never existed. Each test saves entries first, builds the main
 * activity, waits until no row is still connecting, then lays out the rows before reading them.
 */
package com.jh08.jht.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import com.jh08.bean.DeviceInfo;
import com.jh08.utils.Msg;
import com.tutk.IOTC.CameraDevice;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import uselog.UseLogServer;

/** Saved cameras listed with their session states; tap -> live view; add -> AddCameraActivity. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {
	/**
	 * ON and BAD are switched on; OFF is switched on and then off, so it is known but unreachable;
	 * UNKNOWN is never switched on.
	 */
	static final String ON = "CLT-ON-0001", UNKNOWN = "CLT-UNKNOWN-01", OFF = "CLT-OFF-0002", BAD = "CLT-BADPWD-03";
	ActivityController<FragmentMainActivity> main;

	@Before
	public void setUp() {
		FragmentMainActivity.CameraList.clear();
		FragmentMainActivity.DeviceList.clear();
		CameraDevice.switchOn(ON, "onPwd123");
		CameraDevice.switchOn(BAD, "realPwd1");
		CameraDevice.switchOn(OFF, "offPwd12");
		CameraDevice.switchOff(OFF); // known but off
	}

	@After
	public void tearDown() {
		if (main != null) main.pause().stop().destroy();
		// OFF is already off from setUp, and UNKNOWN was never on.
		for (String uid : new String[] { ON, BAD }) CameraDevice.switchOff(uid);
	}

	/** Saved in the JSON form FragmentMainActivity writes; "index" orders the list. */
	static void save(String uid, String name, String pwd, int index) {
		// commit writes synchronously, so an activity built afterwards reads the entry.
		RuntimeEnvironment.getApplication().getSharedPreferences("camera_list", Context.MODE_PRIVATE).edit()
				.putString(uid, "{\"uid\":\"" + uid + "\",\"uuid\":\"x\",\"name\":\"" + name + "\",\"password\":\""
						+ pwd + "\",\"index\":" + index + "}").commit();
	}

	static String status(int i) {
		return FragmentMainActivity.DeviceList.get(i).Status;
	}

	/**
	 * Polls up to 20 s while any row still has one of the given states. It returns silently on
	 * timeout and leaves the caller's assertions to report it.
	 */
	static void waitWhile(String... states) {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = false;
			for (DeviceInfo d : FragmentMainActivity.DeviceList)
				for (String s : states) busy |= d.Status.equals(s);
			if (!busy) return;
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
	}

	ListView openList() {
		main = Robolectric.buildActivity(FragmentMainActivity.class).setup();
		// Empty and Connecting are the states a row has before its session settles.
		waitWhile("", "Connecting");
		ListView lv = (ListView) main.get().findViewById(R.id.camListView);
		// Lays out the rows so getChildAt returns real views.
		shadowOf(lv).populateItems();
		return lv;
	}

	static int icon(View row) {
		// Returns the resource id the state icon was created from, so rows can be compared against
		// drawable ids.
		return shadowOf(((ImageView) row.findViewById(R.id.state)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listShowsStatesTapOpensLiveViewAddOpensAddCamera() {
		save(UNKNOWN, "Garden", "any12345", 1);
		// Saved second but with index 0, so Door must come first.
		save(ON, "Door", "onPwd123", 0);
		ListView lv = openList();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Door", ((TextView) lv.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals("Garden", ((TextView) lv.getChildAt(1).findViewById(R.id.name)).getText().toString());
		assertEquals("Connected", status(0));
		assertEquals("Unknown device", status(1));
		assertEquals(R.drawable.live_connect, icon(lv.getChildAt(0)));
		assertEquals(R.drawable.live_disconnect, icon(lv.getChildAt(1)));

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult live = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(LiveViewActivity_jhtcid.class.getName(), live.intent.getComponent().getClassName());
		// Started for a result, which is how the list receives the last frame back.
		assertEquals(Msg.REQUEST_CODE_CAMERA_VIEW, live.requestCode);
		assertEquals(ON, live.intent.getStringExtra("dev_uid"));
		assertEquals(FragmentMainActivity.CameraList.get(0).getUUID(), live.intent.getStringExtra("dev_uuid"));
		assertEquals("onPwd123", live.intent.getStringExtra("view_pwd"));

		main.get().findViewById(R.id.add).performClick();
		assertEquals(AddCameraActivity.class.getName(),
				shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/** Each failure code has its own text; a device that drops its session turns the row Disconnected. */
	@Test
	public void failureStatesAndDrop() {
		save(ON, "A", "onPwd123", 0);
		save(OFF, "B", "offPwd12", 1);
		// BAD's device was switched on with realPwd1, so wrongPwd fails.
		save(BAD, "C", "wrongPwd", 2);
		ListView lv = openList();
		assertEquals("Connection failed", status(1));
		assertEquals("Wrong password", status(2));

		// Switching the device off while it is connected drops the session.
		CameraDevice.switchOff(ON);
		waitWhile("Connected");
		assertEquals("Disconnected", status(0));
		// The rows are laid out again to pick up the new icon.
		shadowOf(lv).populateItems();
		assertEquals(R.drawable.live_disconnect, icon(lv.getChildAt(0)));
	}

	/** Native graphics: leaving the live view puts its last frame on the row, and a restart shows it again. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void liveViewLastFrameShowsOnRowAndAfterRestart() throws Exception {
		UseLogServer server = LiveViewActivityTest.startServer();
		// Mounts external storage with a DCIM folder for the live view to use.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		try {
			LiveViewActivity_jhtcid live = LiveViewActivityTest.openLiveView(ON, "onPwd123");
			live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			FragmentMainActivity list = LiveViewActivityTest.main.get();
			// Hands the live view's result to the list, the way the system does on return.
			shadowOf(list).receiveResult(new Intent(list, LiveViewActivity_jhtcid.class), Activity.RESULT_OK,
					shadowOf(live).getResultIntent());
			assertNotNull(FragmentMainActivity.DeviceList.get(0).Snapshot);
			LiveViewActivityTest.close();

			// Clearing the static lists before rebuilding the list means the rebuilt row cannot
			// reuse the earlier in-memory device entry.
			FragmentMainActivity.CameraList.clear();
			FragmentMainActivity.DeviceList.clear();
			View row = openList().getChildAt(0);
			BitmapDrawable frame = (BitmapDrawable) ((ImageView) row.findViewById(R.id.bmp)).getDrawable();
			assertEquals(FragmentMainActivity.DeviceList.get(0).Snapshot, frame.getBitmap());
			assertTrue(frame.getBitmap().getWidth() > 0);
		} finally {
			LiveViewActivityTest.close();
			server.stop();
		}
	}
}
