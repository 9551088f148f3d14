/*
 * Stand-in for the push SDK's JPushInterface: setAliasAndTags, onResume and onPause. There is no
 * push service here; it keeps the alias and tags it was last given (readable through getTags)
 * and answers a callback with 0 (success) on the calling thread.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	private static String alias = null;
	private static Set<String> tags = null;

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
			keptAlias = JPushInterface.alias;
			keptTags = JPushInterface.tags;
		}
		if (callback != null) {
			callback.gotResult(0, keptAlias, keptTags);
		}
	}

	/**
	 * Does nothing here. In the push SDK, onResume and onPause feed its usage statistics.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** The tags last set, unmodifiable (null when never set). */
	public static synchronized Set<String> getTags() {
		return tags;
	}

	/** Forgets everything kept (for tests). */
	public static synchronized void reset() {
		alias = null;
		tags = null;
	}
}
