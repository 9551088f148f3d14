/*
 * Drives the add-camera flow end to end against a simulated camera device and a local log server.
 * The main list opens AddCamera, which opens the QR scanner; a synthetic preview frame carrying
 * the UID opens the Wi-Fi screen; a correct password leads to the time zone screen and then back
 * to the list. The static camera and device lists and the push tags are reset before each run,
 * because the activities keep them across tests. Screens are chained by taking each started intent
 * and building the next activity from it. Background replies are awaited by idling the main
 * looper.
 */
package com.jh08.jht.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.fennovel.zxing.CameraManager;
import com.google.zxing.*;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tutk.IOTC.CameraDevice;

import cn.jpush.android.api.JPushInterface;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import uselog.UseLogServer;

/** Add a camera: AddCamera -> ScanQRCode -> SetWiFi -> Bind (time zone) -> back to the list. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
	/**
	 * setUp switches the simulated device on with this UID and password; the other UIDs typed here
	 * have no device behind them.
	 */
	static final String UID = "ACT-NEW-0001", PWD = "addPwd99";
	UseLogServer server = new UseLogServer();
	ActivityController<FragmentMainActivity> main;

	@Before
	public void setUp() throws Exception {
		// These lists are static on FragmentMainActivity, so entries from an earlier test would
		// otherwise appear in the list.
		FragmentMainActivity.CameraList.clear();
		FragmentMainActivity.DeviceList.clear();
		JPushInterface.reset();
		server.start();
		CameraDevice.switchOn(UID, PWD);
		((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		// Built last, after the device, the log server and Wi-Fi are ready, so its startup sees
		// all of them.
		main = Robolectric.buildActivity(FragmentMainActivity.class).setup();
	}

	@After
	public void tearDown() {
		main.pause().stop().destroy();
		server.stop();
		CameraDevice.switchOff(UID);
	}

	static void waitFor(BooleanSupplier c) {
		// Gives up after 20 s, idling the main looper every 20 ms. The final assertion then
		// reports a condition that never became true.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !c.getAsBoolean();) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
		assertTrue(c.getAsBoolean());
	}

	/** Checks the screen the activity started and opens it. */
	static <T extends Activity> T open(Class<T> c, Activity from) {
		// Consumes the next started intent, so each started screen can be opened only once.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(c, started).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** An NV21 frame of the camera's preview size: the QR code of text on white, grey chroma. */
	static byte[] qrFrame(Camera camera, String text) throws WriterException {
		// Example: a 640 by 480 preview gives a 480 by 480 code and a buffer of 640*480*3/2 =
		// 460800 bytes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
		// NV21 holds a full luma plane of width*height bytes, followed by interleaved chroma at
		// half that size.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// 128 is the neutral chroma value, so the chroma half stays grey and only luma carries the
		// code.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				nv21[y * size.width + x] = (byte) (x < qr.getWidth() && qr.get(x, y) ? 0 : 255);
		return nv21;
	}

	/** Scans the QR code of uid; a plain frame first keeps the screen scanning; the torch goes on and off. */
	AddCameraSetWiFiActivity openSetWiFi(String uid) throws Exception {
		main.get().findViewById(R.id.add).performClick();
		AddCameraActivity add = open(AddCameraActivity.class, main.get());
		// The terms link is only checked for starting its screen, which is never opened; the
		// scanner then becomes the next started intent.
		add.findViewById(R.id.termsOfService).performClick();
		assertEquals(TermsOfServiceActivity.class.getName(),
				shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		add.findViewById(R.id.btnFindCamera).performClick();
		Intent started = shadowOf(add).getNextStartedActivity();
		assertEquals(ScanQRCodeActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<ScanQRCodeActivity> scanning = Robolectric.buildActivity(ScanQRCodeActivity.class, started).setup();
		ScanQRCodeActivity scan = scanning.get();
		SurfaceView preview = scan.findViewById(R.id.preview_view);
		// The fake surface holder's callbacks are called by hand, which lets the scanner open the
		// camera and start its preview.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(preview.getHolder()); // the window shows the preview surface
		Camera camera = CameraManager.get().getCamera();
		assertTrue(shadowOf(camera).isPreviewing());
		ImageView torch = scan.findViewById(R.id.btn_light_control);
		torch.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertEquals(R.drawable.torch_on, shadowOf(torch.getDrawable()).getCreatedFromResId());
		// A second tap turns the torch off again before any frames are fed.
		torch.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		byte[] frame = qrFrame(camera, uid);
		// A blank frame of the same size decodes to nothing, so no screen may start.
		shadowOf(camera).invokePreviewCallback(new byte[frame.length]); // no code: scanning goes on
		assertNull(shadowOf(scan).getNextStartedActivity());
		shadowOf(camera).invokePreviewCallback(frame);
		AddCameraSetWiFiActivity wifi = open(AddCameraSetWiFiActivity.class, scan);
		assertEquals(uid, ((EditText) wifi.findViewById(R.id.UID)).getText().toString());
		// Pausing the scanner must release the camera; otherwise the camera would stay held after
		// the scanner leaves.
		scanning.pause();
		assertTrue(shadowOf(camera).isReleased());
		return wifi;
	}

	@Test
	public void addCameraSetsTimeZoneAndListsIt() throws Exception {
		AddCameraSetWiFiActivity wifi = openSetWiFi(UID);
		// Waits up to 5 s for the log server to record an entry whose type field is 18.
		assertNotNull(server.awaitRecord("type", "18", 5000));
		type(wifi, R.id.password, PWD);
		wifi.findViewById(R.id.buttonNext).performClick();
		// The password check answers in the background, so the next screen is awaited with peek,
		// which leaves the intent for open to take.
		waitFor(() -> shadowOf(wifi).peekNextStartedActivity() != null);
		BindCameraSetTimeZoneActivity bind = open(BindCameraSetTimeZoneActivity.class, wifi);
		((ListView) bind.findViewById(R.id.listView)).performItemClick(null, 356, 356); // Asia/Shanghai +08:00
		bind.findViewById(R.id.OK).performClick();
		waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);

		assertEquals(356, CameraDevice.find(UID).getTimeZoneRow());
		// 480 minutes is the +08:00 offset, 8 times 60.
		assertEquals(480, CameraDevice.find(UID).getTimeZoneOffsetMinutes());
		assertEquals(Collections.singleton(UID), JPushInterface.getTags());
		// The saved JSON entry for the UID must hold the password typed on the Wi-Fi screen.
		assertTrue(main.get().getSharedPreferences("camera_list", 0).getString(UID, "").contains(PWD));
		Intent back = shadowOf(bind).getNextStartedActivity();
		assertEquals(FragmentMainActivity.class.getName(), back.getComponent().getClassName());
		// Delivers the return intent to the running main activity, which then connects the new
		// camera in the background.
		main.newIntent(back);
		waitFor(() -> "Connected".equals(FragmentMainActivity.DeviceList.get(0).Status));
		assertEquals(1, ((ListView) main.get().findViewById(R.id.camListView)).getAdapter().getCount());
		assertEquals(UID, FragmentMainActivity.CameraList.get(0).getUID());
	}

	/** The time zone screen brought back without its camera in the list (the app was restarted): OK times out, no crash. */
	@Test
	public void timeZoneScreenWithoutItsCameraTimesOut() {
		// The uuid matches no camera, because the static lists were just cleared, so the screen
		// has no camera to send its setting through.
		Intent i = new Intent().putExtra("dev_uid", UID).putExtra("dev_uuid", "not-listed");
		BindCameraSetTimeZoneActivity bind = Robolectric.buildActivity(BindCameraSetTimeZoneActivity.class, i).setup().get();
		bind.findViewById(R.id.OK).performClick();
		// waitFor's 20 s limit covers the screen's own 15 s timeout. After that timeout the screen
		// stores TIMEOUT in the preferences named by the UID.
		waitFor(() -> bind.getSharedPreferences(UID, 0).getBoolean("TIMEOUT", false)); // after 15 s
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	/** Empty UID/password, unknown UID, wrong password, UID already listed: the code's own message, nothing added. */
	@Test
	public void wrongOrEmptyInputShowsMessage() throws Exception {
		// The scanned UID has no device behind it.
		AddCameraSetWiFiActivity wifi = openSetWiFi("ACT-NOSUCH-09");
		type(wifi, R.id.password, "");
		wifi.findViewById(R.id.buttonNext).performClick();
		// An empty password is refused at once, before any lookup, so the toast is read without
		// waiting.
		assertEquals("Please enter the camera password", ShadowToast.getTextOfLatestToast());
		type(wifi, R.id.password, PWD);
		wifi.findViewById(R.id.buttonNext).performClick();
		// The device lookup runs in the background, so this message is awaited.
		waitFor(() -> "Unknown device".equals(ShadowToast.getTextOfLatestToast()));
		type(wifi, R.id.UID, UID);
		type(wifi, R.id.password, "wrong123");
		wifi.findViewById(R.id.buttonNext).performClick();
		waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
		type(wifi, R.id.UID, "");
		wifi.findViewById(R.id.buttonNext).performClick();
		// An empty UID is also refused at once.
		assertEquals("Please enter the camera UID", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(wifi).getNextStartedActivity());
		assertTrue(FragmentMainActivity.CameraList.isEmpty());

		// Saving alone does not change the running list; rebuilding the main activity makes it
		// load the saved camera.
		CameraListTest.save(UID, "Old", PWD, 0);
		main.pause().stop().destroy();
		main = Robolectric.buildActivity(FragmentMainActivity.class).setup();
		// The lowercase UID still matches the saved one, so the duplicate check ignores case.
		type(wifi, R.id.UID, UID.toLowerCase());
		type(wifi, R.id.password, PWD);
		wifi.findViewById(R.id.buttonNext).performClick();
		assertEquals("This camera is already in your list", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(wifi).getNextStartedActivity());
	}
}
