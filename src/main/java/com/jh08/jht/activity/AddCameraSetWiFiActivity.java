/*
 * next validates the input and rejects a UID already in FragmentMainActivity.CameraList, then
 * creates a MyCamera, arms a 30-second time-out and connects. The SDK's session and channel
 * callbacks are posted to the handler. When channel 0 connects, the handler calls bind; on a
 * failure code or the time-out, it calls fail. mCamera is the only link to the attempt in
 * progress: bind hands the camera on and clears the field, while fail and onDestroy close it
 * through releaseCamera.
 */
package com.jh08.jht.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.Application.MyApplication;
import com.jh08.bean.Config;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MyCamera;
import com.jh08.utils.MyUtils;
import com.jh08.utils.WifiAdmin;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

/**
 * 添加摄像机：输入UID和密码
 * Takes the new camera's UID (typed, or from ScanQRCodeActivity's "dev_uid" extra) and its
 * password (prefilled with the one AddCameraActivity generated), connects to it and, once channel
 * 0 is up, puts it into FragmentMainActivity's lists and moves on to the time zone screen.
 */
public class AddCameraSetWiFiActivity extends Activity implements IRegisterIOTCListener {

	/**
	 * Marker for session results in arg1, kept apart from channel numbers so that a session result
	 * is never taken for channel 0.
	 */
	private static final int SESSION_INFO = -1;
	/** Posted when the camera has not answered in time. */
	private static final int CONNECT_TIMEOUT = -60;
	/**
	 * 30,000 ms: how long the loading dialog waits for an answer before the attempt is given up.
	 */
	private static final long CONNECT_TIMEOUT_MS = 30 * 1000;

	private EditText UID, password;
	private MyCamera mCamera;

