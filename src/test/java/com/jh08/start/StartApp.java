/*
 * One test method runs everything in order: it parses start.cameras, starts the use-log server,
 * switches on each device and optionally saves its list entry. It then launches the manifest's
 * launcher activity, waits for the statuses, renders the window to a PNG and prints the rows. The
 * cleanup in finally runs even when a step fails, so the devices and the server do not outlive the
 * run.
 */
package com.jh08.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.jh08.bean.DeviceInfo;
import com.jh08.jht.activity.FragmentMainActivity;
import com.jh08.jht.activity.R;
import com.tutk.IOTC.CameraDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uselog.UseLogServer;

/**
 * Starts the app as on a phone. The host's part: the use-log server, and the camera devices of
 * -Dstart.cameras=UID:pwd,... switched on; with -Dstart.saved=true they are also in the phone's saved
 * camera list (as FragmentMainActivity saves them), else the list starts empty as on a new phone.
 * Then the launcher screen from the manifest; once the cameras' states settle it saves
 * target/start/camera-list.png and prints the rows. Run:
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.cameras=UID1:pwd1,UID2:pwd2
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		// An unset property gives [""], so the loop below adds nothing. Spaces around commas are
		// dropped, so " A:p , B:q " gives A:p and B:q.
		String[] cameras = System.getProperty("start.cameras", "").trim().split("\\s*,\\s*");
		UseLogServer server = new UseLogServer();
		server.start();
		ActivityController<? extends Activity> controller = null;
		try {
			Context app = RuntimeEnvironment.getApplication();
			// Stops at the first empty entry.
			for (int i = 0; i < cameras.length && cameras[i].length() > 0; i++) {
				// The limit of 2 keeps any further colons in the password; an entry with no colon
				// gets an empty password.
				String[] c = cameras[i].split(":", 2);
				CameraDevice.switchOn(c[0], c.length > 1 ? c[1] : "");
				// Boolean.getBoolean is true only when the system property equals "true", ignoring
				// case.
				if (Boolean.getBoolean("start.saved")) {
					// An entry keyed by UID, with a random uuid, the name txtCamera followed by i
					// + 1 (the second camera gets "… 2"), and its index.
					JSONObject entry = new JSONObject().put("uid", c[0]).put("uuid", UUID.randomUUID().toString())
							.put("name", app.getString(R.string.txtCamera) + " " + (i + 1))
							.put("password", c.length > 1 ? c[1] : "").put("index", i);
					app.getSharedPreferences("camera_list", Context.MODE_PRIVATE).edit()
							.putString(c[0], entry.toString()).commit();
				}
			}
			// The launcher class is taken from the manifest's launch intent rather than named
			// here.
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			controller = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
			Activity activity = controller.get();
			String connecting = activity.getString(R.string.home_fragment_camera_connecting);
			// Polls for up to 5 s. The state is settled when every DeviceList status is neither
			// empty nor the connecting text, which holds at once for an empty list. After 5 s the
			// screen is saved as it is.
			for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idle();
				boolean settled = true;
				for (DeviceInfo d : FragmentMainActivity.DeviceList)
					settled &= !d.Status.equals("") && !d.Status.equals(connecting);
				if (settled) break;
				Thread.sleep(20);
			}

			// The decor view is measured and laid out at the display size the qualifiers give
			// (480×800 dp in pixels) before it is drawn into a bitmap of the same size.
			View decor = activity.getWindow().getDecorView();
			int w = activity.getResources().getDisplayMetrics().widthPixels;
			int h = activity.getResources().getDisplayMetrics().heightPixels;
			decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, w, h);
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// White first, so any area no view paints comes out white in the PNG.
			canvas.drawColor(Color.WHITE);
			decor.draw(canvas);
			File png = new File("target/start/camera-list.png").getAbsoluteFile();
			png.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}

			ListView list = (ListView) activity.findViewById(R.id.camListView);
			System.out.println("Screen saved: " + png);
			// getCount counts all rows, but the loop only covers rows laid out as child views,
			// which may be fewer.
			System.out.println("Camera list, " + list.getAdapter().getCount() + " rows (name | UID | status | icon):");
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				DeviceInfo dev = (DeviceInfo) list.getAdapter().getItem(i);
				// The status icon is identified by the resource it was created from and printed by
				// that resource's entry name.
				int icon = shadowOf(((ImageView) row.findViewById(R.id.state)).getDrawable()).getCreatedFromResId();
				System.out.println("  " + ((TextView) row.findViewById(R.id.name)).getText() + " | " + dev.UID + " | "
						+ dev.Status + " | " + activity.getResources().getResourceEntryName(icon));
			}
		} finally {
			// Only if the launcher activity was built.
			if (controller != null) controller.pause().stop().destroy();
			server.stop();
			// Every non-empty entry is switched off by its UID.
			for (String c : cameras) if (c.length() > 0) CameraDevice.switchOff(c.split(":")[0]);
		}
	}
}
