/*
 * Tests, under Robolectric, what the viewer and TaltaVikService report when fake camera devices
 * are switched on and the viewer logs in, connects, activates the cloud service, disconnects and
 * searches the LAN. Each listener callback becomes a string in a blocking queue. expect reads
 * those strings in order with a timeout, and a final short poll checks that nothing extra arrived.
 * The listeners must be registered before login() so that the login result is caught. tearDown
 * unregisters the listener and switches every device off, so no listener or device carries over to
 * another test in the same process.
 */
package com.tutk.IOTC;

import static org.junit.Assert.*;

import android.app.Application;

import com.jh08.Application.MyApplication;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.constant.*;

import java.util.Map;
import java.util.concurrent.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaltaVikServiceTest {
	/**
	 * Holds one string per recorded event, in arrival order. expect and the last poll take from
	 * the head, so an extra or out-of-order event makes a later comparison fail.
	 */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
	/**
	 * Only login, session, presence and config events are recorded. Custom data and media stream
	 * state are ignored, so this test cannot see them.
	 */
	private final TaltaVikListener listener = new TaltaVikListener() {
		public void onLoginResult(LoginState s, int errNo, LoginError e) { events.add("login " + s + " " + e); }
		public void onReceiveCustomData(long cid, byte[] data) {}
		public void onSessionStateChange(long cid, RvsSessionState s) { events.add("session " + cid + " " + s); }
		public void onMediaStreamState(long cid, MediaStreamState s) {}
		public void onStreamerPresenceState(long cid, StreamerPresenceState p) { events.add("presence " + cid + " " + p); }
		public void onStreamerConfigState(long cid, StreamerConfigState c) { events.add("config " + cid + " " + c); }
	};

	@After
	public void tearDown() {
		// Runs whether or not the test got that far, so every device is switched off and the
		// shared listener is removed even after a failure. B is switched off again although the
		// test already did that.
		TaltaVikService.getIChaoService().unregisterTaltaVikListener(listener);
		CameraDevice.switchOff("T4TVS-A");
		CameraDevice.switchOff("T4TVS-B");
		CameraDevice.switchOff("T4TVS-C");
	}

	/**
	 * Each wanted string gets its own 10-second wait. A timeout gives null, which fails
	 * assertEquals, so a missing event fails the test instead of hanging it.
	 */
	private void expect(String... wanted) throws InterruptedException {
		for (String w : wanted) {
			assertEquals(w, events.poll(10, TimeUnit.SECONDS));
		}
	}

	/** The login is refused, and so are connect, disconnect and cloud activation; LAN search finds the cameras on. */
	@Test
	public void loginAndStreamerCallsRefusedLanSearchFindsCamerasOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The check below, that init already ran, holds only if the Robolectric application is
		// MyApplication.
		assertTrue(app instanceof MyApplication);
		Viewer viewer = Viewer.getViewer();
		// MyApplication.onCreate already ran init; a second init must neither fail nor double the callbacks
		assertTrue(viewer.init(app, "1.0", "", app.getCacheDir().getPath()));
		// a listener that leaves on the first event it gets: the listener after it still gets that event
		TaltaVikListener leaving = new TaltaVikListener() {
			public void onLoginResult(LoginState s, int errNo, LoginError e) { TaltaVikService.getIChaoService().unregisterTaltaVikListener(this); }
			public void onReceiveCustomData(long cid, byte[] data) {}
			public void onSessionStateChange(long cid, RvsSessionState s) {}
			public void onMediaStreamState(long cid, MediaStreamState s) {}
			public void onStreamerPresenceState(long cid, StreamerPresenceState p) {}
			public void onStreamerConfigState(long cid, StreamerConfigState c) {}
		};
		// leaving is registered first so that it unregisters itself during the login dispatch,
		// before listener is reached. expect then checks that listener still gets the login event,
		// and the final poll checks that it gets it only once.
		assertTrue(TaltaVikService.getIChaoService().registerTaltaVikListener(leaving));
		assertTrue(TaltaVikService.getIChaoService().registerTaltaVikListener(listener));
		// A and C stay on, while B gets a cid and is switched off again, so B must not answer the
		// search. C is switched on last, and the search callback waits for C.
		long cid = CameraDevice.switchOn("T4TVS-A", "pwA").getCid();
		long cidB = CameraDevice.switchOn("T4TVS-B", "pwB").getCid();
		CameraDevice.switchOff("T4TVS-B");
		long cidC = CameraDevice.switchOn("T4TVS-C", "pwC").getCid();

		viewer.login();
		expect("login FAILED LICENSE_INVALID");
		// These calls come after the refused login, and each must return false.
		assertFalse(viewer.connectStreamer(cid, "admin", "pwA"));
		assertFalse(viewer.activateCloudService(cid));
		assertFalse(viewer.disconnectStreamer(cid));

		// The callback may run on another thread, while the map is read on the test thread after
		// the latch opens.
		Map<Long, String> found = new ConcurrentHashMap<>();
		CountDownLatch done = new CountDownLatch(1);
		viewer.lanSearchStreamer((c, uid) -> {
			found.put(c, uid);
			if (c == cidC) done.countDown(); // the last one switched on answers last
		});
		// false after 10 seconds without C's answer, which fails the test.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals("T4TVS-A", found.get(cid));
		assertFalse("switched off", found.containsKey(cidB));
		// a doubled login delivery or any session, presence or config event would show up here
		assertNull(events.poll(500, TimeUnit.MILLISECONDS));
	}
}
