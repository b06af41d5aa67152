package cn.prinovia.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times from the server are Unix seconds.
 */
public class DateTimeFormatUtil {

	private static String format(String pattern, Long seconds) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
	}

	/** yyyy-MM-dd HH:mm */
	public static String billTimeShow(Long seconds) {
		return format("yyyy-MM-dd HH:mm", seconds);
	}

	/** yyyy-MM-dd HH:mm */
	public static String long2StringRecord(Long seconds) {
		return format("yyyy-MM-dd HH:mm", seconds);
	}

	/** yyyy-MM-dd */
	public static String long2StringScorer(Long seconds) {
		return format("yyyy-MM-dd", seconds);
	}

	/** yyyy-MM-dd */
	public static String startTimeShow(Long seconds) {
		return format("yyyy-MM-dd", seconds);
	}

	/** How long ago: 刚刚, N分钟前, N小时前, N天前, or the date. */
	public static String circleDetailTimeshow(Long seconds) {
		long age = System.currentTimeMillis() / 1000 - seconds;
		if (age < 60) {
			return "刚刚";
		} else if (age < 3600) {
			return age / 60 + "分钟前";
		} else if (age < 86400) {
			return age / 3600 + "小时前";
		} else if (age < 86400 * 30) {
			return age / 86400 + "天前";
		}
		return format("yyyy-MM-dd", seconds);
	}

	/** yyyy-MM-dd to Unix seconds; 0 when the text is no such date. */
	public static long dateStringToStampSecondDate(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date).getTime() / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}
}
