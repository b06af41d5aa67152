/*
 * Shows a new short or long toast of the given text in the given context on each call.
 */
package cn.prinovia.app.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void toastShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void toastLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
