/*
 * Exercises the camera's Wi-Fi screen, reached from the settings screen, against a simulated
 * device. The device lists access points, accepts or refuses passwords and rejoins a network after
 * a short delay. Each run puts one connected camera into the static camera and device lists, opens
 * the screen and waits for its list. It then picks a network and checks the device's current SSID
 * and the toasts shown. Waiting polls while idling the main looper, because device replies arrive
 * on other threads. Runs also wait for list request threads to end so their timeouts cannot close
 * the screen during a check.
 */
package com.jh08.jht.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MyCamera;
import com.tutk.IOTC.CameraDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.function.BooleanSupplier;

/** The device's Wi-Fi screen, opened from the camera settings. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingSetWiFiActivityTest {
	/**
	 * HomeNet, Office-5G and Guest, named in the checks, come from the simulated device's access
	 * point list for this UID.
	 */
	private static final String UID = "T3WIFI00000000000001", PWD = "wifi123";
	private MyCamera cam;
	private CameraDevice dev;

	@Before
	public void setUp() {
		FragmentMainActivity.CameraList.clear();
		FragmentMainActivity.DeviceList.clear();
		dev = CameraDevice.switchOn(UID, PWD);
		// A 100 ms rejoin delay keeps the device's move to a new network short.
		dev.setRejoinDelayMillis(100);
		cam = new MyCamera("Yard", UID, "admin", PWD);
		// The camera is connected and channel 0 started before the screen opens, so the screen's
		// requests reach the device at once.
		cam.connect(UID);
		cam.start(0, "admin", PWD);
		DeviceInfo info = new DeviceInfo(cam.getUUID(), "Yard", UID, "admin", PWD);
		// Marked online, the way the settings screen sees a reachable camera.
		info.Online = true;
		FragmentMainActivity.CameraList.add(cam);
		FragmentMainActivity.DeviceList.add(info);
	}

	@After
	public void tearDown() {
		cam.disconnect();
		CameraDevice.switchOff(UID);
	}

	/**
	 * Returns false on timeout instead of failing, so callers can assert that something did not
	 * happen within a time, such as the SSID that must stay unchanged.
	 */
	static boolean await(BooleanSupplier c, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!c.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return true;
	}

	/** Whether a list request thread still runs (it would post its 30 s timeout and close the screen). */
	static boolean listThreadRuns() {
		// Scans every live thread in the process for the screen's list request thread type.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof AdvancedSettingSetWiFiActivity.ThreadGetCameraWifi && t.isAlive()) return true;
		return false;
	}

	/** Opens the screen as the settings do, waits for the AP list, picks row 1 (MyListView adds a header). */
	private AdvancedSettingSetWiFiActivity openAndPickFirst() throws InterruptedException {
		return openAndPick(1);
	}

	/** Opens the screen as the settings do and waits for its list: rows networks + 1. */
	private AdvancedSettingSetWiFiActivity open(int rows) throws InterruptedException {
		// The same extras the list passes to the settings screen: the UID and the camera's uuid.
		Intent i = new Intent().putExtra("dev_uid", UID).putExtra("dev_uuid", cam.getUUID());
		CameraMainSettingsActivity s = Robolectric.buildActivity(CameraMainSettingsActivity.class, i).setup().get();
		s.findViewById(R.id.wifiLin).performClick();
		// The Wi-Fi screen is built from the exact intent the settings screen started.
		Intent w = shadowOf(s).getNextStartedActivity();
		AdvancedSettingSetWiFiActivity a = Robolectric.buildActivity(AdvancedSettingSetWiFiActivity.class, w).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.setWifiListView);
		// The row count includes the list header, so 3 means two networks.
		assertTrue(await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows, 5000));
		// The loading dialog must be gone once the list is shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/** Pulls the list down to refresh it; the list is off until the new list comes. */
	static void pull(ListView lv) throws InterruptedException {
		// Presses at y 0, drags to y 1000 and releases there; this long drag from the top is what
		// triggers a refresh.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 1000 }, { MotionEvent.ACTION_UP, 1000 } })
			lv.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		// A disabled list is the sign that the refresh request went out.
		assertTrue(await(() -> !lv.isEnabled(), 5000));
	}

	private AdvancedSettingSetWiFiActivity openAndPick(int row) throws InterruptedException {
		// Three rows: the header and the two networks other than the one the device is on.
		AdvancedSettingSetWiFiActivity a = open(3);
		ListView lv = (ListView) a.findViewById(R.id.setWifiListView);
		ListAdapter ad = lv.getAdapter();
		String[] shown = new String[2];
		for (int r = 1; r <= 2; r++)
			shown[r - 1] = ((TextView) ad.getView(r, null, lv).findViewById(R.id.SSID)).getText().toString();
		assertArrayEquals(new String[] { "Office-5G", "Guest" }, shown); // not the current AP, HomeNet
		// Waits for the list thread to end; otherwise its pending timeout could close the screen
		// while a join is in progress.
		assertTrue(await(() -> !listThreadRuns(), 2000));
		// Row 1 is Office-5G, which needs a password; row 2 is Guest, which is open.
		lv.performItemClick(null, row, ad.getItemId(row));
		return a;
	}

	@Test
	public void joinWithRightPasswordMovesDevice() throws InterruptedException {
		AdvancedSettingSetWiFiActivity a = openAndPickFirst();
		// Picking a secured network shows the password panel instead of joining right away.
		assertEquals(View.VISIBLE, a.findViewById(R.id.wifiPasswordLin).getVisibility());
		((EditText) a.findViewById(R.id.inputPwd)).setText("office2024");
		a.findViewById(R.id.OK).performClick();
		// the device rejoins; the screen reconnects after ~10 s and checks the device's current AP
		assertTrue(await(a::isFinishing, 25000));
		assertEquals("Office-5G", dev.getCurrentSsid());
		assertEquals(a.getString(R.string.set_wifi_success), ShadowToast.getTextOfLatestToast());
	}

	/** An open network is joined at once, without a password. */
	@Test
	public void joinOpenNetworkMovesDevice() throws InterruptedException {
		AdvancedSettingSetWiFiActivity a = openAndPick(2);
		assertTrue(await(a::isFinishing, 25000));
		assertEquals("Guest", dev.getCurrentSsid());
		assertEquals(a.getString(R.string.set_wifi_success), ShadowToast.getTextOfLatestToast());
	}

	/** A password the camera takes but its network refuses: it stays on its network, the check fails once, refresh lists again. */
	@Test
	public void wrongPasswordFailsCheckOnceThenListRefreshes() throws InterruptedException {
		AdvancedSettingSetWiFiActivity a = openAndPickFirst();
		((EditText) a.findViewById(R.id.inputPwd)).setText("wrongpass1");
		a.findViewById(R.id.OK).performClick();
		String failed = a.getString(R.string.set_wifi_Failed);
		// The failure toast comes only after the screen has checked the device's network, so up to
		// 25 s are allowed.
		assertTrue(await(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 25000));
		assertEquals("HomeNet", dev.getCurrentSsid());
		// The toast count is kept so later steps can prove that no further message appears.
		int toasts = ShadowToast.shownToastCount();
		// Runs the main looper's delayed messages over 46 s of simulated time, so any 45 s timeout
		// has fired.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46)); // past the 45 s timeout
		// Back from the password panel returns to the list rather than finishing.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ListView lv = (ListView) a.findViewById(R.id.setWifiListView);
		pull(lv);
		assertTrue(await(() -> lv.isEnabled(), 5000));
		// The timeout passed without a new toast, and the screen stays open.
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertFalse(a.isFinishing());
	}

	/** A camera that sees no network: the list comes empty, without the loading dialog. */
	@Test
	public void noNetworkListsNone() throws InterruptedException {
		dev.clearAccessPoints();
		// With no access points, only the header row remains.
		AdvancedSettingSetWiFiActivity a = open(1); // MyListView's header
		assertTrue(a.findViewById(R.id.setWifiListView).isEnabled());
	}

	@Test
	public void shortPasswordIsRefusedAndBackReturnsToList() throws InterruptedException {
		AdvancedSettingSetWiFiActivity a = openAndPickFirst();
		((EditText) a.findViewById(R.id.inputPwd)).setText("short12");
		a.findViewById(R.id.OK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.ERROR_SET_WIFI_PASSWD_LENGTH_NOT_RIGHT), ShadowToast.getTextOfLatestToast());
		assertEquals("HomeNet", dev.getCurrentSsid());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// Back hides the password panel and shows the list again; the screen stays open.
		assertEquals(View.GONE, a.findViewById(R.id.wifiPasswordLin).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.listViewLin).getVisibility());
		assertFalse(a.isFinishing());

		// OK with no network picked: only its message; the hidden (right) password is not sent
		((EditText) a.findViewById(R.id.inputPwd)).setText("office2024");
		a.findViewById(R.id.OK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.txtSelectWifi), ShadowToast.getTextOfLatestToast());
		// Over 1.5 s the device's SSID must not change, which shows that nothing was sent.
		assertFalse(await(() -> !"HomeNet".equals(dev.getCurrentSsid()), 1500));

		// pull to refresh: the list comes again and no list request thread is left running
		ListView lv = (ListView) a.findViewById(R.id.setWifiListView);
		pull(lv);
		assertTrue(await(() -> lv.isEnabled() && !listThreadRuns(), 5000));
		// The refresh adds no toast of its own, so the latest message is still the earlier one.
		assertEquals(a.getString(R.string.txtSelectWifi), ShadowToast.getTextOfLatestToast());

		// Back on the list itself finishes the screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
	}
}
