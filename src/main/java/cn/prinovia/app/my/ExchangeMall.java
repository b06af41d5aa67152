/*
 * Collects a delivery address, consignee name and phone number for redeeming a mall gift, then
 * submits them in one signed GET request. The gift id and price come in as intent extras in
 * onCreate. The address list screen opened from right_tag can fill the map address field through
 * onActivityResult. submit runs filter first, then dataRequest builds the parameter map, signs it
 * and sends it. The callback closes the shared loading dialog and passes the JSON to
 * parseResponseInfo, which on success stores the returned charges on the shared User and closes
 * the screen.
 */
package cn.prinovia.app.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.home.AmapAddressList;
import cn.prinovia.app.model.AddressModel;
import cn.prinovia.app.model.User;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.ToastUtil;
import cn.prinovia.app.utils.XutilsHttp;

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

public class ExchangeMall extends BaseActivity {
	private String TAG = this.getClass().getSimpleName();

	@ViewInject(R.id.amap_addr)
	EditText amap_addr;
	@ViewInject(R.id.addr)
	EditText addr;
	@ViewInject(R.id.name)
	EditText name;
	@ViewInject(R.id.phone)
	EditText phone;
	private Dialog mDialog;

	/**
	 * Shared User instance: its id goes into each request, and its charges are overwritten after a
	 * successful exchange.
	 */
	private User user = User.getInstance();
	/**
	 * Filled from the mall_id and price intent extras in onCreate and sent as gift_id and price.
	 */
	private String mall_id = "";
	private String price = "";

	@OnClick(R.id.right_tag)
	public void right_tag(View view) {
		Intent it = new Intent(ExchangeMall.this, AmapAddressList.class);
		// Request code 276 is the one onActivityResult checks when it picks up the chosen address.
		startActivityForResult(it, 276);
	}

	@OnClick(R.id.left_btn)
	public void back(View view) {
		finish();
	}

	@OnClick(R.id.submit_btn)
	public void submit(View view) {
		try {
			// An IOException from building or sending the request is only printed, and the screen
			// stays open.
			dataRequest();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_mall);
		// Injection must follow setContentView so the annotated EditText fields and click handlers
		// bind to views in the inflated layout.
		ViewUtils.inject(this);
		mall_id = getIntent().getStringExtra("mall_id");
		price = getIntent().getStringExtra("price");
		initView();
	}

	@Override
	public void initView() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics library can time how long this screen
		// is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (!(resultCode == Activity.RESULT_OK)) {
			switch (requestCode) {
			// Only the address text of the returned AddressModel is used; it replaces amap_addr,
			// while addr keeps whatever detail the user typed.
			case 276:
				if (data != null) {
					AddressModel model = (AddressModel) data
							.getSerializableExtra("address");
					if (model != null) {
						amap_addr.setText(model.getAddress());
					}
				}
				break;

			default:
				break;
			}
		}

	}

	@Override
	public void dataRequest() throws IOException {
		// filter shows its own toast and returns false when a field is missing, so in that case no
		// dialog appears and no request is sent.
		if (filter()) {
			getDialog().show();
			String url = URLManager.exchangeURL;
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			long millisecond = System.currentTimeMillis();
			// Whole seconds since the epoch, e.g. 1,234,567 ms becomes "1234".
			String time_stamp = String.valueOf(millisecond / 1000);
			paramsMap.put("time_stamp", time_stamp);
			paramsMap.put("gift_id", "" + mall_id);
			// Exactly one unit of the gift is requested.
			paramsMap.put("gift_number", "1");
			paramsMap.put("price", "" + price);
			// The two address fields are joined with no separator, e.g. "North Road" + "Room 5"
			// gives "North RoadRoom 5".
			paramsMap.put("address", amap_addr.getText().toString()
					+ addr.getText().toString());
			paramsMap.put("consignee", "" + name.getText().toString());
			paramsMap.put("phone", "" + phone.getText().toString());
			paramsMap.put("user_id", "" + user.getId());

			RequestParams params = SignatureAlgorithm
					.getRequestParams(paramsMap);
			// The signature covers every entry in paramsMap, so it must be computed after the map
			// is complete; sign is then added to the query and is not part of the signed data.
			String sign = SignatureAlgorithm.getSignature(paramsMap,
					"YOUR_SIGN_KEY");
			params.addQueryStringParameter("sign", sign);
			Log.getRequestUrlByParams(TAG, url, paramsMap, sign);

			XutilsHttp.get(params, url, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i(TAG, "onSuccess: " + responseInfo.result);
					// getDialog returns the same instance that was shown, so this closes it.
					if (getDialog().isShowing()) {
						getDialog().dismiss();
					}
					if (responseInfo.result != null) {
						JSONObject info;
						// A body that is not JSON, or that lacks return_status, throws
						// JSONException, which is only printed; the screen stays open.
						try {
							info = new JSONObject(responseInfo.result);
							parseResponseInfo(info);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(HttpException e, String msg) {
					Log.i(TAG, "onFailure: " + msg);
					if (URLManager.DEBUG) {
						e.printStackTrace();
					}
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
		int return_status = info.getInt("return_status");
		// 0 失败 1 成功
		if (return_status != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, ExchangeMall.this);
		} else {
			String resultInfo = info.getString("info");
			// With status 1 but an info value other than success, nothing is shown and the screen
			// stays open.
			if (resultInfo.equals("success")) {
				// 成功
				String charges = info.getString("charges");
				// Stores the server's charges string on the shared User.
				user.setCharges(charges);

				ToastUtil.toastShort(ExchangeMall.this, "兑换信息已提交");
				finish();
			}
		}
	}

	@Override
	public boolean filter() {

		// This check fails only when both address fields are empty; either one alone passes, e.g.
		// a map address with an empty detail field.
		if (TextUtils.isEmpty(amap_addr.getText().toString())
				&& TextUtils.isEmpty(addr.getText().toString())) {
			ToastUtil.toastShort(ExchangeMall.this, "请填写收货地址");
			return false;
		}
		// Checks run in order and stop at the first failure, so only one toast appears.
		if (TextUtils.isEmpty(name.getText().toString())) {
			ToastUtil.toastShort(ExchangeMall.this, "请填写收件人姓名");
			return false;
		}
		if (TextUtils.isEmpty(phone.getText().toString())) {
			ToastUtil.toastShort(ExchangeMall.this, "请填写收件人联系电话");
			return false;
		}
		return true;
	}

	private Dialog getDialog() {
		// Created lazily once and reused, so every show and dismiss acts on the same dialog.
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(ExchangeMall.this);
		}
		return mDialog;
	}
}
