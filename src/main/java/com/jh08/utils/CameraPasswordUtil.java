/*
 * Builds a new camera password by drawing PASSWORD_LENGTH characters, each independently and
 * evenly, from CHARS with one shared SecureRandom.
 */
package com.jh08.utils;

import java.security.SecureRandom;

/**
 * Makes the password a new camera is given when it is added.
 */
public class CameraPasswordUtil {

	/** Letters and digits only, so the password survives every field it is sent in. */
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	public static final int PASSWORD_LENGTH = 8;

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * A new random password of eight letters and digits.
	 */
	public static String getRandomPassword() {
		StringBuilder password = new StringBuilder(PASSWORD_LENGTH);
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			// CHARS holds 62 letters and digits, so nextInt gives an index from 0 to 61 and every
			// draw is one of them.
			password.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return password.toString();
	}

}
