/*
 * Stand-in for the Alibaba IM SDK (a sign-in and chat service, not rebuilt): the chat intent opens
 * StandInChattingActivity.
 */
package com.alibaba.mobileim;

import android.content.Context;
import android.content.Intent;

public class YWIMKit {
	private final Context context;
	private final String appKey;
	private boolean enableNotification;
	private String appName;
	private int resId;

	YWIMKit(Context context, String appKey) {
		this.context = context;
		this.appKey = appKey;
	}

	public IYWLoginService getLoginService() {
		return YWAPI.LOGIN_SERVICE;
	}

	public Intent getChattingActivityIntent(String userId, String appKey) {
		Intent intent = new Intent(context, StandInChattingActivity.class);
		intent.putExtra("userId", userId);
		intent.putExtra("appKey", appKey);
		return intent;
	}

	public void setEnableNotification(boolean enableNotification) {
		this.enableNotification = enableNotification;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}
}
