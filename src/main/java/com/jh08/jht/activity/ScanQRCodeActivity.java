/*
 * Scans a camera's QR code. Once the preview surface exists and the screen is resumed, the
 * CameraManager camera is bound to the surface with this screen as preview callback, and each
 * frame is decoded until one gives text. surfaceCreated and onResume both try startScan, so
 * whichever comes last starts it; onPause turns the torch off and closes the camera. A successful
 * read and the back action both leave by starting another add-camera screen and finishing this
 * one.
 */
package com.jh08.jht.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.fennovel.zxing.CameraManager;
import com.fennovel.zxing.LightControl;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jh08.Application.MyApplication;
import com.jh08.utils.MyUtils;

import java.io.IOException;

/**
 * Reads the camera UID from its QR code in the phone camera's preview; the first code read is
 * handed to AddCameraSetWiFiActivity in the "dev_uid" extra. The torch button switches the torch.
 */
public class ScanQRCodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private SurfaceHolder holder; // the preview's surface while it exists
	private final LightControl light = new LightControl();
	private ImageView lightControl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_camera_activity);
		MyApplication.getInstance().addActivity(this);

		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
		lightControl = (ImageView) findViewById(R.id.btn_light_control);
		lightControl.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The icon is set after the switch so it follows the torch's new state.
				if (light.getIsOn()) {
					light.turnOff();
				} else {
					light.turnOn();
				}
				showLight();
			}
		});
		ImageView goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				goBack();
			}
		});
	}

	private void showLight() {
		lightControl.setImageResource(light.getIsOn() ? R.drawable.torch_on : R.drawable.torch_off);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On first start the surface does not exist yet and surfaceCreated starts the scan; after
		// a pause with the surface kept, this starts it again.
		if (holder != null) {
			startScan();
		}
	}

	@Override
	protected void onPause() {
		// The torch is turned off and its icon reset before the camera closes, so the screen comes
		// back showing it off.
		if (light.getIsOn()) {
			light.turnOff();
			showLight();
		}
		CameraManager.get().closeCamera();
		super.onPause();
	}

	private void startScan() {
		Camera camera = CameraManager.get().getCamera();
		// A null camera means no preview and no scan.
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// If the surface cannot take the preview, the scan is given up without a message.
			return;
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		startScan();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that onResume does not start a preview on a surface that is gone.
		this.holder = null;
	}

	// Each NV21 preview frame: its luminance plane is read for a QR code; a frame without one is skipped.
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The crop covers the whole preview size from its top-left corner, with no mirroring.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String uid;
		try {
			uid = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
					size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
		} catch (ReaderException e) {
			return;
		}
		// Unhooked first so that later frames cannot start a second setup screen.
		camera.setPreviewCallback(null);
		Intent intent = new Intent(ScanQRCodeActivity.this, AddCameraSetWiFiActivity.class);
		intent.putExtra("dev_uid", uid);
		// REORDER_TO_FRONT brings an existing Wi-Fi setup screen forward instead of stacking
		// another one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
		MyUtils.animationRunIn(ScanQRCodeActivity.this);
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
		// Back takes the same route as the arrow instead of falling to the screen below.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
