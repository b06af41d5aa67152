package cn.prinovia.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times for the names of temporary picture files.
 */
public class MyTime {

	/** Now as yyyyMMddHHmmssSSS, so that two files made in one second get different names. */
	public static String getCurTime() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
	}

	/** Now in milliseconds. */
	public static String getTimStamp() {
		return String.valueOf(System.currentTimeMillis());
	}
}
