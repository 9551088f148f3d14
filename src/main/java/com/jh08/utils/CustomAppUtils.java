/*
 * Tells which app variant is built by comparing the integer resource JpushID with an AppType code.
 * Each check reads the resource again, and a variant whose code matches no AppType value makes all
 * three return false.
 */
package com.jh08.utils;

import android.content.Context;

import com.jh08.jht.activity.R;

public class CustomAppUtils {
	public static boolean isWattioCustom(Context context){
		return context.getResources().getInteger(R.integer.JpushID) == AppType.WATTIOAPP;
	}
	public static boolean isJHTCamera(Context context){
		return context.getResources().getInteger(R.integer.JpushID) == AppType.JHTCAMERA;
	}
	public static boolean isJHTCamera_CID(Context context){
		return context.getResources().getInteger(R.integer.JpushID) == AppType.JHTCAMERA_CID;
	}
}
