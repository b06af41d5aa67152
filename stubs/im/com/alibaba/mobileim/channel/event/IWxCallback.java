/*
 * Stand-in for the Alibaba IM SDK (a sign-in and chat service, not rebuilt): result of a call.
 */
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {
	void onSuccess(Object... result);

	void onError(int code, String info);

	void onProgress(int progress);
}
