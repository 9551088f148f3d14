/*
 * Checks that the camera settings screen opens the alert rows with request code 113. It also
 * checks that the values those rows return are stored in preferences named by the camera's UID and
 * shown checked again on the next visit. The static lists and the isSelected map are reset first
 * so no state carries over between tests.
 */
package com.jh08.jht.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.ListView;

import com.jh08.bean.MyCamera;
import com.jh08.view.ListItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.HashMap;

/** The settings screen opens the alert rows (113) and stores what they return. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
	private static final String UID = "T3SETTINGS0000000001";
	private MyCamera cam;

	@Before
	public void setUp() {
		FragmentMainActivity.CameraList.clear();
		FragmentMainActivity.DeviceList.clear();
		FragmentMainActivity.list.clear();
		// A fresh map, so no selection from another test carries over.
		CameraMainSettingsActivity.isSelected = new HashMap<String, Boolean>();
		cam = new MyCamera("Porch", UID, "admin", "pw");
		FragmentMainActivity.CameraList.add(cam);
	}

	private static boolean[] rows(AlertSettingActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.listView);
		shadowOf(lv).populateItems();
		boolean[] b = new boolean[lv.getChildCount()];
		for (int i = 0; i < b.length; i++) {
			// Rows are ListItemView instances, and their checkbox gives the shown state.
			b[i] = ((ListItemView) lv.getChildAt(i)).getCheckBox().isChecked();
		}
		return b;
	}

	private static void toggle(AlertSettingActivity a, int row) {
		ListView lv = (ListView) a.findViewById(R.id.listView);
		shadowOf(lv).populateItems();
		lv.performItemClick(lv.getChildAt(row), row, row);
	}

	/** One visit: open the rows (113), check them, toggle, leave as the screen does, deliver its result. */
	private void visit(CameraMainSettingsActivity settings, boolean[] shown, boolean byKey, int... toggles) {
		settings.findViewById(R.id.alertSettingsLin).performClick();
		IntentForResult req = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(113, req.requestCode);
		AlertSettingActivity a = Robolectric.buildActivity(AlertSettingActivity.class, req.intent).setup().get();
		assertArrayEquals(shown, rows(a));
		for (int t : toggles) {
			toggle(a, t);
		}
		// Covers both ways of leaving: the back key and the goBack button.
		if (byKey) {
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} else {
			a.findViewById(R.id.goBack).performClick();
		}
		assertTrue(a.isFinishing());
		// Delivers the alert screen's result to settings, which stores it in preferences.
		shadowOf(settings).receiveResult(req.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	@Test
	public void alertRowsAreStoredAndShownAgainOnReopen() {
		Intent i = new Intent().putExtra("dev_uid", UID).putExtra("dev_uuid", cam.getUUID());
		CameraMainSettingsActivity settings = Robolectric.buildActivity(CameraMainSettingsActivity.class, i).setup().get();
		SharedPreferences p = settings.getSharedPreferences(UID, 0);

		// Both rows start unchecked, and row 0 is turned on.
		visit(settings, new boolean[] { false, false }, false, 0); // motion on
		// -9 is a default the screen never stores, so a missing key fails the check.
		assertEquals(80, p.getInt("sensitivity_md", -9));
		assertEquals(0, p.getInt("vol_alarm_sensitivity", -9));

		// Row 0 shows checked again on reopen; toggling both rows turns motion off and sound on.
		visit(settings, new boolean[] { true, false }, true, 0, 1); // motion off, sound on
		assertEquals(0, p.getInt("sensitivity_md", -9));
		assertEquals(60, p.getInt("vol_alarm_sensitivity", -9));
	}
}
