/*
 * Builds a loading dialog in code, with no layout file: an untitled Dialog holding a horizontal
 * row of a spinner and text.
 */
package cn.prinovia.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AlertDialogUtil {

	/**
	 * A spinner with "加载中..."; the caller shows and dismisses it.
	 */
	public static Dialog loading(Context context) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// 16dp in pixels, e.g. 32 at density 2, used around the row and between spinner and text.
		int padding = ScreenUtils.dip2px(context, 16);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("加载中...");
		text.setPadding(padding, 0, 0, 0);
		layout.addView(text);
		dialog.setContentView(layout);
		// Touches outside are ignored, but the back key can still cancel it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
