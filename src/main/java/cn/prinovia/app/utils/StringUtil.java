/*
 * Null-safe string checks: whether a string is empty, the file extension after the last dot, and
 * whole-string matches for mobile numbers and http(s) URLs.
 */
package cn.prinovia.app.utils;

import java.util.regex.Pattern;

public class StringUtil {
	/**
	 * Eleven digits: a 1, then a digit from 3 to 9, then nine more digits.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern URL = Pattern.compile("^https?://\\S+$");

	public static boolean empty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * The extension without the dot, or "" when there is none.
	 */
	public static String getFileFormat(String path) {
		if (empty(path) || path.lastIndexOf('.') < 0) {
			return "";
		}
		// "a.tar.gz" gives "gz", and "photo." gives "".
		return path.substring(path.lastIndexOf('.') + 1);
	}

	public static boolean isMobile(String text) {
		return text != null && MOBILE.matcher(text).matches();
	}

	public static boolean isUrl(String text) {
		return text != null && URL.matcher(text).matches();
	}
}
