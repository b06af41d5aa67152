package cn.prinovia.app.utils;

import com.lidroid.xutils.http.RequestParams;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the request parameters and signs them: the MD5 of the parameters sorted by name, joined
 * as name=value&amp;..., followed by the key.
 */
public class SignatureAlgorithm {

	public static RequestParams getRequestParams(HashMap<String, String> map) {
		RequestParams params = new RequestParams();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			params.addQueryStringParameter(entry.getKey(), entry.getValue());
		}
		return params;
	}

	/** The same parameters in the body of a POST (XutilsHttp.uploadFile), for those kept out of URLs. */
	public static RequestParams getBodyParams(HashMap<String, String> map) {
		RequestParams params = new RequestParams();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		return params;
	}

	public static String getSignature(HashMap<String, String> map, String key) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		return DigitalUtil.md5(sb.append(key).toString());
	}
}
