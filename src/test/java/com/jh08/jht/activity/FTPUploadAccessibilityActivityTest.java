/*
 * Runs the camera's FTP-upload screen against a real Apache FtpServer on a loopback port, with a
 * simulated CameraDevice on the other side. setUp switches the device on, registers a connected
 * MyCamera in FragmentMainActivity.CameraList and picks a free port. Each test then starts the
 * server, which can be told to refuse REIN, opens the screen through the settings screen's FTP row
 * with visit or open, and presses OK. assertStored checks what a good setting must produce: the
 * success toast, RESULT_OK, the folders made on the server and the record the device received.
 * tearDown stops the server and the device whatever the test did.
 */
package com.jh08.jht.activity;

import static com.jh08.jht.activity.AdvancedSettingSetWiFiActivityTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jh08.bean.MyCamera;
import com.jh08.utils.FTPUtil;
import com.tutk.IOTC.CameraDevice;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.*;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The FTP screen checks a real FTP server, makes the folders, sends the record to the camera. */
@RunWith(RobolectricTestRunner.class)
public class FTPUploadAccessibilityActivityTest {
	/**
	 * Device identity shared by the simulated device, the MyCamera and the extras the settings
	 * screen is started with.
	 */
	private static final String UID = "T3FTP000000000000001", PWD = "ftpcam1";
	/**
	 * A fresh folder for each test, used as the FTP user's home, so folder checks see only what
	 * this test created.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private MyCamera cam;
	private CameraDevice dev;
	private FtpServer server;
	/**
	 * Chosen in setUp; it stays 0 if none of the 100 tries found a free port.
	 */
	private int port;

	@Before
	public void setUp() throws Exception {
		// The list is static and outlives a test, so it is cleared and only this test's camera is
		// in it.
		FragmentMainActivity.CameraList.clear();
		dev = CameraDevice.switchOn(UID, PWD);
		cam = new MyCamera("Gate", UID, "admin", PWD);
		cam.connect(UID);
		cam.start(0, "admin", PWD);
		FragmentMainActivity.CameraList.add(cam);
		// the screen takes at most 4 port digits
		for (int n = 0; port == 0 && n < 100; n++) {
			int p = 2000 + new Random().nextInt(8000);
			try (ServerSocket s = new ServerSocket(p, 1, InetAddress.getByName("127.0.0.1"))) {
				port = p;
			} catch (Exception busy) {
			}
		}
	}

	@After
	public void tearDown() {
		// server is set only by startServer, hence the null guard.
		if (server != null) server.stop();
		cam.disconnect();
		CameraDevice.switchOff(UID);
	}

	private void startServer() throws Exception {
		startServer(false);
	}

