/*
 * Changes the user's password after local input checks and then drops the stored login. Pressing
 * the right-hand button calls dataRequest, which runs filter first and sends nothing unless every
 * check passes. The signed request carries the old and new passwords as body parameters.
 * parseResponseInfo treats status 1 with info "ok" as success: it clears the User singleton, nulls
 * the stored user keys in BaseApp and closes the screen. Any other status shows an error tip.
 */
package cn.prinovia.app.my;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.BaseApp;
import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.User;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.ToastUtil;
import cn.prinovia.app.utils.XutilsHttp;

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

public class ModifyPassword extends BaseActivity {

	private String TAG = getClass().getSimpleName();
	private User user = User.getInstance();
	private Dialog mDialog;

	@ViewInject(R.id.old_psd)
	EditText old_psd;
	@ViewInject(R.id.new_psd)
	EditText new_psd;
	@ViewInject(R.id.confirm_new_psd)
	EditText confirm_new_psd;

	/**
	 * 返回
	 * @param view
	 */
	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}

	/**
	 * 提交
	 * @param view
	 */
	@OnClick(R.id.right)
	public void right(View view) {
		// dataRequest declares IOException, so it is caught and printed here.
		try {
			dataRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		ViewUtils.inject(this);
		initView();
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

	/**
	 * No setup is needed because the three fields start empty.
	 */
	@Override
	public void initView() {

	}

	@Override
	public void dataRequest() throws IOException {
		// filter shows its own toast at the first failing check, so a false result needs no
		// further message here.
		if (filter()) {
			String url = URLManager.modifyPasswordURL;
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			// The timestamp is in whole seconds and is signed along with the other values.
			String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
			paramsMap.put("time_stamp", time_stamp);
			paramsMap.put("user_id", ""+user.getId());
			paramsMap.put("password", ""+old_psd.getText().toString());
			paramsMap.put("new_password", ""+new_psd.getText().toString());
			// Values go in the request body. The signature is computed over the four-entry map and
			// then added as the body parameter "sign".
			RequestParams params = SignatureAlgorithm.getBodyParams(paramsMap);
			String sign = SignatureAlgorithm.getSignature(paramsMap,"YOUR_APP_SECRET");
			params.addBodyParameter("sign", sign);
			// Each callback dismisses the loading dialog only if it is showing. onSuccess then
			// parses a non-null body.
			XutilsHttp.uploadFile(params, url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i(TAG, responseInfo.result);
					if (getDialog().isShowing()) {
						getDialog().dismiss();
					}
					if (responseInfo.result != null) {
						try {
							JSONObject info = new JSONObject(responseInfo.result);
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
				public void onFailure(HttpException error, String msg) {
					Log.i(TAG, msg);
					if (getDialog().isShowing()) {
						getDialog().dismiss();
					}
				}

			});
		}
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
	JSONException {
		// A status other than 1 has its error_code string mapped to a tip.
		if(info.getInt("return_status")!=1){
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		}else{
			// On success the in-memory User is cleared. The id, name, password, phone, avatar,
			// mail and certification keys in BaseApp are each set to null.
			if( info.getString("info").equals("ok")){
				ToastUtil.toastShort(ModifyPassword.this, "修改成功");
				user.clear();
				BaseApp.set("user_id", null);
				BaseApp.set("user_name", null);
				BaseApp.set("user_password", null);
				BaseApp.set("user_phone", null);
				BaseApp.set("user_avatar", null);
				BaseApp.set("user_mail", null);
				BaseApp.set("certification", null);
				finish();
			}
		}
	}

	@Override
	public boolean filter() {
		// The checks run in order and stop at the first failure: old password empty, new password
		// empty, new length outside 6 to 18, confirmation empty, confirmation different.
		boolean result = false;
		if(TextUtils.isEmpty(old_psd.getText().toString())){
			ToastUtil.toastShort(ModifyPassword.this, "请输入原密码");
		}else if(TextUtils.isEmpty(new_psd.getText().toString())){
			ToastUtil.toastShort(ModifyPassword.this, "请输入新密码");
		}else if (new_psd.getText().toString().length() < 6 || new_psd.getText().toString().length() > 18) {
			ToastUtil.toastShort(ModifyPassword.this, "请输入6-18位的密码");
		}else if(TextUtils.isEmpty(confirm_new_psd.getText().toString())){
			ToastUtil.toastShort(ModifyPassword.this, "请确认新密码");
		}else if(!new_psd.getText().toString().equals(confirm_new_psd.getText().toString())){
			ToastUtil.toastShort(ModifyPassword.this, "密码确认不一致");
		}else{
			result = true;
		}
		return result;
	}

	/**
	 * The loading dialog is created on first use and kept for the life of the activity.
	 */
	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}
}
