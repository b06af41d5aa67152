package cn.prinovia.app.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * Sends requests through xUtils; callbacks come on the main thread.
 */
public class XutilsHttp {

	public static void get(RequestParams params, String url, RequestCallBack<String> callBack) {
		new HttpUtils().send(HttpMethod.GET, url, params, callBack);
	}

	/**
	 * A multipart POST of the body parameters and files.
	 */
	public static void uploadFile(RequestParams params, String url, RequestCallBack<String> callBack) {
		new HttpUtils().send(HttpMethod.POST, url, params, callBack);
	}
}
