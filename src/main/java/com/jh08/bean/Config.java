package com.jh08.bean;

/**
 * Fixed settings of the app.
 */
public class Config {
	/** Account name a camera session is started with when the screen has no view account. */
	public static final String CAMERA_USERNAME = "admin";
	/**
	 * The demonstration account ("email" in the "account" preferences). Its cameras are not shared
	 * further, so the share entry is hidden for it.
	 */
	public static final String TEST_USER = "test@test.com";
}
