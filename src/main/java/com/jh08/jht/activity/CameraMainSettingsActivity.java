/*
 * onCreate finds the MyCamera in FragmentMainActivity.CameraList that matches both "dev_uid" and
 * "dev_uuid", listens to it, records both ids in the preferences named by the UID, and builds the
 * time-zone list from BindCameraSetTimeZoneActivity's CSV. Picking a row remembers the row and
 * sends the zone to the camera. Every IO control reply is forwarded to the handler, which finishes
 * the screen with a result only for type 945. Alert choices come back through onActivityResult and
 * the static isSelected map and are written to the same preferences file.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh08.Application.MyApplication;
import com.jh08.adapter.TimeZoneAdapter;
import com.jh08.bean.MyCamera;
import com.jh08.bean.TimeZoneBean;
import com.jh08.utils.MyUtils;
import com.jh08.utils.Msg;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Settings of one camera, opened from the live view. The camera's UID names the preferences file
 * that AlertSettingActivity and AdvancedSettingSetWiFiActivity read. A zone picked from the
 * time-zone list goes to the camera (2329); on its answer (945) the screen returns the row as
 * "timeZoneID" to the live view, which shows it and syncs the clock.
 */
public class CameraMainSettingsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		IRegisterIOTCListener {


	/** UID of the camera being set; the name of its preferences file. */
	public static String devUID = "";
	/** Alert rows by Alarm_Name entry, true when checked. AlertSettingActivity fills it. */
	public static HashMap<String, Boolean> isSelected = new HashMap<String, Boolean>();

	/** Preference keys of the alert rows, by row: 0 motion, 1 sound. */
	private static final String[] ALERT_KEYS = { "sensitivity_md", "vol_alarm_sensitivity" };

	/**
	 * Together with devUID, selects a single CameraList entry, since two entries can share a UID.
	 */
	private String devUUID = "";
	private MyCamera mCamera;
	private String[] timeZoneList;
	private ArrayList<TimeZoneBean> list = new ArrayList<TimeZoneBean>();
	private ListView listView;
	private TextView txtTimeZone;
	/** The row sent to the camera last. */
	private int mPostition = -1;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Any reply of this type finishes the screen, whichever request it answers; if no row
			// was picked yet, the result carries -1.
			if (msg.what == 945) {
				setResult(RESULT_OK, new Intent().putExtra("timeZoneID", mPostition));
				finish();
				MyUtils.animationRunOut(CameraMainSettingsActivity.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_main_settings_activity);
		MyApplication.getInstance().addActivity(this);

		String nickName = "";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// devUID is static, so without extras it keeps the UID from the screen opened before.
			// Missing keys become "", which matches no camera.
			devUID = bundle.getString("dev_uid", "");
			devUUID = bundle.getString("dev_uuid", "");
			nickName = bundle.getString("dev_nickname", "");
		}
		for (MyCamera camera : FragmentMainActivity.CameraList) {
			// Both ids must match, ignoring case, because the same UID can be added more than once
			// under different UUIDs.
			if (devUID.equalsIgnoreCase(camera.getUID()) && devUUID.equalsIgnoreCase(camera.getUUID())) {
				nickName = camera.getName();
				mCamera = camera;
				// Listens for the whole life of the screen; onDestroy unregisters it.
				mCamera.registerIOTCListener(this);
				break;
			}
		}
		// AdvancedSettingSetWiFiActivity finds its camera through these two entries.
		SharedPreferences.Editor editor = getSharedPreferences(devUID, 0).edit();
		editor.putString("dev_uid", devUID);
		editor.putString("dev_uuid", devUUID);
		// commit writes synchronously, so both entries are stored before the Wi-Fi screen can be
		// opened.
		editor.commit();

