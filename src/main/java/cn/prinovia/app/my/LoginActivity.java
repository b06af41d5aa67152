/*
 * Signs a personal user in with phone and password, then logs the same account into the IM SDK
 * before handing the result back to the caller. login runs filter, and dataRequest posts the
 * signed credentials as body parameters. parseResponseInfo maps the returned data to a User,
 * starts a side request for the account's IM details, and calls loginAliIM. Only when the IM login
 * succeeds is the shared User updated, the account saved locally through BaseApp, and the screen
 * finished with result code 256 and the User as the result extra. The back button and the back key
 * both finish with RESULT_OK instead.
 */
package cn.prinovia.app.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.BaseApp;
import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.CertificateModel;
import cn.prinovia.app.model.User;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.DigitalUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.ObjectMapperUtil;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.StringUtil;
import cn.prinovia.app.utils.ToastUtil;
import cn.prinovia.app.utils.XutilsHttp;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private String TAG = this.getClass().getSimpleName();
	@ViewInject(R.id.name)
	EditText name;
	@ViewInject(R.id.psd)
	EditText psd;

	
	private Dialog mDialog;
	/**
	 * Shared User singleton: read for location before the request, and overwritten with the
	 * server's user after the IM login succeeds.
	 */
	private User user = User.getInstance();

	@OnClick(R.id.left_btn)
	public void back(View view) {
		// RESULT_OK marks a plain exit; a successful login finishes with code 256 instead.
		setResult(RESULT_OK);
		this.finish();
	}

	@OnClick(R.id.forget_pwd)
	public void forget_pwd(View view) {
		Intent it = new Intent(LoginActivity.this, ResetPassword.class);
		startActivity(it);
	}

	@OnClick(R.id.to_reg)
	public void toReg(View view) {

		Intent it = new Intent(LoginActivity.this, RegisterActivity.class);
		startActivity(it);

	}

	@OnClick(R.id.login)
	public void login(View view) {
		try {
			// An IOException is only printed, and no dialog is left showing because filter or
			// request setup failed before the call.
			dataRequest();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Must follow setContentView so name, psd and the click handlers bind to views in the
		// login layout.
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void initView() {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void dataRequest() throws IOException {
		if (filter()) {
			getDialog().show();
			String url = URLManager.userLogin;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("phone", name.getText().toString());
			map.put("password", psd.getText().toString());
			map.put("user_type", "1");//1个人用户  
			// Location is sent only when the shared User has one; the value itself comes from
			// BaseApp's stored longitude and defaults to an empty string.
			map.put("longitude",
					user.getLongitude() == null ? "" : BaseApp.get("longitude",
							""));
			map.put("latitude",
					user.getLatitude() == null ? "" : BaseApp.get("latitude", ""));
			long millisecond = System.currentTimeMillis();
			String time_stamp = String.valueOf(millisecond / 1000);
			map.put("time_stamp", time_stamp);

			// Here the fields go in the request body, and sign is added as a body parameter after
			// the full map has been signed.
			RequestParams params = SignatureAlgorithm.getBodyParams(map);
			String sign = SignatureAlgorithm.getSignature(map,
					"YOUR_SIGN_KEY");
			params.addBodyParameter("sign", sign);
			// 日志中隐藏密码
			HashMap<String, String> logMap = new HashMap<String, String>(map);
			logMap.put("password", "******");
			cn.prinovia.app.utils.Log.getRequestUrlByParams(TAG, url, logMap,
					sign);

			// onSuccess does not close the loading dialog; a failed status, the IM details request
			// or the IM login callbacks close it later.
			XutilsHttp.uploadFile(params, url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					cn.prinovia.app.utils.Log.i(TAG, responseInfo.result);
					if (responseInfo.result != null) {
						JSONObject info;
						try {
							info = new JSONObject(responseInfo.result);
							// JSON and Jackson mapping errors thrown from parseResponseInfo are
							// caught here and only printed.
							parseResponseInfo(info);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(HttpException e, String msg) {
					if (getDialog().isShowing()) {
						getDialog().dismiss();
					}
					cn.prinovia.app.utils.Log.i(TAG, msg);
				}
			});
		}
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException {
		int return_status = info.getInt("return_status");
		// 0 失败 1 成功
		if (return_status != 1) {
			// A failed login closes the dialog before showing the tip for error_code.
			if (getDialog().isShowing()) {
				getDialog().dismiss();
			}
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, LoginActivity.this);
		} else {
			JSONObject data = info.getJSONObject("data");

			// Jackson maps the whole data object onto a separate User, which is copied into the
			// shared instance only after the IM login succeeds.
			final User userModel = ObjectMapperUtil.getInstance().readValue(
					data.toString(), User.class);

			// getAliUserInfo shows the same dialog again, and its IOException propagates out of
			// parseResponseInfo to the catch in onSuccess; loginAliIM is started right after
			// without waiting for it.
			getAliUserInfo(userModel.getId());
			loginAliIM(userModel);

		}
	}

	/**
	 * 登录阿里IM
	 * @param userModel 
	 */
	private void loginAliIM(final User userModel) {
		//创建IMkit登录服务对象
		IYWLoginService loginService = BaseApp.mIMKit.getLoginService();
		//创建登录参数对象
		YWLoginParam loginParam = YWLoginParam.createLoginParam(userModel.getId(), DigitalUtil.md5(psd.getText().toString().trim()+userModel.getReg_time()));
		// The IM login uses the user id as account and, as password, the MD5 of the trimmed typed
		// password followed by reg_time, e.g. "abc123" and "100" hash "abc123100".
		loginService.login(loginParam, new IWxCallback() {

			@Override
			public void onSuccess(Object... arg0) {
				
				// 设置User实例
				user.updateData(userModel);

				// 记录本地用户选项
				saveUserInfoToLocal(userModel);

				// By this point the shared User and local settings are already updated, so the
				// result below carries the fresh data.
				ToastUtil.toastShort(LoginActivity.this, "已登录");
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}

				Intent it = new Intent();
				// The shared User is returned as the result extra under code 256, which callers
				// can tell apart from the RESULT_OK used for a plain exit.
				it.putExtra("result", user);
				setResult(256, it);
				finish();
				
			}

			@Override
			public void onProgress(int arg0) {
				
				
			}

			@Override
			public void onError(int errCode, String description) {
				// An IM failure leaves the shared User and the stored settings unchanged, even
				// though the server login succeeded.
				cn.prinovia.app.utils.Log.i(TAG, description);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				ToastUtil.toastShort(LoginActivity.this,"登录失败，请稍候再试");
			}
			
		});
	}

	/**
	 * 记录本地用户选项
	 * 
	 * @param user
	 */
	private void saveUserInfoToLocal(User user) {
		// The parameter shadows the user field, so these values come from the server's User; only
		// the password comes from the input field, untrimmed.
		BaseApp.set("user_id", user.getId());
		BaseApp.set("user_name", user.getUser_name());
		BaseApp.set("user_password", psd.getText().toString());
		BaseApp.set("user_phone", user.getPhone());
		BaseApp.set("reg_time", user.getReg_time());

		// Type 1 stores the user's own avatar; any other type uses the certificate's personal
		// photo, or an empty string when the certificate or the photo is missing.
		if (user.getUser_type() != null && user.getUser_type().equals("1")) {
			BaseApp.set("user_avatar", user.getAvatar());
		} else {
			CertificateModel signedInfo = user.getSigned_info();

			if (signedInfo != null) {
				if (signedInfo.getPersonal_photo() != null) {
					BaseApp.set("user_avatar",
							signedInfo.getPersonal_photo());
				} else {
					BaseApp.set("user_avatar", "");
				}
			}else{
				BaseApp.set("user_avatar", "");
			}

		}

		BaseApp.set("certification", user.getUser_diff());
		BaseApp.set("user_level", user.getLevel());
	}

	@Override
	public boolean filter() {
		// Checks run in this order and stop at the first failure; the length bound is inclusive,
		// so 6 or 18 characters pass while 5 or 19 fail.
		if (TextUtils.isEmpty(name.getText().toString())) {
			ToastUtil.toastShort(LoginActivity.this, "请输入手机号");
			return false;
		}
		if (TextUtils.isEmpty(psd.getText().toString())) {
			ToastUtil.toastShort(LoginActivity.this, "请输入密码");
			return false;
		}
		if (!StringUtil.isMobile(name.getText().toString())) {
			ToastUtil.toastShort(LoginActivity.this, "请输入正确的手机号");
			return false;
		}
		if (psd.getText().toString().length() < 6
				|| psd.getText().toString().length() > 18) {
			ToastUtil.toastShort(LoginActivity.this, "请输入6-18位的密码");
			return false;
		}
		return true;
	}

	private Dialog getDialog() {
		// Created once and reused by the login request, the IM details request and the IM
		// callbacks alike.
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(LoginActivity.this);
		}
		return mDialog;
	}

	
	//获取用户阿里账号信息
	public void getAliUserInfo(String userId) throws IOException{
		getDialog().show();
		// Both callbacks below only log and close the shared dialog; nothing from the response is
		// read.
		String url = URLManager.getAliUserInfo;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", userId);
		long millisecond = System.currentTimeMillis();
		String time_stamp = String.valueOf(millisecond / 1000);
		map.put("time_stamp", time_stamp);

		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map,
				"YOUR_SIGN_KEY");
		// As on the exchange screens, sign is sent in the query string and is not part of the
		// signed map.
		params.addQueryStringParameter("sign", sign);
		cn.prinovia.app.utils.Log.getRequestUrlByParams(TAG, url, map,
				sign);

		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				cn.prinovia.app.utils.Log.i(TAG, responseInfo.result);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				cn.prinovia.app.utils.Log.i(TAG, msg);
			}
		});
}

	
	
	

	@Override
	// 设置返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the key-down event is handled; returning true consumes it so the default back
		// handling does not also run, and the caller sees RESULT_OK, as with the on-screen back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(RESULT_OK);

			this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
