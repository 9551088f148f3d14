/*
 * Checks that opening the live view posts a use log to the local UseLogServer, carrying the
 * phone's last GPS fix. It reuses LiveViewActivityTest's startServer, openLiveView and close, and
 * so relies on the same static screens and camera lists. The server is started and the lists
 * cleared in setUp; the screens are closed before the device and the server in tearDown.
 */
package com.jh08.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.jh08.jht.activity.FragmentMainActivity;
import com.jh08.jht.activity.LiveViewActivityTest;
import com.tutk.IOTC.CameraDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import uselog.UseLogServer;

@RunWith(RobolectricTestRunner.class)
public class UploadUseLogUtilTest {
	static final String UID = "ULT0000000000000A001", PWD = "ulpass88";
	UseLogServer server;

	@Before
	public void setUp() throws Exception {
		server = LiveViewActivityTest.startServer();
		FragmentMainActivity.CameraList.clear();
		FragmentMainActivity.DeviceList.clear();
		CameraDevice.switchOn(UID, PWD);
	}

	@After
	public void tearDown() {
		LiveViewActivityTest.close();
		CameraDevice.switchOff(UID);
		if (server != null) server.stop();
	}

	@Test
	public void liveViewPostsUseLogWithTheLocationServiceFix() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Set as the GPS provider's last known location before the live view opens.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		LiveViewActivityTest.openLiveView(UID, PWD);
		// Waits up to 5 s for a record whose uid field is this device's UID; null if none arrives.
		Map<String, String> log = server.awaitRecord("uid", UID, 5000);
		assertNotNull("no use log for " + UID, log);
		assertEquals("3", log.get("type"));
		assertEquals("106", log.get("language"));
		assertEquals("8", log.get("app_type"));
		// Longitude first, then latitude.
		assertEquals("116.4,39.9", log.get("location"));
	}
}
