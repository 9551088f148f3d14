/*
 * Stand-in for the push SDK's JPushInterface: setAliasAndTags, onResume and onPause. There is no
 * push service here; it keeps the alias and tags it was last given (readable through the static
 * getters), records whether a screen is resumed, and answers a callback with 0 (success) on the
 * calling thread.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	private static String alias = null;
	private static Set<String> tags = null;
	private static int setCount = 0;
	private static boolean resumed = false;
	private static int resumeCount = 0;
	private static int pauseCount = 0;

	/**
	 * Keeps the alias and tags; a null alias or null tags leave what was kept before, an empty
	 * alias or an empty set replace it (clear it).
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags,
			TagAliasCallback callback) {
		String keptAlias;
		Set<String> keptTags;
		synchronized (JPushInterface.class) {
			if (alias != null) {
				JPushInterface.alias = alias;
			}
			if (tags != null) {
				JPushInterface.tags = Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
			}
			setCount++;
			keptAlias = JPushInterface.alias;
			keptTags = JPushInterface.tags;
		}
		if (callback != null) {
			callback.gotResult(0, keptAlias, keptTags);
		}
	}

	public static synchronized void onResume(Context context) {
		resumed = true;
		resumeCount++;
	}

	public static synchronized void onPause(Context context) {
		resumed = false;
		pauseCount++;
	}

	/** The alias last set (null when never set). */
	public static synchronized String getAlias() {
		return alias;
	}

	/** The tags last set, unmodifiable (null when never set). */
	public static synchronized Set<String> getTags() {
		return tags;
	}

	/** How many times setAliasAndTags was called. */
	public static synchronized int getSetCount() {
		return setCount;
	}

	public static synchronized boolean isResumed() {
		return resumed;
	}

	public static synchronized int getResumeCount() {
		return resumeCount;
	}

	public static synchronized int getPauseCount() {
		return pauseCount;
	}

	/** Forgets everything kept (for tests). */
	public static synchronized void reset() {
		alias = null;
		tags = null;
		setCount = 0;
		resumed = false;
		resumeCount = 0;
		pauseCount = 0;
	}
}
