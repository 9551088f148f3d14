/*
 * Keeps the app's camera list. Cameras saved as JSON entries in shared preferences are loaded into
 * the static CameraList and DeviceList, which stay paired by index, and a session plus channel is
 * opened to each. Session and channel results arrive through the IRegisterIOTCListener callbacks,
 * are posted to the handler, and become the row's status text and Online flag on the main thread.
 * New cameras come back through onNewCameraAdd or onNewIntent and are saved and connected, and the
 * live view returns its last frame through onActivityResult. The static instances count decides
 * when onDestroy closes the sessions and stops location updates.
 */
package com.jh08.jht.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.location.LocationUtil2;
import com.jh08.Application.MyApplication;
import com.jh08.adapter.CameraListAdapter;
import com.jh08.bean.Config;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.JH08Camera;
import com.jh08.bean.MyCamera;
import com.jh08.utils.MyUtils;
import com.jh08.utils.Msg;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 摄像机列表 (launcher)
 * Lists the saved cameras, keeps a session open to each and shows its state from the session and
 * channel 0 results. A tap opens the live view, "add" the add-camera flow, whose last screen
 * hands the new camera back through onNewCameraAdd.
 */
public class FragmentMainActivity extends Activity implements IRegisterIOTCListener,
		BindCameraSetTimeZoneActivity.OnNotifyFragmentListener {

	/** The cameras, paired by position with DeviceList (CameraListAdapter relies on it). */
	public static List<MyCamera> CameraList = new ArrayList<MyCamera>();
	/**
	 * Same length and order as CameraList: every add in this class adds to both lists, so entry i
	 * of one describes entry i of the other.
	 */
	public static List<DeviceInfo> DeviceList = new ArrayList<DeviceInfo>();
	/** Rows of the alert settings screen, which fills it. */
	public static ArrayList<JH08Camera> list = new ArrayList<JH08Camera>();
	/** Made and started in onCreate. */
	public static LocationUtil2 locationUtil;
	/** The networks the live view may use: 1 Wi-Fi only, 2 any network, 3 none. */
	public static int NetWorkState = 2;

	/** Saved cameras: one entry per camera, keyed by UID, a JSON object of uid, uuid, name, password. */
	private static final String CAMERA_LIST = "camera_list";
	/**
	 * Put in msg.arg1 for session results, so handleMessage can tell them apart from channel
	 * results, whose arg1 is the channel number.
	 */
	private static final int SESSION_INFO = -1;

	/** Screens of this class alive; the sessions are closed when the last one goes. */
	private static int instances = 0;

	private ListView camListView;
	private CameraListAdapter adapter;

	/**
	 * Session and channel results, posted from the camera's thread. msg.arg1 is the channel, or
	 * SESSION_INFO; msg.arg2 the result code.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// indexOf matches the posted Camera by equals; a camera no longer in the lists, or an
			// index past DeviceList, drops the message.
			int index = CameraList.indexOf(msg.obj);
			if (index < 0 || index >= DeviceList.size()) {
				return;
			}
			DeviceInfo dev = DeviceList.get(index);
			// Session results always pass, and channel results pass only for the row's own
			// channel; with dev.ChannelIndex 0, a result for channel 1 returns here.
			if (msg.arg1 != SESSION_INFO && msg.arg1 != dev.ChannelIndex) {
				return;
			}
			// Any other result code leaves Status and Online as they were, but the list is still
			// redrawn.
			switch (msg.arg2) {
			case Camera.CONNECTION_STATE_CONNECTING:
				dev.Status = getString(R.string.home_fragment_camera_connecting);
				dev.Online = false;
				break;
			case Camera.CONNECTION_STATE_CONNECTED:
				// The session alone is not enough to watch: the row turns connected with the channel.
				if (msg.arg1 != SESSION_INFO) {
					dev.Status = getString(R.string.home_fragment_camera_connected);
					dev.Online = true;
				}
				break;
			case Camera.CONNECTION_STATE_UNKNOWN_DEVICE:
				dev.Status = getString(R.string.home_fragment_camera_unknow_device);
				dev.Online = false;
				break;
			case Camera.CONNECTION_STATE_DISCONNECTED:
				dev.Status = getString(R.string.home_fragment_camera_disconnected);
				dev.Online = false;
				break;
			case Camera.CONNECTION_STATE_CONNECT_FAILED:
				dev.Status = getString(R.string.home_fragment_camera_connection_failed);
				dev.Online = false;
				break;
			case Camera.CONNECTION_STATE_WRONG_PASSWORD:
				dev.Status = getString(R.string.home_fragment_camera_wrong_password);
				dev.Online = false;
				break;
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		MyApplication.getInstance().addActivity(this);
		// Counted so that onDestroy closes the shared sessions only when no instance of this
		// screen is left.
		instances++;

		// Replaces any locationUtil made by an earlier instance; onDestroy stops the current one
		// when the last instance goes.
		locationUtil = new LocationUtil2(getApplicationContext());
		locationUtil.start();
		BindCameraSetTimeZoneActivity.setNotifyFragmentListener(this);

		// Must run before the adapter is made and before the connect loop below, because both read
		// the filled lists.
		loadCameras();

		camListView = (ListView) findViewById(R.id.camListView);
		adapter = new CameraListAdapter(this, camListView, this);
		camListView.setAdapter(adapter);
		camListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openLiveView(position);
			}
		});
		ImageView add = (ImageView) findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FragmentMainActivity.this, AddCameraActivity.class);
				startActivity(intent);
				MyUtils.animationRunIn(FragmentMainActivity.this);
			}
		});

		// Covers cameras left by an earlier instance too; connectCamera leaves alone those whose
		// session and channel are already up.
		for (int i = 0; i < CameraList.size(); i++) {
			connectCamera(CameraList.get(i), DeviceList.get(i));
		}
	}

	/**
	 * Adds the saved cameras that the lists do not hold yet, in the order they were saved.
	 */
	private void loadCameras() {
		SharedPreferences sp = getSharedPreferences(CAMERA_LIST, MODE_PRIVATE);
		List<JSONObject> saved = new ArrayList<JSONObject>();
		// Entries whose value is not valid JSON are logged and skipped.
		for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
			try {
				saved.add(new JSONObject(String.valueOf(entry.getValue())));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Sorting by the saved "index" keeps the list order across starts; an entry without
		// "index" counts as 0, and ties keep the order getAll returned.
		Collections.sort(saved, new Comparator<JSONObject>() {

			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.optInt("index") - b.optInt("index");
			}
		});
		for (JSONObject entry : saved) {
			String uid = entry.optString("uid");
			// Empty UIDs are skipped, and so are UIDs already held (ignoring case), so a second
			// call or instance adds no camera twice.
			if (uid.equals("") || findCamera(uid) >= 0) {
				continue;
			}
			// The user name always comes from Config.CAMERA_USERNAME; only name, UID and password
			// are read from the entry.
			MyCamera camera = new MyCamera(entry.optString("name"), uid, Config.CAMERA_USERNAME,
					entry.optString("password"));
			DeviceInfo dev = new DeviceInfo(camera.getUUID(), camera.getName(), uid, Config.CAMERA_USERNAME,
					camera.getPassword());
			// The live view leaves the camera's last frame here when it quits.
			File snap = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
					+ Environment.DIRECTORY_DCIM + "/LastFrame/" + uid + ".jpg");
			// Without the file the row starts with no snapshot; decodeFile gives null for a file
			// it cannot read.
			if (snap.exists()) {
				dev.Snapshot = BitmapFactory.decodeFile(snap.getAbsolutePath());
			}
			// Both lists grow together to keep the pairing by index.
			CameraList.add(camera);
			DeviceList.add(dev);
			// A camera gets a new UUID each time it is made, so its entry is written again.
			saveCamera(camera);
		}
	}

	/**
	 * Index of the first camera whose UID equals uid ignoring case, or -1 if there is none.
	 */
	private int findCamera(String uid) {
		for (int i = 0; i < CameraList.size(); i++) {
			if (uid.equalsIgnoreCase(CameraList.get(i).getUID())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Writes the camera as one JSON entry keyed by its UID, so saving again replaces the old
	 * entry. "index" is the camera's current place in CameraList, so the camera must be in the
	 * list first, or -1 is stored; the third camera is stored with index 2. A JSONException drops
	 * the save.
	 */
	private void saveCamera(MyCamera camera) {
		JSONObject entry = new JSONObject();
		try {
			entry.put("uid", camera.getUID());
			entry.put("uuid", camera.getUUID());
			entry.put("name", camera.getName());
			entry.put("password", camera.getPassword());
			entry.put("index", CameraList.indexOf(camera));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		SharedPreferences.Editor editor = getSharedPreferences(CAMERA_LIST, MODE_PRIVATE).edit();
		editor.putString(camera.getUID(), entry.toString());
		// commit writes before it returns, so the entry is on disk when this method ends.
		editor.commit();
	}

	/**
	 * Registers this screen for results, then marks the row connecting and opens the session and
	 * channel unless both are already connected.
	 */
	private void connectCamera(MyCamera camera, DeviceInfo dev) {
		camera.registerIOTCListener(this);
		if (!camera.isSessionConnected() || !camera.isChannelConnected(dev.ChannelIndex)) {
			dev.Status = getString(R.string.home_fragment_camera_connecting);
			dev.Online = false;
			// The session is opened by UID before start opens the row's channel with the view
			// account and password.
			camera.connect(camera.getUID());
			camera.start(dev.ChannelIndex, dev.View_Account, dev.View_Password);
		}
	}

	private void openLiveView(int position) {
		// A position outside the lists opens nothing.
		if (position < 0 || position >= DeviceList.size()) {
			return;
		}
		MyCamera camera = CameraList.get(position);
		DeviceInfo dev = DeviceList.get(position);
		Bundle bundle = new Bundle();
		bundle.putString("dev_uid", dev.UID);
		bundle.putString("dev_uuid", dev.UUID);
		bundle.putString("conn_status", dev.Status);
		bundle.putInt("camera_channel", dev.ChannelIndex);
		bundle.putString("dev_nickname", dev.NickName);
		bundle.putString("view_acc", dev.View_Account);
		bundle.putString("view_pwd", dev.View_Password);
		// Neither the firmware version nor the platform is known to the app: 0 leaves the live
		// view to ask the camera for its time zone unless the camera reported its row already.
		bundle.putInt("version", 0);
		bundle.putInt("platForm", 0);
		bundle.putInt("tzID", camera.getTimeZoneId());
		bundle.putInt("camera_version", 0);
		Intent intent = new Intent(this, LiveViewActivity_jhtcid.class);
		intent.putExtras(bundle);
		// Started for a result so that onActivityResult can take back the camera's last frame.
		startActivityForResult(intent, Msg.REQUEST_CODE_CAMERA_VIEW);
		MyUtils.animationRunIn(this);
	}

	/**
	 * The live view returns the camera it showed and, when it could save one, the path of its
	 * last frame ("dev_snap").
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Msg.REQUEST_CODE_CAMERA_VIEW && data != null && data.getExtras() != null) {
			Bundle bundle = data.getExtras();
			String uid = bundle.getString("dev_uid", "");
			String uuid = bundle.getString("dev_uuid", "");
			String snap = bundle.getString("dev_snap");
			// The row must match both UID and UUID, ignoring case; a missing or unreadable frame
			// keeps the old snapshot.
			for (DeviceInfo dev : DeviceList) {
				if (uid.equalsIgnoreCase(dev.UID) && uuid.equalsIgnoreCase(dev.UUID)) {
					if (snap != null && new File(snap).exists()) {
						Bitmap bmp = BitmapFactory.decodeFile(snap);
						if (bmp != null) {
							dev.Snapshot = bmp;
						}
					}
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Brought back to front by the add-camera screens (REORDER_TO_FRONT); the time zone screen
	 * names the camera it added with "dev_uid" and "dev_uuid".
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent() return this newest intent from now on.
		setIntent(intent);
		Bundle bundle = intent.getExtras();
		// Without "dev_uid" the screen only redraws the list.
		if (bundle != null && bundle.getString("dev_uid") != null) {
			String uid = bundle.getString("dev_uid");
			String uuid = bundle.getString("dev_uuid", "");
			// Only a camera matching both UID and UUID is connected; if none matches, nothing is
			// connected here.
			for (int i = 0; i < CameraList.size(); i++) {
				MyCamera camera = CameraList.get(i);
				if (uid.equalsIgnoreCase(camera.getUID()) && uuid.equalsIgnoreCase(camera.getUUID())) {
					connectCamera(camera, DeviceList.get(i));
					break;
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The add-camera screens put a camera into the lists while this screen is behind them.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Called by BindCameraSetTimeZoneActivity once the new camera's time zone is set (or timed
	 * out). The Wi-Fi setup screen has put it into the lists already; it is added only if not.
	 */
	@Override
	public void onNewCameraAdd(MyCamera camera, DeviceInfo mDevice) {
		// indexOf compares by equals, so a camera the Wi-Fi setup screen already added is found
		// here.
		int index = CameraList.indexOf(camera);
		if (index < 0) {
			// With no DeviceInfo given, one is built from the camera with the default user name.
			if (mDevice == null) {
				mDevice = new DeviceInfo(camera.getUUID(), camera.getName(), camera.getUID(),
						Config.CAMERA_USERNAME, camera.getPassword());
			}
			CameraList.add(camera);
			DeviceList.add(mDevice);
		} else {
			// For a camera already listed, its own DeviceInfo is used and the one passed in is
			// dropped, so the pairing stays intact.
			mDevice = DeviceList.get(index);
		}
		// Saved after the add so that the stored index is the camera's place in the list.
		saveCamera(camera);
		connectCamera(camera, mDevice);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending status posts so none reaches the adapter after the screen is gone.
		handler.removeCallbacksAndMessages(null);
		instances--;
		// Every instance unregisters from every camera, but only the last one also stops channel 0
		// and closes the session; with two instances alive, destroying the first leaves instances
		// at 1 and the sessions open.
		for (MyCamera camera : CameraList) {
			camera.unregisterIOTCListener(this);
			if (instances == 0) {
				camera.stop(0);
				camera.disconnect();
			}
		}
		if (instances == 0) {
			locationUtil.stop();
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// Runs on the camera's thread, so the result is only posted here; handleMessage changes
		// the rows on the main thread.
		Message msg = handler.obtainMessage(0, SESSION_INFO, resultCode, camera);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		Message msg = handler.obtainMessage(0, avChannel, resultCode, camera);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}
