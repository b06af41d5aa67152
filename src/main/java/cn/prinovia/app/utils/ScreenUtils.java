/*
 * Converts dp to pixels, reads the screen size and sorts widths into four classes that choose the
 * splash ad size.
 */
package cn.prinovia.app.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

	/** Screen size classes, by width. */
	public enum ScreenTypes {
		LEVEL_ONE, LEVEL_TWO, LEVEL_THREE, LEVEL_FOUR
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
		// giving 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * height is not read. 1080 is LEVEL_THREE and 1081 is LEVEL_FOUR.
	 */
	public static ScreenTypes getLevel(int width, int height) {
		if (width <= 480) {
			return ScreenTypes.LEVEL_ONE;
		} else if (width <= 720) {
			return ScreenTypes.LEVEL_TWO;
		} else if (width <= 1080) {
			return ScreenTypes.LEVEL_THREE;
		}
		return ScreenTypes.LEVEL_FOUR;
	}

	/**
	 * The "type" of the splash ad asked for: "1" to "4" from small to large screens.
	 */
	public static String getAdImgType(ScreenTypes type) {
		// Follows the enum order, so reordering the constants changes the type returned.
		return String.valueOf(type.ordinal() + 1);
	}
}
