/*
 * Stand-in for the push SDK's TagAliasCallback: told how setting the alias and tags ended
 * (responseCode 0 = success). The replacement JPushInterface keeps them locally and always
 * answers 0.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int responseCode, String alias, Set<String> tags);
}