	/** With noRein, the server does not implement REIN (502), so a client's logout fails. */
	private void startServer(boolean noRein) throws Exception {
		FtpServerFactory f = new FtpServerFactory();
		if (noRein) {
			f.setFtplets(new java.util.HashMap<>(Collections.<String, Ftplet>singletonMap("noRein", new DefaultFtplet() {
				@Override
				public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
					// Every command except REIN goes on as normal. REIN gets a 502 reply written
					// directly, and SKIP keeps the server from running it.
					if (!"REIN".equals(request.getCommand())) return FtpletResult.DEFAULT;
					session.write(new DefaultFtpReply(FtpReply.REPLY_502_COMMAND_NOT_IMPLEMENTED, "REIN not implemented"));
					return FtpletResult.SKIP;
				}
			})));
		}
		ListenerFactory l = new ListenerFactory();
		l.setServerAddress("127.0.0.1");
		l.setPort(port);
		f.addListener("default", l.createListener());
		BaseUser u = new BaseUser();
		u.setName("cam");
		u.setPassword("secret");
		u.setHomeDirectory(tmp.getRoot().getPath());
		u.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		f.getUserManager().save(u);
		(server = f.createServer()).start();
	}

	private int connections() {
		// FtpServer has no statistics accessor, so the cast reaches the server context. The value
		// is the number of open client connections, which the tests use to prove that the screen
		// and FTPUtil hang up.
		return ((DefaultFtpServer) server).getServerContext().getFtpStatistics().getCurrentConnectionNumber();
	}

	/** Opens the screen as the settings do (request 184), fills host, port, user, password, folder. */
	private FTPUploadAccessibilityActivity open(String user, String pass) {
		// For callers that never need the lifecycle, so they take the activity directly.
		return visit(user, pass).get();
	}

	private ActivityController<FTPUploadAccessibilityActivity> visit(String user, String pass) {
		// Goes through the real settings screen rather than starting the FTP screen directly, so
		// the intent and request code under test are the ones the app builds.
		Intent i = new Intent().putExtra("dev_uid", UID).putExtra("dev_uuid", cam.getUUID());
		CameraMainSettingsActivity s = Robolectric.buildActivity(CameraMainSettingsActivity.class, i).setup().get();
		s.findViewById(R.id.FTPAccessibilityRel).performClick();
		IntentForResult req = shadowOf(s).getNextStartedActivityForResult();
		// Fails if the settings row starts the FTP screen with any request code other than 184.
		assertEquals(184, req.requestCode);
		ActivityController<FTPUploadAccessibilityActivity> c = Robolectric.buildActivity(FTPUploadAccessibilityActivity.class, req.intent).setup();
		FTPUploadAccessibilityActivity a = c.get();
		text(a, R.id.editUrl).setText("ftp://127.0.0.1");
		text(a, R.id.editPort).setText(String.valueOf(port));
		text(a, R.id.editUser).setText(user);
		text(a, R.id.editPassword).setText(pass);
		text(a, R.id.editDirectory).setText("snaps");
		// Returned as the controller so a caller can pause, stop and destroy the screen itself.
		return c;
	}

	private static EditText text(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	private void assertStored(FTPUploadAccessibilityActivity a) {
		// Checks only the latest toast; secondVisitShowsOneMessage counts toasts separately.
		assertEquals(a.getString(R.string.txtFTPAccessibilitySuccess), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The folders are created on the server under the user's home, nested as directory, then
		// UID, then video.
		assertTrue(new File(tmp.getRoot(), "snaps/" + UID + "/video").isDirectory());
		// The record the device received is checked only by its length, 212 bytes, and by the
		// fields read back below.
		assertEquals(212, dev.getFtpRecord().length);
		assertEquals("127.0.0.1:" + port + " cam/secret snaps", dev.getFtpServer() + ":" + dev.getFtpPort() + " "
				+ dev.getFtpUser() + "/" + dev.getFtpPassword() + " " + dev.getFtpDirectory());
	}

	/** A screen left earlier answers no more: a good setting on the second visit shows one message. */
	@Test
	public void secondVisitShowsOneMessage() throws Exception {
		startServer();
		ActivityController<FTPUploadAccessibilityActivity> first = visit("cam", "secret");
		first.get().findViewById(R.id.back).performClick();
		assertTrue(first.get().isFinishing());
		// The first screen is fully destroyed before the second opens, so any toast it still
		// raised would raise the count checked at the end.
		first.pause().stop().destroy();
		FTPUploadAccessibilityActivity a = open("cam", "secret");
		// Reset after the screen opens so that only toasts from this OK press are counted.
		ShadowToast.reset();
		a.findViewById(R.id.OK).performClick();
		assertTrue(await(a::isFinishing, 15000));
		assertStored(a);
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/** FTPUtil's own check against the real server, within 15 s each: right password true, wrong false. */
	@Test
	public void ftpUtilChecksServer() throws Exception {
		startServer();
		// Daemon threads, so a check that never returns cannot keep the JVM alive. get with 15 s
		// throws a TimeoutException and fails the test instead of hanging it.
		ExecutorService check = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });
		assertTrue(check.submit(FTPUtil.get_instance("cam", "secret", port, "127.0.0.1", "snaps", UID)::isAuthenticationSuccess)
				.get(15, TimeUnit.SECONDS));
		// A successful check also creates snaps/UID/snap on the server.
		assertTrue(new File(tmp.getRoot(), "snaps/" + UID + "/snap").isDirectory());
		assertFalse(check.submit(FTPUtil.get_instance("cam", "wrong", port, "127.0.0.1", "snaps", UID)::isAuthenticationSuccess)
				.get(15, TimeUnit.SECONDS));
	}

	/** The screen's check and FTPUtil's close their connection though the server refuses the logout. */
	@Test
	public void connectionClosedWhenLogoutFails() throws Exception {
		startServer(true);
		FTPUploadAccessibilityActivity a = open("cam", "secret");
		a.findViewById(R.id.OK).performClick();
		assertTrue(await(a::isFinishing, 15000));
		assertStored(a);
		// Both the screen's check and FTPUtil's must leave zero open connections within 3 s,
		// although their logout was refused.
		assertTrue(await(() -> connections() == 0, 3000));
		// Called directly on the test thread, with a leading slash on the folder name.
		assertTrue(FTPUtil.get_instance("cam", "secret", port, "127.0.0.1", "/snaps", UID).isAuthenticationSuccess());
		assertTrue(await(() -> connections() == 0, 3000));
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
		startServer();
		// Each refusal below shows its own toast and leaves the screen open.
		FTPUploadAccessibilityActivity a = open("", "secret");
		a.findViewById(R.id.OK).performClick();
		assertEquals(a.getString(R.string.txtInputUserName), ShadowToast.getTextOfLatestToast());
		text(a, R.id.editUser).setText("\u6444".repeat(22)); // 22 characters, 66 bytes: the camera keeps 64
		a.findViewById(R.id.OK).performClick();
		assertEquals(a.getString(R.string.txtUserLengError), ShadowToast.getTextOfLatestToast());
		text(a, R.id.editUser).setText("cam");
		text(a, R.id.editPassword).setText("");
		a.findViewById(R.id.OK).performClick();
		assertEquals(a.getString(R.string.CHECK_USER_PASSWD_NULL), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		// All fields are now valid, so the check reaches the server and gets a failed login.
		text(a, R.id.editPassword).setText("wrong");
		long t0 = System.currentTimeMillis();
		a.findViewById(R.id.OK).performClick();
		assertTrue(await(a::isFinishing, 15000));
		// the 530 reply ends the check at once, well before the 10 s retry limit
		assertTrue(System.currentTimeMillis() - t0 < 8000);
		// A failed check ends the screen with RESULT_CANCELED. It makes no folder on the server
		// and leaves the device with no record.
		assertEquals(a.getString(R.string.txtFTPAccessibilityFail), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertFalse(new File(tmp.getRoot(), "snaps").exists());
		assertNull(dev.getFtpRecord());
	}

	/** The login is retried for 10 s: a server that answers from the second attempt on must pass. */
	@Test
	public void laterAttemptSucceedsAfterFirstFails() throws Exception {
		// No server is running yet and the port chosen in setUp is free, so nothing answers the
		// first attempt.
		FTPUploadAccessibilityActivity a = open("cam", "secret");
		a.findViewById(R.id.OK).performClick(); // first attempt: connection refused
		// Still open after 1.5 s, so the screen keeps retrying rather than failing at once.
		assertFalse(await(a::isFinishing, 1500));
		// Started inside the retry window; the 20 s wait leaves room for the remaining attempts.
		startServer();
		assertTrue(await(a::isFinishing, 20000));
		assertStored(a);
	}
}
