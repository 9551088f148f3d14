/*
 * Checks three app parts under Robolectric: an expandable share list adapter fed by a local HTTP
 * server, a location helper fed by the shadow LocationManager, and the language code chosen by
 * locale. Background work is driven by idling the main looper, either once or repeatedly through
 * waitFor while downloads finish.
 */
package com.jh08;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.*;
import android.location.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.baidu.location.LocationUtil2;
import com.jh08.adapter.StatusExpandShareToAdapter;
import com.jh08.bean.*;
import com.jh08.jht.activity.R;
import com.jh08.utils.*;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
	/**
	 * The Robolectric application, used by the location and language checks for system services
	 * and configuration.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Polls up to 200 times with 100 ms sleeps, about 20 s, and idles the main looper each round
	 * so posted results get delivered. The final assertTrue fails if the condition still does not
	 * hold.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/**
	 * Returns null for any drawable that is not a BitmapDrawable, so the width and pixel checks
	 * only work on bitmap-backed drawables.
	 */
	static Bitmap bitmapOf(Drawable d) {
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** StatusExpandShareToAdapter: groups, children, delete callback, icon loaded over http, placeholder on error. */
	@Test
	public void shareAdapterShowsGroupsChildrenAndIcons() throws Exception {
		// A 6 by 4 PNG is served as the icon, so a width of 6 later proves the image came over
		// HTTP rather than from resources.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		// Port 0 lets the system pick a free port, which is read back when the base URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only /icon.png has a handler. A request for /missing.png matches no context and gets an
		// error status, which drives the placeholder path.
		server.createContext("/icon.png", ex -> { ex.sendResponseHeaders(200, body.length); ex.getResponseBody().write(body); ex.close(); });
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			Activity act = Robolectric.buildActivity(Activity.class).setup().get();
			final ExpandableListView lv = new ExpandableListView(act);
			act.setContentView(lv);
			// The arrow is 10 wide and 4 high, so a quarter turn makes its width 4. That
			// difference tells a rotated arrow from an unrotated one.
			Drawable arrow = new BitmapDrawable(act.getResources(), Bitmap.createBitmap(10, 4, Bitmap.Config.ARGB_8888));
			ShareToCamera_OneStatus front = new ShareToCamera_OneStatus("Front door", "T4LIB-1", arrow);
			front.setCamera_icon_url(base + "/icon.png");
			front.setTwoList(new ArrayList<>(Arrays.asList(new ShareToCamera_TwoStatus("a@x.org", arrow),
					new ShareToCamera_TwoStatus("b@x.org", arrow))));
			front.setExpand(true);
			ShareToCamera_OneStatus garage = new ShareToCamera_OneStatus("Garage", "T4LIB-2", arrow);
			garage.setCamera_icon_url(base + "/missing.png");
			// Starts at -1, so the later check proves the delete callback ran and received both
			// the group and the child index.
			final int[] deleted = {-1, -1};
			lv.setAdapter(new StatusExpandShareToAdapter(act, lv, new ArrayList<>(Arrays.asList(front, garage)),
					(g, c) -> { deleted[0] = g; deleted[1] = c; }));
			// Only the first group is expanded, so its two children sit between the two group
			// rows.
			lv.expandGroup(0);
			shadowOf(Looper.getMainLooper()).idle();

			assertEquals(4, lv.getChildCount()); // Front door, a@x.org, b@x.org, Garage
			View row0 = lv.getChildAt(0), row3 = lv.getChildAt(3);
			assertEquals("Front door", text(row0, R.id.groupName));
			assertEquals("T4LIB-2", text(row3, R.id.UID));
			// arrow turned 90 degrees for the expanded group with children, not for the other
			assertEquals(4, bitmapOf(((ImageView) row0.findViewById(R.id.icon_up)).getDrawable()).getWidth());
			assertEquals(10, bitmapOf(((ImageView) row3.findViewById(R.id.icon_up)).getDrawable()).getWidth());
			assertEquals("b@x.org", text(lv.getChildAt(2), R.id.share_to_email));
			// Deleting the second child of the first group must report group 0 and child 1.
			lv.getChildAt(2).findViewById(R.id.delete_icon).performClick();
			assertArrayEquals(new int[] {0, 1}, deleted);

			View icon0 = row0.findViewById(R.id.camera_icon), icon3 = row3.findViewById(R.id.camera_icon);
			// Both icons load in the background, so this waits until each view has some background
			// before checking which image it got.
			waitFor(() -> icon0.getBackground() != null && icon3.getBackground() != null);
			assertEquals(6, bitmapOf(icon0.getBackground()).getWidth());
			// The failed download falls back to the launcher icon, which is compared pixel by
			// pixel with sameAs.
			assertTrue(bitmapOf(act.getResources().getDrawable(R.drawable.ic_launcher)).sameAs(bitmapOf(icon3.getBackground())));
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			server.stop(0);
		}
	}

	/** LocationUtil2: "" before a fix, "lon,lat" after LocationManager delivers one. */
	@Test
	public void locationBeforeAndAfterFix() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		LocationUtil2 util = new LocationUtil2(app);
		util.start();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", util.getLocation()); // no fix yet
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(System.currentTimeMillis());
		// simulateLocation hands the fix to the registered listeners; idling the main looper lets
		// the callback run before the value is read.
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// Longitude comes first, 116.4 before 39.9.
		assertEquals("116.4,39.9", util.getLocation());
		util.stop();
	}

	/** The app's language code by the phone's locale: Chinese 1, any other 0. */
	@Test
	public void languageByLocale() {
		assertEquals("1", LanguageUtil.getLanguageType(withLocale(Locale.SIMPLIFIED_CHINESE)));
		assertEquals("0", LanguageUtil.getLanguageType(withLocale(Locale.ENGLISH)));
		assertEquals("0", LanguageUtil.getLanguageType(withLocale(Locale.FRENCH)));
	}

	private Context withLocale(Locale locale) {
		// Copies the application's configuration so that only the locale differs, then builds a
		// separate context from it, which leaves the application's own configuration unchanged.
		Configuration c = new Configuration(app.getResources().getConfiguration());
		c.setLocale(locale);
		return app.createConfigurationContext(c);
	}
}
