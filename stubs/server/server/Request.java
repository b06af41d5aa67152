/*
 * Backend stand-in (the app's own server is not available): one request, its parameters from the
 * query, a form body or a multipart body, and its uploaded files.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

public class Request {
	public final String path;
	public final String base;
	public final Map<String, String> params = new HashMap<>();
	/** Those of the parameters that came in the body, as a server that reads only posted fields sees them. */
	public final Map<String, String> form = new HashMap<>();
	public final Map<String, Upload> files = new HashMap<>();

	public static class Upload {
		public final String filename;
		public final byte[] data;

		Upload(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	Request(HttpExchange exchange) throws IOException {
		path = exchange.getRequestURI().getPath();
		base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		parseQuery(exchange.getRequestURI().getRawQuery(), params);
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
		} else if (body.length > 0) {
			parseQuery(new String(body, StandardCharsets.UTF_8), form);
		}
		params.putAll(form);
	}

	/** The parameter, or "" when it was not sent. */
	public String get(String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	/** The parameter if it came in the body, or "". */
	public String posted(String name) {
		String value = form.get(name);
		return value == null ? "" : value;
	}

	public int getInt(String name, int def) {
		try {
			return Integer.parseInt(get(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public double getDouble(String name) {
		try {
			return Double.parseDouble(get(name));
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	private void parseQuery(String query, Map<String, String> into) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headStart = start + delimiter.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			int next = indexOf(body, delimiter, headStart);
			if (headEnd < 0 || next < 0) {
				return;
			}
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attribute(head, "name");
			String filename = attribute(head, "filename");
			if (filename != null) {
				files.put(name, new Upload(filename, data));
			} else if (name != null) {
				form.put(name, new String(data, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static String attribute(String head, String name) {
		String key = " " + name + "=\"";
		int i = head.indexOf(key);
		return i < 0 ? null : head.substring(i + key.length(), head.indexOf('"', i + key.length()));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
