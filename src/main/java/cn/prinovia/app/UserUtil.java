/*
 * Offers login-state helpers. Being logged in means the User instance has a non-empty id. The
 * Context variant also opens LoginActivity when nobody is logged in. autoLogin signs and sends the
 * stored phone and password with the saved coordinates. On success it copies the returned user
 * into the User instance; otherwise it only logs. Its outcome reaches the caller only through that
 * instance.
 */
package cn.prinovia.app;

import android.content.Context;
import android.content.Intent;

import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.User;
import cn.prinovia.app.my.LoginActivity;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.ObjectMapperUtil;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.XutilsHttp;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUtil {
	private static final String TAG = UserUtil.class.getSimpleName();

	public static boolean isUserLogin() {
		String id = User.getInstance().getId();
		// A null id and an empty id both count as logged out.
		return id != null && id.length() > 0;
	}

	/**
	 * Opens LoginActivity when nobody is logged in.
	 */
	public static boolean isUserLogin(Context context) {
		if (isUserLogin()) {
			return true;
		}
		Intent it = new Intent(context, LoginActivity.class);
		// Starting an activity from a Context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof android.app.Activity)) {
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(it);
		return false;
	}

	/**
	 * Logs in again with the phone and password that LoginActivity stored.
	 */
	public static void autoLogin() throws IOException {
		String phone = BaseApp.get("user_phone", "");
		String password = BaseApp.get("user_password", "");
		// Nothing is sent when either value is missing.
		if (phone.length() == 0 || password.length() == 0) {
			return;
		}
		String url = URLManager.userLogin;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		map.put("password", password);
		// The login always goes out as user_type "1".
		map.put("user_type", "1");
		map.put("longitude", BaseApp.get("longitude", ""));
		map.put("latitude", BaseApp.get("latitude", ""));
		map.put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
		RequestParams params = SignatureAlgorithm.getBodyParams(map);
		// The signature covers every entry of the map and is added as a body parameter named
		// "sign".
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");
		params.addBodyParameter("sign", sign);
		XutilsHttp.uploadFile(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject info = new JSONObject(responseInfo.result);
					// Only a return_status of 1 changes the user: "data" is read into a User, and
					// updateData passes it to the shared instance. A refusal, an unreadable reply
					// or a network failure is only logged.
					if (info.getInt("return_status") == 1) {
						User user = ObjectMapperUtil.getInstance().readValue(
								info.getJSONObject("data").toString(), User.class);
						User.getInstance().updateData(user);
					} else {
						Log.i(TAG, "auto login refused: " + info.getString("error_code"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, msg);
			}
		});
	}
}
