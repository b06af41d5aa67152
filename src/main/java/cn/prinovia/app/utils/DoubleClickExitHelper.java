package cn.prinovia.app.utils;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * Back pressed twice within two seconds closes the screen; the first press only tells so. The
 * screens using it are opened from the main tabs, so closing one goes back to them.
 */
public class DoubleClickExitHelper {

	private static final long INTERVAL = 2000;

	private final Activity activity;
	private long lastBack = 0;

	public DoubleClickExitHelper(Activity activity) {
		this.activity = activity;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		long now = System.currentTimeMillis();
		if (now - lastBack < INTERVAL) {
			activity.finish();
		} else {
			lastBack = now;
			ToastUtil.toastShort(activity, "再按一次返回");
		}
		return true;
	}
}
