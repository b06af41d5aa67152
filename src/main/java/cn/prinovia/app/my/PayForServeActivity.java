/*
 * Pays an existing order whose id, number, price and service name arrive as intent extras.
 * onCreate stores them before initView displays them, and pay_btn hands the number and price to
 * PaymentService. A paid result leads to dataRequest, which reports the order id and the amount to
 * the order-pay endpoint, and parseResponseInfo then finishes with RESULT_OK. The loading dialog
 * opened in pay_btn stays up across both the payment and the report. Whichever step ends the flow
 * closes it.
 */
package cn.prinovia.app.my;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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
 * Pays an order: shows the service, order number and amount, takes the payment through the payment
 * service and, once paid, tells the server; then returns RESULT_OK so the order reloads.
 */
public class PayForServeActivity extends BaseActivity {
	private String TAG = getClass().getSimpleName();

	@ViewInject(R.id.name)
	TextView name;
	@ViewInject(R.id.order_number)
	TextView order_number;
	@ViewInject(R.id.order_price)
	TextView order_price;
	@ViewInject(R.id.pay_result)
	TextView pay_result;

	/**
	 * All three are set once in onCreate from the extras. A missing extra stays null.
	 */
	private String orderId;
	private String orderNumber;
	private String orderPrice;
	private Dialog mDialog;

	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}

	@OnClick(R.id.pay_btn)
	public void pay_btn(View view) {
		getDialog().show();
		PaymentService.pay(orderNumber, orderPrice, new PaymentService.Callback() {
			@Override
			public void onResult(boolean paid, String message) {
				// The service's message is shown whether or not the payment went through.
				pay_result.setText(message);
				if (!paid) {
					// Only an unpaid result closes the dialog here. A paid one keeps it open until
					// the server report answers.
					getDialog().dismiss();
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_for_serve);
		ViewUtils.inject(this);
		orderId = getIntent().getStringExtra("order_id");
		orderNumber = getIntent().getStringExtra("order_number");
		orderPrice = getIntent().getStringExtra("order_price");
		initView();
	}

	@Override
	public void initView() {
		name.setText(getIntent().getStringExtra("name"));
		order_number.setText(orderNumber);
		order_price.setText("¥" + orderPrice);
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

	/** Tells the server that the amount was paid for the order. */
	@Override
	public void dataRequest() throws IOException {
		String url = URLManager.orderPayURL;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
		map.put("user_id", "" + User.getInstance().getId());
		// "" + orderId turns a null id into the text "null" rather than throwing.
		map.put("order_id", "" + orderId);
		map.put("amount", "" + orderPrice);
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				getDialog().dismiss();
				try {
					// A body that is not JSON is only logged. The dialog is already closed, and
					// the screen stays open with no message.
					parseResponseInfo(new JSONObject(responseInfo.result));
				} catch (JSONException e) {
					e.printStackTrace();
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
		// On an error code the screen stays open, so the user can press pay again.
		if (info.getInt("return_status") != 1) {
			ErrorCodeUtils.getErrorTipByCode(info.getString("error_code"), this);
		} else {
			ToastUtil.toastShort(this, "支付成功");
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean filter() {
		// Nothing to validate, since every value comes from the caller's extras.
		return true;
	}

	/**
	 * Created on first use and shared by pay_btn, dataRequest and the callbacks.
	 */
	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}
}
