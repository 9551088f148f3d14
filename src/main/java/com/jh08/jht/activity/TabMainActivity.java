/*
 * Builds everything once in onCreate from the extras: the title comes from the matching camera in
 * FragmentMainActivity.CameraList, and each file of the folder becomes one list row whose image is
 * decoded at full size every time the row is drawn. The back arrow and the back key both close the
 * screen with the exit animation.
 */
package com.jh08.jht.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh08.Application.MyApplication;
import com.jh08.bean.MyCamera;
import com.jh08.utils.MyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Playback and pictures of one camera, opened from the live view with "dev_uid", "dev_uuid",
 * "dev_nickname", "snap", "images_path" and the other extras. It shows the camera's name and UID,
 * and the pictures in the folder "images_path" names (the camera's snapshots), newest first; ""
 * names no folder and leaves the list empty.
 */
public class TabMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost_main);
		MyApplication.getInstance().addActivity(this);

		// Defaults keep every value non-null for the comparisons and the File below when the
		// bundle or a key is missing.
		String devUID = "", devUUID = "", name = "", imagesPath = "";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			devUID = bundle.getString("dev_uid", "");
			devUUID = bundle.getString("dev_uuid", "");
			name = bundle.getString("dev_nickname", "");
			imagesPath = bundle.getString("images_path", "");
		}
		// The camera's own name wins over the nickname the live view was opened with.
		for (MyCamera camera : FragmentMainActivity.CameraList) {
			// Both UID and UUID must match, ignoring case; with no match the nickname extra stays
			// as the title.
			if (devUID.equalsIgnoreCase(camera.getUID()) && devUUID.equalsIgnoreCase(camera.getUUID())) {
				name = camera.getName();
				break;
			}
		}
		((TextView) findViewById(R.id.cameraName)).setText(name);
		((TextView) findViewById(R.id.txtUID)).setText(devUID);

		ArrayList<File> images = new ArrayList<File>();
		// listFiles gives null when the path is not a readable folder, which leaves the list
		// empty; every entry of the folder is listed, subfolders included.
		File[] files = new File(imagesPath).listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {

				public int compare(File a, File b) {
					// b before a sorts by last-modified time, newest first; Long.compare avoids
					// the overflow a subtraction cast to int could hit.
					return Long.compare(b.lastModified(), a.lastModified());
				}
			});
			images.addAll(Arrays.asList(files));
		}
		((ListView) findViewById(R.id.listView)).setAdapter(new ArrayAdapter<File>(this, 0, images) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused; otherwise a new ImageView is made for this row.
				ImageView image = convertView != null ? (ImageView) convertView : new ImageView(TabMainActivity.this);
				image.setAdjustViewBounds(true);
				// decodeFile gives null for a file that is not an image, which leaves the row
				// blank.
				image.setImageBitmap(BitmapFactory.decodeFile(getItem(position).getPath()));
				return image;
			}
		});

		ImageView goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
				MyUtils.animationRunOut(TabMainActivity.this);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so the screen closes with the exit animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			MyUtils.animationRunOut(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
