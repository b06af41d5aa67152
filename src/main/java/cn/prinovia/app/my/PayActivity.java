/*
 * Recharges the user's balance. filter validates the amount typed in money, PaymentService then
 * takes the payment under a fresh order number, and only a paid result leads to dataRequest.
 * dataRequest reports the amount and the order number to the recharge endpoint. On success
 * parseResponseInfo stores the returned charges in the User singleton and finishes with RESULT_OK.
 * The amount is read from the EditText twice, once for the payment and once for the report, each
 * time as the field's text at that moment.
 */
package cn.prinovia.app.my;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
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

import pay.PaymentService;

/**
 * 充值: pays the amount through the payment service; once paid, the backend adds it to the
 * 银两 (charges). Unpaid, the service's answer is shown and nothing changes.
 */
public class PayActivity extends BaseActivity {
	private String TAG = getClass().getSimpleName();

	@ViewInject(R.id.money)
	EditText money;

	private User user = User.getInstance();
	private Dialog mDialog;
	/**
	 * Set in pay before the payment starts and sent again in dataRequest, which ties the report to
	 * that payment.
	 */
	private String orderNumber;

	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}

	@OnClick(R.id.pay_btn)
	public void pay(View view) {
		if (filter()) {
			// User 42 at millis 1234567890123 gives "CZ421234567890123". The id and the millis are
			// joined with no separator.
			orderNumber = "CZ" + user.getId() + System.currentTimeMillis();
			getDialog().show();
			PaymentService.pay(orderNumber, money.getText().toString(), new PaymentService.Callback() {
				@Override
				public void onResult(boolean paid, String message) {
					// The dialog closes on either outcome. A paid result reopens it in
					// dataRequest.
					getDialog().dismiss();
					if (!paid) {
						ToastUtil.toastShort(PayActivity.this, message);
						return;
					}
					try {
						dataRequest();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		ViewUtils.inject(this);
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
	}

	/** Tells the backend of the paid recharge. */
	@Override
	public void dataRequest() throws IOException {
		getDialog().show();
		String url = URLManager.rechargeURL;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
		map.put("user_id", user.getId() + "");
		// Read again here rather than kept from pay, so this is the field's current text.
		map.put("amount", money.getText().toString());
		map.put("order_number", orderNumber);
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				getDialog().dismiss();
				if (responseInfo.result != null) {
					try {
						parseResponseInfo(new JSONObject(responseInfo.result));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				getDialog().dismiss();
			}
		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws JSONException {
		if (info.getInt("return_status") != 1) {
			ErrorCodeUtils.getErrorTipByCode(info.getString("error_code"), this);
		} else {
			// The server's charges value replaces the cached balance as is. The client adds
			// nothing to it.
			user.setCharges(info.getString("charges"));
			ToastUtil.toastShort(this, "充值成功");
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean filter() {
		// a whole number of 两, 1 to 999999
		if (!money.getText().toString().matches("[1-9][0-9]{0,5}")) {
			ToastUtil.toastShort(this, "请输入充值金额");
			return false;
		}
		return true;
	}

	/**
	 * Created on first use and shared by the payment step, the report and its callbacks.
	 */
	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}
}
