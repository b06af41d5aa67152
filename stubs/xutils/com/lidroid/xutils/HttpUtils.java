/*
 * Stand-in for xUtils 2 (not served by any registry): sends a request over HttpURLConnection on a
 * worker thread and calls back on the main thread: onStart, onLoading while uploading, then
 * exactly one of onSuccess and onFailure.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final int TIMEOUT = 15 * 1000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Only String results are handled and nothing is returned here, unlike xUtils 2, whose send
	 * accepts any result type and returns an HttpHandler that can cancel the request.
	 */
	public void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		callBack.onStart();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final ResponseInfo<String> info = request(method, url, params, callBack);
					post(new Runnable() {
						@Override
						public void run() {
							if (info.statusCode < 300) {
								callBack.onSuccess(info);
							} else {
								callBack.onFailure(new HttpException(info.statusCode, info.result), "" + info.result);
							}
						}
					});
				} catch (final IOException e) {
					post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(e), String.valueOf(e));
						}
					});
				}
			}
		});
	}

	private void post(Runnable runnable) {
		mainHandler.post(runnable);
	}

	private ResponseInfo<String> request(HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) throws IOException {
		String charset = params.getCharset();
		String query = encode(params.getQueryStringParams(), charset);
		if (query.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
			conn.setRequestProperty(header.getKey(), header.getValue());
		}
		// Every POST is sent as multipart here, even with no files, whereas xUtils 2 sends a
		// URL-encoded form when only text body parameters are given.
		if (method == HttpMethod.POST) {
			String boundary = "----xutils" + System.nanoTime();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (Map.Entry<String, String> part : params.getBodyParams().entrySet()) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
						+ "\"\r\n\r\n" + part.getValue() + "\r\n").getBytes(charset));
			}
			for (Map.Entry<String, RequestParams.FilePart> part : params.getFileParams().entrySet()) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
						+ "\"; filename=\"" + part.getValue().file.getName() + "\"\r\nContent-Type: "
						+ part.getValue().mimeType + "\r\n\r\n").getBytes(charset));
				InputStream in = new FileInputStream(part.getValue().file);
				try {
					copy(in, body);
				} finally {
					in.close();
				}
				body.write("\r\n".getBytes(charset));
			}
			body.write(("--" + boundary + "--\r\n").getBytes(charset));
			final long total = body.size();
			conn.setFixedLengthStreamingMode((int) total);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body.toByteArray());
			} finally {
				out.close();
			}
			// onLoading fires once, after the whole body is written, and never during the
			// download, whereas xUtils 2 reports progress as bytes go out and come in.
			post(new Runnable() {
				@Override
				public void run() {
					callBack.onLoading(total, total, true);
				}
			});
		}
		int code = conn.getResponseCode();
		InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		if (in != null) {
			try {
				copy(in, result);
			} finally {
				in.close();
			}
		}
		conn.disconnect();
		String text = code < 300 ? result.toString("UTF-8") : conn.getResponseMessage();
		return new ResponseInfo<String>(code, text);
	}

	private static String encode(Map<String, String> pairs, String charset) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> pair : pairs.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(pair.getKey(), charset)).append('=')
					.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), charset));
		}
		return sb.toString();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
