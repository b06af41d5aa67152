/*
 * Wraps android.util.Log at info and error level and prints request URLs with their parameters.
 */
package cn.prinovia.app.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs through android.util.Log.
 */
public class Log {

	public static void i(String tag, String msg) {
		// "" + msg turns a null message into the text null.
		android.util.Log.i(tag, "" + msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, "" + msg);
	}

	/**
	 * Logs the whole request URL, signature included.
	 */
	public static void getRequestUrlByParams(String tag, String url, HashMap<String, String> params, String sign) {
		StringBuilder sb = new StringBuilder(url).append('?');
		// Pairs follow the HashMap's iteration order, and sign always comes last.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		i(tag, sb.append("sign=").append(sign).toString());
	}
}
