/*
 * Settings screen that shows a login or a logout entry depending on login state, opens the about
 * and password screens, checks for a newer app version and logs the user out. The version check
 * sends a signed GET, compares the returned version with the installed version name, and offers a
 * download dialog when they differ. Logout waits 1.5 seconds, calls the login service's logout
 * and, on success, clears the User singleton and every stored user field. Both flows share one
 * lazily created loading dialog from getDialog.
 */
package cn.prinovia.app.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.BaseApp;
import cn.prinovia.app.R;
import cn.prinovia.app.UserUtil;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.User;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.ToastUtil;
import cn.prinovia.app.utils.XutilsHttp;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.channel.event.IWxCallback;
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

public class SettingActivity extends BaseActivity{
	private String TAG = this.getClass().getSimpleName();
	@ViewInject(R.id.login) TextView login;
	@ViewInject(R.id.logout) TextView logout;
	/**
	 * Shared user singleton; a successful logout clears it in place.
	 */
	private User user = User.getInstance();
	/**
	 * Created on first use by getDialog, so the version check and logout show and dismiss the same
	 * loading dialog.
	 */
	private Dialog mDialog;

	@OnClick(R.id.login)
	public void login(View view) {
		Intent it = new Intent(this, LoginActivity.class);
		startActivity(it);
	}

	@OnClick(R.id.logout)
	public void logout(View view) {
		exitUser();
	}

	@OnClick(R.id.about_layout)
	public void about_layout(View view) {
		Intent it = new Intent(this, AboutActivity.class);
		startActivity(it);
	}

	@OnClick(R.id.about_layout_2)
	public void about_layout_2(View view) {
		Intent it = new Intent(this, About_2_Activity.class);
		startActivity(it);
	}

	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}

	@OnClick(R.id.modify_password_layout)
	public void modify_password_layout(View view) {
		// The password screen opens only when UserUtil.isUserLogin(this) returns true; otherwise
		// the click does nothing here.
		if (UserUtil.isUserLogin(this)) {
			Intent it = new Intent(this, ModifyPassword.class);
			startActivity(it);
		}
	}

	@OnClick(R.id.check_version_layout)
	public void check_version_layout(View view) {
		try {
			// An IOException from building the request is only printed, and no message reaches the
			// user.
			this.getUpdate();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.setting);
		// Injection must follow setContentView so the @ViewInject fields and @OnClick handlers
		// bind to views of the inflated layout.
		ViewUtils.inject(this);
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Checked on every resume rather than once in onCreate, so coming back from LoginActivity
		// shows the logout entry.
		if (UserUtil.isUserLogin()) {
			login.setVisibility(View.GONE);
			logout.setVisibility(View.VISIBLE);
		} else {
			logout.setVisibility(View.GONE);
			login.setVisibility(View.VISIBLE);
		}
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Nothing to set up; views are bound by ViewUtils.inject in onCreate.
	 */
	@Override
	public void initView() {

	}

	@Override
	public void dataRequest() throws IOException {

	}
	
	private void getUpdate() throws IOException {
		getDialog().show();
		
		String url = URLManager.getUpdateVersionInfoURL;
		HashMap<String,String> paramsMap = new HashMap<String, String>();
		// Seconds, not milliseconds: 1700000000123 ms becomes "1700000000" after integer division.
		String time_stamp = String.valueOf(System.currentTimeMillis()/1000);
		paramsMap.put("time_stamp", time_stamp);
		paramsMap.put("plate", "1");
		RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
		// The signature covers only the entries in paramsMap; "sign" is added to the query
		// afterwards and is not part of its own input.
		String sign = SignatureAlgorithm.getSignature(paramsMap, "YOUR_APP_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, paramsMap, sign);
		
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				getDialog().dismiss();
				Log.i(TAG, responseInfo.result);
				// A null body leaves the screen unchanged after the dialog is dismissed.
				if (responseInfo.result != null) {
					try {
						JSONObject info = new JSONObject(responseInfo.result);
						handleUpdateData(info);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String errMsg) {
				// Guarded so a failure after the dialog was already closed does not dismiss it
				// again.
				if (getDialog().isShowing()) getDialog().dismiss();
				Log.i(TAG, errMsg);
			}
		});
	}
	
	private void handleUpdateData(JSONObject info) throws 
	JSONException, NumberFormatException, PackageManager.NameNotFoundException {
		// A status of 1 means success; any other value reads error_code and lets ErrorCodeUtils
		// show the tip. A missing key throws JSONException, which onSuccess catches and prints.
		int return_status = info.getInt("return_status");
		if (return_status != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code,this);
		} else {
			JSONObject dataObj = info.getJSONObject("data");
			String version = dataObj.getString("version");
			// Plain string inequality, so any difference offers an update, e.g. server "1.2"
			// against installed "1.3" still opens the dialog.
			if (!version.equals(BaseApp.getVersionName())) {
				String url = dataObj.getString("url");
				updateDialog(url);
			} else {
				ToastUtil.toastShort(this, "已经是最新版本");
			}
		}
	}
	
	/**
	 * The dialog cannot be cancelled with the back key; only the two buttons close it. Confirming
	 * opens URL_UPDATE_BASE through an ACTION_VIEW intent.
	 */
	private void updateDialog(String url) {
		String baseUrl = URLManager.URL_UPDATE_BASE;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("有新版本，点击确定下载。").setCancelable(false);
		final Uri uri = Uri.parse(baseUrl);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent it = new Intent (Intent.ACTION_VIEW, uri);
				    startActivity(it);
				}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		});
		builder.create().show();
	}
	
	@Override
	public boolean filter() {
		return false;
	}
	
	private void exitUser() {
		// Shows the loading dialog unless it is already visible from an earlier step.
		if (!getDialog().isShowing()) {
			getDialog().show();
		}
		// The handler is created on the main thread, so the logout call starts on it 1500 ms after
		// the click.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				IYWLoginService loginService = BaseApp.imCore.getLoginService();
				loginService.logout(new IWxCallback() {
					@Override
					public void onSuccess(Object... arg0) {
						// Only on a confirmed logout are the singleton and each stored user key
						// cleared, and the entries are swapped to match what onResume would show.
						user.clear();
						BaseApp.set("user_id", null);
						BaseApp.set("user_name", null);
						BaseApp.set("user_nickname", null);
						BaseApp.set("user_password", null);
						BaseApp.set("user_phone", null);
						BaseApp.set("user_avatar", null);
						BaseApp.set("user_mail", null);
						BaseApp.set("user_signature", null);
						BaseApp.set("certification", null);
						BaseApp.set("user_level", null);
						BaseApp.set("user_skills", null);
						BaseApp.set("reg_time", null);
						login.setVisibility(View.VISIBLE);
						logout.setVisibility(View.GONE);
						getDialog().dismiss();
						ToastUtil.toastShort(SettingActivity.this, "已退出");
					}
					
					@Override
					public void onProgress(int arg0) {
						
					}
					
					@Override
					public void onError(int errCode, String errMsg) {
						// On an error the local user data stays as it was, so the screen still
						// shows the logout entry.
						getDialog().dismiss();
						ToastUtil.toastShort(SettingActivity.this, "退出失败");
					}
				});
			}
		}, 1500);
	}
	
	/**
	 * Lazily builds the loading dialog once and returns the same instance afterwards.
	 */
	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}
	
	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException {
		
	}
}
