/*
 * Stand-in for the Alibaba IM SDK (a sign-in and chat service, not rebuilt): log in and out.
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface IYWLoginService {
	void login(YWLoginParam param, IWxCallback callback);

	void logout(IWxCallback callback);
}
