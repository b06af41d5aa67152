/*
 * Stand-in for the old AMap location SDK (a device service; not served in this form): the error of
 * a fix, 0 when there is none.
 */
package com.amap.api.location.core;

public class AMapLocException {
	private final int errorCode;
	private final String errorMessage;

	public AMapLocException(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