		((TextView) findViewById(R.id.cameraName)).setText(nickName);
		((ImageView) findViewById(R.id.goBack)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.alertSettingsLin)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.wifiLin)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.FTPAccessibilityRel)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.cameraTimeZoneLin)).setOnClickListener(this);

		timeZoneList = BindCameraSetTimeZoneActivity.getTimeZoneCSV(this);
		for (String row : timeZoneList) {
			// Each row is comma-separated and must have at least six columns: column 0 holds the
			// name and column 5 the offset.
			String[] temp = row.split(",");
			TimeZoneBean zone = new TimeZoneBean();
			zone.setName(temp[0]);
			zone.setOffSet(temp[5]);
			list.add(zone);
		}
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new TimeZoneAdapter(this, list));
		listView.setOnItemClickListener(this);
		// The camera's zone, kept as 0x01000000 + row as the live view decodes it.
		txtTimeZone = (TextView) findViewById(R.id.txtTimeZone);
		// For example, a stored id of 0x01000005 gives row 5. The mask keeps the result between 0
		// and 0xFFFFFF, so only the -1 for no camera fails the lower bound, and the upper bound
		// rejects rows beyond the table.
		int row = mCamera == null ? -1 : (mCamera.getTimeZoneId() - 0x01000000) & 0x00FFFFFF;
		if (row >= 0 && row < list.size()) {
			txtTimeZone.setText(list.get(row).getName());
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.goBack:
			finish();
			MyUtils.animationRunOut(this);
			break;
		case R.id.alertSettingsLin:
			intent.setClass(this, AlertSettingActivity.class);
			startActivityForResult(intent, Msg.REQUEST_CODE_ALERT_SETTING);
			MyUtils.animationRunIn(this);
			break;
		case R.id.wifiLin:
			intent.setClass(this, AdvancedSettingSetWiFiActivity.class);
			startActivity(intent);
			MyUtils.animationRunIn(this);
			break;
		case R.id.FTPAccessibilityRel:
			intent.setClass(this, FTPUploadAccessibilityActivity.class);
			intent.putExtra("dev_uid", devUID);
			intent.putExtra("dev_uuid", devUUID);
			startActivityForResult(intent, Msg.REQUEST_CODE_FTPUPLOAD_ACCESSIBILITY);
			MyUtils.animationRunIn(this);
			break;
		case R.id.cameraTimeZoneLin:
			// Shows or hides the list; picking a row does not hide it again.
			listView.setVisibility(listView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		}
	}

	/** Sends the picked zone to the camera as BindCameraSetTimeZoneActivity does. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without a matched camera, a tap does nothing, not even update the label.
		if (mCamera != null) {
			// Remembered so the handler can return it when the camera answers.
			mPostition = position;
			txtTimeZone.setText(list.get(position).getName());
			String[] temp = timeZoneList[position].split(",");
			// Passes the first six characters of column 5, the offset in its "+08:00" form, which
			// getTimeZonetDate turns into minutes; that text must be at least six characters long.
			int totalMinute = BindCameraSetTimeZoneActivity.getTimeZonetDate(temp[5].substring(0, 6));
			// The request carries the device's own support flag echoed back, the minutes, the row
			// and the split CSV row.
			mCamera.sendIOCtrl(0, Msg.IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ2,
					BindCameraSetTimeZoneActivity.getTimeZoneData(mCamera.getIsSupportTimeZone(), totalMinute, position, temp));
		}
	}

	/**
	 * AlertSettingActivity leaves the rows in isSelected. A checked row is stored as its
	 * Alarm_Value entry, which is what AlertSettingActivity compares with when it reads the row
	 * back; an unchecked row as a value that differs from it (0, or -1 where the entry is 0).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed result from the alert screen is written; a cancelled one leaves the
		// stored values unchanged.
		if (requestCode == Msg.REQUEST_CODE_ALERT_SETTING && resultCode == RESULT_OK) {
			String[] name = getResources().getStringArray(R.array.Alarm_Name);
			String[] value = getResources().getStringArray(R.array.Alarm_Value);
			SharedPreferences.Editor editor = getSharedPreferences(devUID, 0).edit();
			// The loop stops at the shortest of names, values and keys, so extra entries in any of
			// them are never stored.
			for (int i = 0; i < name.length && i < value.length && i < ALERT_KEYS.length; i++) {
				// Alarm_Value entries must be integers, or parseInt throws here.
				int on = Integer.parseInt(value[i]);
				// A row missing from isSelected counts as unchecked.
				Boolean checked = isSelected.get(name[i]);
				if (checked != null && checked) {
					editor.putInt(ALERT_KEYS[i], on);
				} else {
					// For example, an entry of 3 is stored as 3 when checked and 0 when not; an
					// entry of 0 is stored as 0 or -1.
					editor.putInt(ALERT_KEYS[i], on == 0 ? -1 : 0);
				}
			}
			editor.commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			MyUtils.animationRunOut(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered so the finished screen no longer receives replies or posts to its handler.
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bitmap) {}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNum, int frameCount,
			int incompleteFrameCount) {}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {}

	/** Answers go to the main thread, where the screen can finish. */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Called on the camera's thread; only the message type is passed on, and the reply's bytes
		// are not read.
		handler.sendEmptyMessage(avIOCtrlMsgType);
	}
}
