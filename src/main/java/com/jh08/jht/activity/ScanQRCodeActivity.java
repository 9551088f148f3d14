package com.jh08.jht.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jh08.Application.MyApplication;
import com.jh08.utils.MyUtils;

/**
 * Takes the camera UID that the QR code carries. There is no camera to scan with here, so the
 * UID is typed; OK hands it to AddCameraSetWiFiActivity in the "dev_uid" extra.
 */
public class ScanQRCodeActivity extends Activity {
	private EditText UID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.manual_input_uid_activity);
		MyApplication.getInstance().addActivity(this);

		UID = (EditText) findViewById(R.id.UID);
		Button OK = (Button) findViewById(R.id.OK);
		OK.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String uid = UID.getText().toString().trim();
				if (uid.equals("")) {
					Toast.makeText(ScanQRCodeActivity.this, getResources().getString(R.string.txtPleaseInputUID),
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(ScanQRCodeActivity.this, AddCameraSetWiFiActivity.class);
				intent.putExtra("dev_uid", uid);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
				MyUtils.animationRunIn(ScanQRCodeActivity.this);
			}
		});
		ImageView goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				goBack();
			}
		});
	}

	// AddCameraActivity finished itself when it opened this screen.
	private void goBack() {
		Intent intent = new Intent(this, AddCameraActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
		MyUtils.animationRunOut(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
