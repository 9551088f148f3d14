/*
 * Runnable examples that print their results to standard output instead of asserting them, so a
 * run shows what the code does. The first fills an expandable list through
 * StatusExpandShareToAdapter, lets its image loader run on the main looper, and prints whether
 * each group's icon is pending, placeholder or loaded. The second logs the viewer in against a
 * camera device, tries connect and cloud activation, and prints the first LAN search result. The
 * third starts an Apache FtpServer on the loopback address and prints FTPUtil's authentication
 * result for the right and the wrong password.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jh08.adapter.StatusExpandShareToAdapter;
import com.jh08.bean.ShareToCamera_OneStatus;
import com.jh08.bean.ShareToCamera_TwoStatus;
import com.jh08.jht.activity.R;
import com.jh08.utils.FTPUtil;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.constant.*;
import com.tutk.IOTC.CameraDevice;
import com.tutk.IOTC.TaltaVikListener;
import com.tutk.IOTC.TaltaVikService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runnable README examples: mvn -q test -Dtest=Examples -Dsurefire.failIfNoSpecifiedTests=false */
@RunWith(RobolectricTestRunner.class)
public class Examples {

	@Test
	public void exampleShareAdapter() throws Exception {
		// A plain Activity set up by Robolectric supplies the context, the resources, the cache
		// dir and a window for the list.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Writes a real 64x64 PNG so that the front group has an icon URL that points to a file
		// that can be loaded.
		File icon = new File(activity.getCacheDir(), "front.png");
		try (FileOutputStream out = new FileOutputStream(icon)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ExpandableListView list = new ExpandableListView(activity);
		activity.setContentView(list);
		Drawable arrow = activity.getResources().getDrawable(R.drawable.back);

		// The front group gets one shared-to child and the PNG's file URL. The garage group gets
		// no children and a URL to a file that does not exist, so the output shows how a missing
		// icon is shown.
		ShareToCamera_OneStatus front = new ShareToCamera_OneStatus("Front door", "EXAMPLE-UID-1", arrow);
		front.setCamera_icon_url("file://" + icon.getPath());
		front.setTwoList(new ArrayList<>(Arrays.asList(new ShareToCamera_TwoStatus("anna@example.org", arrow))));
		ShareToCamera_OneStatus garage = new ShareToCamera_OneStatus("Garage", "EXAMPLE-UID-2", arrow);
		garage.setCamera_icon_url("file:///no/such/icon.png");

		// The last argument is the delete callback, and here it only prints what the adapter
		// passes to it.
		list.setAdapter(new StatusExpandShareToAdapter(activity, list, new ArrayList<>(Arrays.asList(front, garage)),
				(group, child) -> System.out.println("delete tapped: " + group + "/" + child)));
		// With group 0 expanded, its one child sits between the groups, so the visible rows are
		// front at 0, its child at 1 and garage at 2. That is why rows 0 and 2 are polled below.
		list.expandGroup(0);
		// SyncImageLoader answers on the main looper: idle it until both group rows (0 and 2) have their icon
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (iconOf(list, 0) != null && iconOf(list, 2) != null) break;
			Thread.sleep(50);
		}

		// The launcher icon's bitmap is the reference: a background with equal pixels (sameAs) is
		// reported as the placeholder.
		Bitmap placeholder = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView group = list.getChildAt(i).findViewById(R.id.groupName);
			// A row without a groupName view is taken to be a child row and prints its shared-to
			// email instead.
			if (group == null) {
				TextView email = list.getChildAt(i).findViewById(R.id.share_to_email);
				System.out.println("    shared to " + email.getText());
				continue;
			}
			Drawable bg = iconOf(list, i);
			// A null background prints as pending, one equal in pixels to the launcher icon as
			// placeholder, and anything else as loaded. The cast assumes the adapter sets a
			// BitmapDrawable.
			boolean isPlaceholder = bg != null && ((BitmapDrawable) bg).getBitmap().sameAs(placeholder);
			System.out.println("group " + group.getText() + ": icon " + (bg == null ? "pending" : isPlaceholder ? "placeholder" : "loaded"));
		}
	}

	/**
	 * row must be the index of a laid-out child of the list, or getChildAt gives null and this
	 * throws.
	 */
	private static Drawable iconOf(ExpandableListView list, int row) {
		return list.getChildAt(row).findViewById(R.id.camera_icon).getBackground();
	}

	@Test
	public void exampleViewer() throws Exception {
		// MyApplication.onCreate has already run Viewer.init(...) and TaltaVikService.getIChaoService()
		Viewer viewer = Viewer.getViewer();
		// Lets the calls below wait for the login result instead of racing it.
		final CountDownLatch loginDone = new CountDownLatch(1);
		TaltaVikListener listener = new TaltaVikListener() {
			public void onLoginResult(LoginState state, int errNo, LoginError error) {
				System.out.println("login: " + state + " (" + error + ")");
				loginDone.countDown();
			}
			public void onReceiveCustomData(long cid, byte[] data) {}
			public void onSessionStateChange(long cid, RvsSessionState state) {}
			public void onMediaStreamState(long cid, MediaStreamState state) {}
			public void onStreamerPresenceState(long cid, StreamerPresenceState presence) {}
			public void onStreamerConfigState(long cid, StreamerConfigState state) {}
		};
		TaltaVikService.getIChaoService().registerTaltaVikListener(listener);
		long camera = CameraDevice.switchOn("EXAMPLE-CAM-1", "secret").getCid(); // a camera on the LAN
		viewer.login();
		// The await result is ignored: after 5 seconds the example goes on whether or not the
		// login result came.
		loginDone.await(5, TimeUnit.SECONDS);
		// both need the vendor's service, and so the login that it refused
		System.out.println("connectStreamer: " + viewer.connectStreamer(camera, "admin", "secret"));
		System.out.println("activateCloudService: " + viewer.activateCloudService(camera));

		// The latch opens on the first search result only. Results that come later may still print
		// after the wait ends.
		final CountDownLatch found = new CountDownLatch(1);
		viewer.lanSearchStreamer((cid, uid) -> {
			System.out.println("LAN search found cid " + cid + " uid " + uid);
			found.countDown();
		});
		found.await(5, TimeUnit.SECONDS);

		// Removes the listener and switches off the device so neither carries over to other tests
		// in the same run.
		TaltaVikService.getIChaoService().unregisterTaltaVikListener(listener);
		CameraDevice.switchOff("EXAMPLE-CAM-1");
	}

	@Test
	public void exampleFtpUtil() throws Exception {
		// a real FTP server on this machine, user cam / secret
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		// The server listens only on the loopback address, which is the host FTPUtil is given
		// below.
		listenerFactory.setServerAddress("127.0.0.1");
		listenerFactory.setPort(0); // any free port
		Listener listener = listenerFactory.createListener();
		factory.addListener("default", listener);
		BaseUser user = new BaseUser();
		user.setName("cam");
		user.setPassword("secret");
		user.setHomeDirectory(java.nio.file.Files.createTempDirectory("ftp").toString());
		// WritePermission lets the user write in the temporary home directory as well as read it.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		// The real port is read after server.start, because port 0 gets a free port only when the
		// listener is bound.
		int port = listener.getPort();

		// Both checks use the same server, port, folder and camera arguments, and only the
		// password differs, so the two lines show a success and a refusal side by side.
		System.out.println("FTP check, right password: "
				+ FTPUtil.get_instance("cam", "secret", port, "127.0.0.1", "snaps", "EXAMPLE-CAM-1").isAuthenticationSuccess());
		System.out.println("FTP check, wrong password: "
				+ FTPUtil.get_instance("cam", "wrong", port, "127.0.0.1", "snaps", "EXAMPLE-CAM-1").isAuthenticationSuccess());
		server.stop();
	}
}
