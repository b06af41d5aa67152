/*
 * Stand-in for the Alibaba IM SDK (a sign-in and chat service, not rebuilt): there is no separate
 * service process.
 */
package com.alibaba.wxlib.util;

import android.app.Application;
import android.content.Context;

public class SysUtil {
	private static Application application;

	public static void setApplication(Application app) {
		application = app;
	}

	public static boolean isTCMSServiceProcess(Context context) {
		return false;
	}
}
