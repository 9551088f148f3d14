/*
 * requestScreenStateUpdate registers one receiver for screen on, screen off and user present the
 * first time it is given a listener, and stopScreenStateUpdate unregisters it. The listener field
 * also serves as the registered flag, so the two calls must be paired on the same context.
 * Broadcasts are delivered on that context's main thread.
 */
package com.jh08.bean;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a listener when the screen goes on or off and when the user unlocks it, through a
 * receiver registered on the given context. Only changes are reported, not the state at
 * registration.
 */
public class ScreenObserver {
	private Context mContext;
	private ScreenBroadcastReceiver mScreenReceiver;
	private ScreenStateListener mScreenStateListener;

	public ScreenObserver(Context context) {
		mContext = context;
		mScreenReceiver = new ScreenBroadcastReceiver();
	}

	/**
	 * Starts the updates; a second call only replaces the listener.
	 */
	public void requestScreenStateUpdate(ScreenStateListener listener) {
		// The listener must not be null: a null listener would read as "not registered", and the
		// next call would register the receiver a second time.
		boolean registered = mScreenStateListener != null;
		mScreenStateListener = listener;
		if (!registered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			mContext.registerReceiver(mScreenReceiver, filter);
		}
	}

	/**
	 * Stops the updates; safe to call when none were requested.
	 */
	public void stopScreenStateUpdate() {
		if (mScreenStateListener != null) {
			mScreenStateListener = null;
			// Unregistering a receiver the context does not hold throws IllegalArgumentException.
			// The exception is swallowed so that stopping twice stays harmless.
			try {
				mContext.unregisterReceiver(mScreenReceiver);
			} catch (IllegalArgumentException e) {
				// not registered any more
			}
		}
	}

	/**
	 * True while the key guard is shown, i.e. the screen is on but not yet unlocked.
	 */
	public static boolean isScreenLocked(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// A missing KeyguardManager counts as unlocked.
		return km != null && km.inKeyguardRestrictedInputMode();
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Copied to a local so that the null check and the call use the same value.
			ScreenStateListener listener = mScreenStateListener;
			if (listener == null || intent == null) {
				return;
			}
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				listener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				listener.onScreenOff();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				listener.onUserPresent();
			}
		}
	}

	public interface ScreenStateListener {
		public void onScreenOn();

		public void onScreenOff();

		public void onUserPresent();
	}

}
