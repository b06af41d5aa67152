/*
 * Stand-in for xUtils 2 (not served by any registry): query, body and file parameters of a
 * request, in insertion order; a later value replaces an earlier one of the same name.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
	private final String charset;
	/**
	 * Maps make a repeated name replace the earlier value here, whereas xUtils 2 keeps query and
	 * body pairs in lists and sends every duplicate.
	 */
	private final Map<String, String> queryParams = new LinkedHashMap<String, String>();
	private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();
	private final Map<String, FilePart> fileParams = new LinkedHashMap<String, FilePart>();
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	public RequestParams() {
		this("UTF-8");
	}

	public RequestParams(String charset) {
		this.charset = charset;
	}

	public void addQueryStringParameter(String name, String value) {
		queryParams.put(name, value);
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.put(name, value);
	}

	public void addBodyParameter(String name, File file) {
		addBodyParameter(name, file, "application/octet-stream");
	}

	public void addBodyParameter(String name, File file, String mimeType) {
		fileParams.put(name, new FilePart(file, mimeType));
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public String getCharset() {
		return charset;
	}

	public Map<String, String> getQueryStringParams() {
		return queryParams;
	}

	public Map<String, String> getBodyParams() {
		return bodyParams;
	}

	public Map<String, FilePart> getFileParams() {
		return fileParams;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public static class FilePart {
		public final File file;
		public final String mimeType;

		FilePart(File file, String mimeType) {
			this.file = file;
			this.mimeType = mimeType;
		}
	}
}
