/*
 * Edits the user's signature line, which is sent as "slogan", with a 48-character cap and a live
 * remaining-count label. onCreate takes the current text from the Intent extra "signature".
 * initView installs the length filter and the watcher before loading that text. Saving calls
 * dataRequest, which signs and sends the text. On an "ok" reply the User singleton and BaseApp are
 * updated and the text is returned with result code 257. Leaving by the back view or the back key
 * returns RESULT_OK with no data.
 */
package cn.prinovia.app.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

public class ModifySignatureActivity extends BaseActivity {
	private String TAG = getClass().getSimpleName();
	private User user = User.getInstance();
	private Dialog mDialog;

	/**
	 * Starting text passed in by the caller. It is null when the extra is missing, which initView
	 * handles.
	 */
	private String signatureStr = "";
	@ViewInject(R.id.signature)
	EditText signature;

	@ViewInject(R.id.word_num)
	TextView word_num;

	/**
	 * 返回
	 * 
	 * @param view
	 */
	@OnClick(R.id.back)
	public void back(View view) {
		// Sets RESULT_OK without an Intent, unlike the save path, so the caller gets no new text.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 保存个性签名
	 * 
	 * @param view
	 */
	@OnClick(R.id.right)
	public void modify(View view) {
		try {
			dataRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_signature_layout);
		ViewUtils.inject(this);
		signatureStr = this.getIntent().getStringExtra("signature");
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

	@Override
	public void initView() {
		// The LengthFilter stops input beyond 48 characters as it is typed, and the watcher below
		// applies the same limit.
		signature.setFilters(new InputFilter[] { new InputFilter.LengthFilter(48) });
		// The watcher is attached before setText, so the counter is also updated for the preloaded
		// text. With a null extra the counter shows 48 remaining.
		signature.addTextChangedListener(textWatcher);
		signature.setText(signatureStr != null ? signatureStr : "");
	}

	@Override
	public void dataRequest() throws IOException {
		// The dialog is shown before the request, and both callbacks dismiss it if it is showing.
		getDialog().show();
		String url = URLManager.modifyUserInfoURL;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		paramsMap.put("time_stamp", time_stamp);
		paramsMap.put("user_id", "" + user.getId());
		// Only time_stamp, user_id and slogan are sent, so no other profile field is part of this
		// request.
		paramsMap.put("slogan", "" + signature.getText().toString());

		RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
		// The signature is computed over the three-entry map and then added as the query parameter
		// "sign".
		String sign = SignatureAlgorithm.getSignature(paramsMap, "YOUR_APP_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, paramsMap, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, responseInfo.result);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				// A null body is ignored, and parse errors are printed without closing the screen.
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

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
		// A status other than 1 shows the tip for error_code. Status 1 with an info other than
		// "ok" does nothing.
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		} else {
			if (info.getString("info").equals("ok")) {
				ToastUtil.toastShort(ModifySignatureActivity.this, "修改成功");
				// The saved text goes to the User singleton, to BaseApp under "user_signature",
				// and back to the caller in the "signature" extra.
				user.setSlogan(signature.getText().toString());
				BaseApp.set("user_signature", signature.getText().toString());
				Intent it = new Intent();
				it.putExtra("signature", "" + signature.getText().toString());
				// 1+256 is result code 257, which differs from the RESULT_OK set when leaving
				// without saving.
				setResult(1+256, it);
				finish();
			}
		}
	}

	@Override
	public boolean filter() {
		return false;
	}

	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}

	/**
	 * Keeps word_num in step with the text: 10 characters show 最多输入38字, and 48 show 最多输入0字.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		private String text;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			text = s.toString();
			// Text over 48 characters is cut to the first 48 and set again. That setText calls
			// this method once more, and the second pass updates the counter.
			if (text.length() <= 48) {
				word_num.setText("最多输入" + (48 - text.length()) + "字");
			} else {
				text = s.toString().substring(0, 48);
				signature.setText(text);
			}
		}
	};
	
	 @Override  
	    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        // A back-key press is handled here so it returns RESULT_OK like the back view, and
	        // returning true stops the default handling.
	        if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){  
	            setResult(RESULT_OK);
				finish();
				return true;  
	          }  
	        return super.onKeyDown(keyCode, event);  
	    } 
}
