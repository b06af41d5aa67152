/*
 * Stand-in for the Alibaba IM SDK (a sign-in and chat service, not rebuilt).
 */
package com.alibaba.mobileim;

public class YWIMCore {

	public IYWLoginService getLoginService() {
		return YWAPI.LOGIN_SERVICE;
	}
}
