/*
 * Stand-in for the Alibaba IM SDK (a sign-in and chat service, not rebuilt). Login answers success
 * for any user id and logout always answers success, both on the main thread; the kit and the core
 * share one login state.
 */
package com.alibaba.mobileim;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class YWAPI {
	private static Application application;
	private static String appKey;
	private static String loginUserId;
	private static YWIMKit imKit;

	static final IYWLoginService LOGIN_SERVICE = new IYWLoginService() {
		private final Handler handler = new Handler(Looper.getMainLooper());

		@Override
		public void login(final YWLoginParam param, final IWxCallback callback) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (param.getUserId() == null || param.getUserId().length() == 0) {
						callback.onError(-1, "empty user id");
					} else {
						loginUserId = param.getUserId();
						callback.onSuccess();
					}
				}
			});
		}

		@Override
		public void logout(final IWxCallback callback) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					loginUserId = null;
					callback.onSuccess();
				}
			});
		}
	};

	public static void init(Application app, String key) {
		application = app;
		appKey = key;
	}

	@SuppressWarnings("unchecked")
	public static <T> T getIMKitInstance() {
		if (imKit == null) {
			imKit = new YWIMKit(application, appKey);
		}
		return (T) imKit;
	}

	public static YWIMCore createIMCore() {
		return new YWIMCore();
	}

	public static void enableSDKLogOutput(boolean enable) {
	}
}
