/*
 * Lets the user edit their skills text, capped at 30 characters, and saves it to the server.
 * onCreate injects the views, takes the current text from the "skills" intent extra and fills the
 * field through initView, where the text watcher keeps the remaining-character counter in step.
 * The confirm button calls dataRequest, which sends a signed GET request while a loading dialog is
 * shown. parseResponseInfo then either shows an error tip, or stores the new text in BaseApp and
 * finishes with result code 279.
 */
package cn.prinovia.app.my;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class ModifyTechManSkills extends BaseActivity {

	@ViewInject(R.id.skills)
	EditText skills;

	@ViewInject(R.id.word_num)
	TextView word_num;

	private String TAG = this.getClass().getSimpleName();
	private User user = User.getInstance();
	private String skillsStr;
	private Dialog mDialog;

	/**
	 * Each edit updates the counter label. If the edit makes the text longer than 30 characters,
	 * the watcher cuts it back instead.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		private String text;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			text = s.toString();
			// 最多允许输入30字，超出则截取
			if (text.length() <= 30) {
				word_num.setText("最多输入" + (30 - text.length()) + "字");
			} else {
				// Writing the cut text back fires afterTextChanged again, this time with exactly
				// 30 characters, so the counter then reads 0. Pasting 35 characters, for example,
				// leaves the first 30.
				text = s.toString().substring(0, 30);
				skills.setText(text);
			}
		}
	};

	@OnClick(R.id.back)
	public void back(View b) {
		// Leaving this way returns RESULT_OK, while a successful save returns 279, so the caller
		// gets a different code for each exit.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 确定
	 * 
	 * @param v
	 * @throws IOException
	 */
	@OnClick(R.id.right)
	public void right(View v) throws IOException {
		dataRequest();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_skills);
		// The annotated views are null until injection, so initView must run after it.
		ViewUtils.inject(this);
		skillsStr = getIntent().getStringExtra("skills");
		initView();
	}

	@Override
	public void initView() {
		// The listener is attached before the initial text is set, so the preset text also updates
		// the counter and is cut to 30 characters if it is longer.
		skills.addTextChangedListener(textWatcher);
		if (skillsStr != null) {
			skills.setText(skillsStr);
		}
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

		getDialog().show();

		String url = URLManager.techSkillsModifyURL;
		
		HashMap<String, String> paramsMap = new HashMap<String, String>();

		// The timestamp is in whole seconds, not milliseconds.
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		paramsMap.put("time_stamp", time_stamp);
		paramsMap.put("user_id", user.getId() + "");
		paramsMap.put("about", skills.getText().toString() + "");

		RequestParams params = SignatureAlgorithm
				.getRequestParams(paramsMap);
		// The signature covers only the entries in paramsMap. "sign" is added to the request
		// params afterwards and is never put into the map, so it is not part of its own signature.
		String sign = SignatureAlgorithm.getSignature(paramsMap, "YOUR_API_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, paramsMap, sign);

		XutilsHttp.get(params,url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, responseInfo.result);
				// The dialog is dismissed before parsing, so it closes even if parsing throws.
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}

				if (responseInfo.result != null) {
					JSONObject info = null;
					try {
						info = new JSONObject(responseInfo.result);
						parseResponseInfo(info);
					} catch (JSONException e) {
						// Parse and IO errors are only printed: the user sees no message and the
						// screen stays open.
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
				// On a network failure the dialog closes with no message to the user.
				Log.i(TAG, msg);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
			}
		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException {
		// Any return_status other than 1 is treated as an error and looked up by its error_code.
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		} else {
			// If the status is 1 but info is not "success", nothing happens and the screen stays
			// open.
			if (info.getString("info").equals("success")) {
				ToastUtil.toastShort(this, "修改成功");
				// The saved text is read from the field again here, so it matches what was sent
				// unless the user typed during the request.
				BaseApp.set("user_skills", skills.getText().toString());
				setResult(279);
				finish();
			}
		}
	}

	@Override
	public boolean filter() {
		return false;
	}

	public Dialog getDialog() {
		// The dialog is created once and reused, so the show and dismiss calls across the request
		// and its callbacks act on the same dialog.
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}
}
