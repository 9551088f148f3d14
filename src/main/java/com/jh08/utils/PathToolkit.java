package com.jh08.utils;

/**
 * Path helpers for FTP.
 */
public class PathToolkit {

	/**
	 * A path as FTP servers take it: '/' as the separator, no doubled separators and no trailing
	 * one, e.g. "\\upload//cam\\" becomes "/upload/cam". An empty path is the root "/".
	 */
	public static String formatPath4FTP(String path) {
		if (path == null) {
			return "/";
		}
		String formatted = path.trim().replace('\\', '/');
		while (formatted.contains("//")) {
			formatted = formatted.replace("//", "/");
		}
		if (formatted.length() > 1 && formatted.endsWith("/")) {
			formatted = formatted.substring(0, formatted.length() - 1);
		}
		if (formatted.equals("")) {
			return "/";
		}
		return formatted;
	}

}
