/*
 * Formats the current time with a new SimpleDateFormat on each call, so the methods share no
 * formatter between threads; Locale.US keeps the digits Western whatever the phone's language.
 */
package com.jh08.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The phone's current date and time as text.
 */
public class DateUtils {

	/**
	 * Today, e.g. "2016-03-25".
	 */
	public static String currentDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/**
	 * Now to the second without separators, e.g. "20160325134501", usable as a file name.
	 */
	public static String currentDatetime() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

}
