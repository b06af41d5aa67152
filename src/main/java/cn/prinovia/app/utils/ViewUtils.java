/*
 * Shows or hides the soft keyboard for a view through the system InputMethodManager.
 */
package cn.prinovia.app.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ViewUtils {

	/**
	 * Shows the soft keyboard for the view, or hides it.
	 */
	public static void setKeyboardVisible(View view, boolean visible) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (visible) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// Hiding goes by the view's window token, so it closes the keyboard of that window,
			// not only of this view.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
