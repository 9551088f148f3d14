/*
 * Static wrappers around JPushInterface: setAliasAndTags registers the phone's alias and tag set,
 * whose result the shared callback only logs; getTag builds that set from
 * FragmentMainActivity.CameraList; and onResume and onPause pass a screen's lifecycle on to the
 * push service.
 */
package com.jh08.jpush;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.jh08.bean.MyCamera;
import com.jh08.jht.activity.FragmentMainActivity;

import java.util.LinkedHashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * Push registration: the phone is tagged with the UIDs of its cameras, so a camera's alert reaches
 * every phone that has it. Also tells the push service when a screen comes and goes.
 */
public class JPushUtil {
	private static final String TAG = "JPushUtil";

	private static final TagAliasCallback callback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Code 0 means success; any other code is only logged and nothing retries.
			if (code == 0) {
				Log.i(TAG, "alias/tags set: " + alias + " " + tags);
			} else {
				Log.w(TAG, "alias/tags not set, code " + code);
			}
		}
	};

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.setAliasAndTags(context, alias, tags, callback);
	}

	/**
	 * The UIDs of the saved cameras (FragmentMainActivity.CameraList), in list order.
	 */
	public static Set<String> getTag() {
		// LinkedHashSet drops repeated UIDs but keeps each one at its first place; an empty camera
		// list gives an empty set.
		Set<String> tags = new LinkedHashSet<String>();
		if (FragmentMainActivity.CameraList != null) {
			for (MyCamera camera : FragmentMainActivity.CameraList) {
				if (camera != null && camera.getUID() != null && !camera.getUID().equals("")) {
					tags.add(camera.getUID());
				}
			}
		}
		return tags;
	}

	public static void onResume(Activity activity) {
		JPushInterface.onResume(activity);
	}

	public static void onPause(Activity activity) {
		JPushInterface.onPause(activity);
	}

}
