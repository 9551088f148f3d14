/*
 * Stand-in for the Baidu location SDK's BDLocationListener: told of each location fix. The
 * replacement LocationClient hands on to Android's LocationManager and calls it on the main thread.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
