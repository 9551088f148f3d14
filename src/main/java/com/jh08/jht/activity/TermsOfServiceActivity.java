/*
 * Shows the text of R.string.txtLegal; the back arrow and the back key both go through goBack,
 * which brings AddCameraActivity to the front, or starts it, before this screen finishes.
 */
package com.jh08.jht.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh08.Application.MyApplication;
import com.jh08.utils.MyUtils;

/**
 * Shows the terms of service. AddCameraActivity finishes itself when it opens this screen, so
 * going back starts it again.
 */
public class TermsOfServiceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.terms_of_service_activity);
		MyApplication.getInstance().addActivity(this);

		TextView text = (TextView) findViewById(R.id.text);
		text.setText(getResources().getString(R.string.txtLegal));
		ImageView goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				goBack();
			}
		});
	}

	private void goBack() {
		Intent intent = new Intent(this, AddCameraActivity.class);
		// REORDER_TO_FRONT reuses an AddCameraActivity still in the task instead of stacking a
		// second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
		MyUtils.animationRunOut(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true stops the default handling, which would close this screen without
			// reopening the add screen.
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
