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
	private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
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
		TaltaVikService.getIChaoService().unregisterTaltaVikListener(listener);
		CameraDevice.switchOff("T4TVS-A");
		CameraDevice.switchOff("T4TVS-B");
	}

	private void expect(String... wanted) throws InterruptedException {
		for (String w : wanted) {
			assertEquals(w, events.poll(10, TimeUnit.SECONDS));
		}
	}

	/** Job 8: login refused, streamer session/presence/config relayed, LAN search, disconnect. */
	@Test
	public void relaysLoginRefusalAndStreamerStates() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MyApplication);
		Viewer viewer = Viewer.getViewer();
		// MyApplication.onCreate already ran init; a second init must neither fail nor double the callbacks
		assertTrue(viewer.init(app, "1.0", "", app.getCacheDir().getPath()));
		assertTrue(TaltaVikService.getIChaoService().registerTaltaVikListener(listener));
		long cid = CameraDevice.switchOn("T4TVS-A", "pwA").getCid();
		long cidB = CameraDevice.switchOn("T4TVS-B", "pwB").getCid();

		viewer.login();
		assertTrue(viewer.connectStreamer(cid, "admin", "pwA"));
		// exact order: a doubled delivery would show up before the next event
		expect("login FAILED LICENSE_INVALID", "session " + cid + " CONNECTED",
				"presence " + cid + " ONLINE", "config " + cid + " CONFIGURED");

		Map<Long, String> found = new ConcurrentHashMap<>();
		CountDownLatch done = new CountDownLatch(1);
		viewer.lanSearchStreamer((c, uid) -> {
			found.put(c, uid);
			if (found.containsKey(cid) && found.containsKey(cidB)) done.countDown();
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals("T4TVS-A", found.get(cid));
		assertEquals("T4TVS-B", found.get(cidB));

		assertTrue(viewer.disconnectStreamer(cid));
		expect("session " + cid + " DISCONNECTED", "presence " + cid + " OFFLINE");
		assertFalse("not connected any more", viewer.disconnectStreamer(cid));
	}

	/** Refusals: wrong password, unknown or switched-off cid; cloud activation only for a device that is on. */
	@Test
	public void refusesWrongPasswordAndUnknownDevices() throws Exception {
		Viewer viewer = Viewer.getViewer();
		TaltaVikService.getIChaoService().registerTaltaVikListener(listener);
		long cid = CameraDevice.switchOn("T4TVS-A", "pwA").getCid();
		long cidB = CameraDevice.switchOn("T4TVS-B", "pwB").getCid();
		CameraDevice.switchOff("T4TVS-B");

		assertFalse(viewer.connectStreamer(cid, "admin", "wrong"));
		assertFalse(viewer.connectStreamer(cidB, "admin", "pwB"));
		assertFalse(viewer.connectStreamer(Long.MAX_VALUE, "admin", "pwA"));
		assertTrue(viewer.activateCloudService(cid));
		assertFalse(viewer.activateCloudService(cidB));
		assertFalse(viewer.activateCloudService(Long.MAX_VALUE));
		// the refused connects posted nothing: the first event is the login result
		viewer.login();
		expect("login FAILED LICENSE_INVALID");
		assertEquals("[]", events.toString());
	}
}
