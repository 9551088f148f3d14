package com.jh08.jht.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.*;

import com.tutk.IOTC.CameraDevice;

import cn.jpush.android.api.JPushInterface;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import uselog.UseLogServer;

/** Job 2: add a camera: AddCamera -> ScanQRCode -> SetWiFi -> Bind (time zone) -> back to the list. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
	static final String UID = "ACT-NEW-0001", PWD = "addPwd99";
	UseLogServer server = new UseLogServer();
	ActivityController<FragmentMainActivity> main;

	@Before
	public void setUp() throws Exception {
		FragmentMainActivity.CameraList.clear();
		FragmentMainActivity.DeviceList.clear();
		JPushInterface.reset();
		server.start();
		CameraDevice.switchOn(UID, PWD);
		((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		main = Robolectric.buildActivity(FragmentMainActivity.class).setup();
	}

	@After
	public void tearDown() {
		main.pause().stop().destroy();
		server.stop();
		CameraDevice.switchOff(UID);
	}

	static void waitFor(BooleanSupplier c) {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !c.getAsBoolean();) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
		assertTrue(c.getAsBoolean());
	}

	/** Checks the screen the activity started and opens it. */
	static <T extends Activity> T open(Class<T> c, Activity from) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(c, started).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	AddCameraSetWiFiActivity openSetWiFi(String uid) {
		main.get().findViewById(R.id.add).performClick();
		AddCameraActivity add = open(AddCameraActivity.class, main.get());
		add.findViewById(R.id.termsOfService).performClick();
		assertEquals(TermsOfServiceActivity.class.getName(),
				shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		add.findViewById(R.id.btnFindCamera).performClick();
		ScanQRCodeActivity scan = open(ScanQRCodeActivity.class, add);
		scan.findViewById(R.id.OK).performClick();
		assertEquals("Please enter the camera UID", ShadowToast.getTextOfLatestToast());
		type(scan, R.id.UID, uid);
		scan.findViewById(R.id.OK).performClick();
		return open(AddCameraSetWiFiActivity.class, scan);
	}

	@Test
	public void addCameraSetsTimeZoneAndListsIt() throws Exception {
		AddCameraSetWiFiActivity wifi = openSetWiFi(UID);
		assertNotNull(server.awaitRecord("type", "18", 5000));
		type(wifi, R.id.password, PWD);
		wifi.findViewById(R.id.buttonNext).performClick();
		waitFor(() -> shadowOf(wifi).peekNextStartedActivity() != null);
		BindCameraSetTimeZoneActivity bind = open(BindCameraSetTimeZoneActivity.class, wifi);
		((ListView) bind.findViewById(R.id.listView)).performItemClick(null, 356, 356); // Asia/Shanghai +08:00
		bind.findViewById(R.id.OK).performClick();
		waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);

		assertEquals(356, CameraDevice.find(UID).getTimeZoneRow());
		assertEquals(480, CameraDevice.find(UID).getTimeZoneOffsetMinutes());
		assertEquals(Collections.singleton(UID), JPushInterface.getTags());
		assertTrue(main.get().getSharedPreferences("camera_list", 0).getString(UID, "").contains(PWD));
		Intent back = shadowOf(bind).getNextStartedActivity();
		assertEquals(FragmentMainActivity.class.getName(), back.getComponent().getClassName());
		main.newIntent(back);
		waitFor(() -> "Connected".equals(FragmentMainActivity.DeviceList.get(0).Status));
		assertEquals(1, ((ListView) main.get().findViewById(R.id.camListView)).getAdapter().getCount());
		assertEquals(UID, FragmentMainActivity.CameraList.get(0).getUID());
	}

	/** Empty UID/password, unknown UID, wrong password, UID already listed: the code's own message, nothing added. */
	@Test
	public void wrongOrEmptyInputShowsMessage() {
		AddCameraSetWiFiActivity wifi = openSetWiFi("ACT-NOSUCH-09");
		type(wifi, R.id.password, "");
		wifi.findViewById(R.id.buttonNext).performClick();
		assertEquals("Please enter the camera password", ShadowToast.getTextOfLatestToast());
		type(wifi, R.id.password, PWD);
		wifi.findViewById(R.id.buttonNext).performClick();
		waitFor(() -> "Unknown device".equals(ShadowToast.getTextOfLatestToast()));
		type(wifi, R.id.UID, UID);
		type(wifi, R.id.password, "wrong123");
		wifi.findViewById(R.id.buttonNext).performClick();
		waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
		type(wifi, R.id.UID, "");
		wifi.findViewById(R.id.buttonNext).performClick();
		assertEquals("Please enter the camera UID", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(wifi).getNextStartedActivity());
		assertTrue(FragmentMainActivity.CameraList.isEmpty());

		CameraListTest.save(UID, "Old", PWD, 0);
		main.pause().stop().destroy();
		main = Robolectric.buildActivity(FragmentMainActivity.class).setup();
		type(wifi, R.id.UID, UID.toLowerCase());
		type(wifi, R.id.password, PWD);
		wifi.findViewById(R.id.buttonNext).performClick();
		assertEquals("This camera is already in your list", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(wifi).getNextStartedActivity());
	}
}
