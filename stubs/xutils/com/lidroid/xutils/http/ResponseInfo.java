/*
 * Stand-in for xUtils 2 (not served by any registry): the answer to a request.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	public final int statusCode;
	public T result;
	public final boolean resultFormCache = false;

	public ResponseInfo(int statusCode, T result) {
		this.statusCode = statusCode;
		this.result = result;
	}

	@Override
	public String toString() {
		return "ResponseInfo{statusCode=" + statusCode + ", result=" + result + "}";
	}
}