	/**
	 * Session and channel results of the camera being tried, posted from its thread: msg.arg1 is
	 * the channel or SESSION_INFO, msg.arg2 the result code. Results of an earlier try are dropped.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A time-out that arrives when no attempt is pending is ignored. bind and fail remove
			// the time-out, so normally it arrives only while the camera has not answered.
			if (msg.what == CONNECT_TIMEOUT) {
				if (mCamera != null) {
					fail(R.string.home_fragment_camera_connection_failed);
				}
				return;
			}
			// msg.obj is the Camera the callback came from. Results of an attempt that was
			// released, or that arrive after bind cleared mCamera, are dropped here.
			if (mCamera == null || msg.obj != mCamera) {
				return;
			}
			// Codes not listed here leave the attempt running, still bounded by the time-out.
			switch (msg.arg2) {
			case Camera.CONNECTION_STATE_CONNECTED:
				// Only channel 0 counts. A connected session (arg1 SESSION_INFO) just waits for
				// its channel.
				if (msg.arg1 == 0) {
					bind();
				}
				break;
			case Camera.CONNECTION_STATE_UNKNOWN_DEVICE:
				fail(R.string.home_fragment_camera_unknow_device);
				break;
			case Camera.CONNECTION_STATE_WRONG_PASSWORD:
				fail(R.string.home_fragment_camera_wrong_password);
				break;
			case Camera.CONNECTION_STATE_CONNECT_FAILED:
			// A disconnect during the attempt is treated the same as a failed connection.
			case Camera.CONNECTION_STATE_DISCONNECTED:
				fail(R.string.home_fragment_camera_connection_failed);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input_wifi_activity);
		MyApplication.getInstance().addActivity(this);

		UID = (EditText) findViewById(R.id.UID);
		password = (EditText) findViewById(R.id.password);
		TextView wifiSSID = (TextView) findViewById(R.id.wifiSSID);
		// Shows the SSID that WifiAdmin reports for the network the phone is on now.
		wifiSSID.setText(new WifiAdmin(getApplicationContext()).getSSID());
		readIntent(getIntent());

		Button buttonNext = (Button) findViewById(R.id.buttonNext);
		buttonNext.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				next();
			}
		});
		ImageView goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				goBack();
			}
		});
	}

	private void readIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		// Only a non-null "dev_uid" fills the field; a screen opened without a scan leaves it
		// empty for typing.
		if (bundle != null && bundle.getString("dev_uid") != null) {
			UID.setText(bundle.getString("dev_uid"));
		}
		SharedPreferences sp = getApplicationContext().getSharedPreferences("account", MODE_PRIVATE);
		// Falls back to "", which leaves the field empty for the user to type.
		password.setText(sp.getString("cameraPassword", ""));
	}

	private void next() {
		String uid = UID.getText().toString().trim();
		String pwd = password.getText().toString().trim();
		// Both fields were trimmed, so input of only spaces counts as empty.
		if (uid.equals("")) {
			Toast.makeText(this, getResources().getString(R.string.txtPleaseInputUID), Toast.LENGTH_SHORT).show();
			return;
		}
		if (pwd.equals("")) {
			Toast.makeText(this, getResources().getString(R.string.txtPleaseInputPassword), Toast.LENGTH_SHORT).show();
			return;
		}
		// UIDs are compared ignoring case, so "abc" and "ABC" count as the same camera.
		for (MyCamera camera : FragmentMainActivity.CameraList) {
			if (uid.equalsIgnoreCase(camera.getUID())) {
				Toast.makeText(this, getResources().getString(R.string.txtCameraExist), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Pressing Next while an attempt is running first closes that attempt. Only one MyCamera
		// is ever pending, and the handler drops the late results of the closed one.
		releaseCamera();
		MyUtils.creatLoadingDialog(this);
		mCamera = new MyCamera(getResources().getString(R.string.txtCamera), uid, Config.CAMERA_USERNAME, pwd);
		mCamera.registerIOTCListener(this);
		// Armed before connect, and removed by whichever of bind or fail runs first.
		handler.sendEmptyMessageDelayed(CONNECT_TIMEOUT, CONNECT_TIMEOUT_MS);
		mCamera.connect(uid);
		// Opens channel 0 with the fixed account name and the typed password; its result arrives
		// through receiveChannelInfo.
		mCamera.start(0, Config.CAMERA_USERNAME, pwd);
	}

	/**
	 * Channel 0 is up: the camera and its DeviceInfo go into the lists, where the time zone
	 * screen looks them up by "dev_uid" and "dev_uuid". The session stays open for it.
	 */
	private void bind() {
		// Cancels the pending time-out. Because mCamera is cleared next, any later result from
		// this camera is dropped as well.
		handler.removeMessages(CONNECT_TIMEOUT);
		MyUtils.stopLoadingDialog();
		MyCamera camera = mCamera;
		mCamera = null;
		// Unregistered so that the finished screen gets no more callbacks from a camera it has
		// handed on.
		camera.unregisterIOTCListener(this);

		DeviceInfo dev = new DeviceInfo(camera.getUUID(), camera.getName(), camera.getUID(), Config.CAMERA_USERNAME,
				camera.getPassword());
		dev.Status = getResources().getString(R.string.home_fragment_camera_connected);
		dev.Online = true;
		// CameraList and DeviceList are appended together, so a camera and its DeviceInfo keep the
		// same position.
		FragmentMainActivity.CameraList.add(camera);
		FragmentMainActivity.DeviceList.add(dev);

		Intent intent = new Intent(this, BindCameraSetTimeZoneActivity.class);
		intent.putExtra("dev_uid", camera.getUID());
		intent.putExtra("dev_uuid", camera.getUUID());
		startActivity(intent);
		finish();
		MyUtils.animationRunIn(this);
	}

	private void fail(int message) {
		handler.removeMessages(CONNECT_TIMEOUT);
		MyUtils.stopLoadingDialog();
		// Closes the session so the user can press Next again with changed input.
		releaseCamera();
		Toast.makeText(this, getResources().getString(message), Toast.LENGTH_SHORT).show();
	}

	/** Closes the session of a camera that was tried but not handed on. */
	private void releaseCamera() {
		// Does nothing after bind, because bind clears mCamera; a camera that was handed on is
		// never stopped here.
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
			// Stops channel 0 before disconnecting the session that carries it.
			mCamera.stop(0);
			mCamera.disconnect();
			mCamera = null;
		}
	}

	// AddCameraActivity finished itself when it opened this screen (or the scan screen).
	private void goBack() {
		Intent intent = new Intent(this, AddCameraActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
		MyUtils.animationRunOut(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to AddCameraActivity rather than the previous screen, bringing an existing
		// instance to the front if one exists.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes queued results and the time-out, so no handler message runs on the destroyed
		// screen.
		handler.removeCallbacksAndMessages(null);
		MyUtils.stopLoadingDialog();
		// An attempt still pending when the screen goes away is closed; a camera that was already
		// bound is left running.
		releaseCamera();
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
		// Runs on the camera's thread. The result is posted with the camera as obj so the handler
		// can tell which attempt it belongs to.
		handler.sendMessage(handler.obtainMessage(0, SESSION_INFO, resultCode, camera));
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		// Works like receiveSessionInfo, but with the channel number in arg1.
		handler.sendMessage(handler.obtainMessage(0, avChannel, resultCode, camera));
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}
