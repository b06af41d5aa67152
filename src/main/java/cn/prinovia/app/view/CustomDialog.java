/*
 * Rating dialog for one order. onCreate shows custom_dialog without a title bar and binds
 * appraise_group and both click handlers by xUtils injection. The sure button turns the checked
 * radio button into a rating code and sends a signed GET to URLManager.orderAppraiseURL with a
 * timestamp, user id, order id and rating. When the response has return_status 1, it shows a
 * toast, runs sureListener and dismisses. Any other status goes to ErrorCodeUtils, and the dialog
 * stays open.
 */
package cn.prinovia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.User;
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

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rates an order: satisfied, average or unsatisfied, sent for that order. The sure listener runs
 * once the rating is stored; the cancel listener on 取消.
 */
public class CustomDialog extends Dialog {
	private String TAG = getClass().getSimpleName();
	private String orderId;
	private View.OnClickListener sureListener;
	private View.OnClickListener cancelListener;

	@ViewInject(R.id.appraise_group)
	RadioGroup appraise_group;

	public CustomDialog(Context context, String orderId, View.OnClickListener sureListener,
			View.OnClickListener cancelListener) {
		super(context);
		this.orderId = orderId;
		this.sureListener = sureListener;
		this.cancelListener = cancelListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		// Injection must come after setContentView, because the views it binds must exist first;
		// before that appraise_group is null and the buttons have no handlers.
		ViewUtils.inject(this, getWindow().getDecorView());
	}

	@OnClick(R.id.cancel)
	public void cancel_btn(View v) {
		cancelListener.onClick(v);
	}

	@OnClick(R.id.sure)
	public void sure(final View v) throws IOException {
		// 3 satisfied, 2 average, 1 unsatisfied
		int checked = appraise_group.getCheckedRadioButtonId();
		// Good maps to "3", general to "2" and bad to "1". With nothing checked, the group returns
		// -1, which gives "" and stops at the check below.
		String appraise = checked == R.id.appraise_good ? "3" : checked == R.id.appraise_general ? "2"
				: checked == R.id.appraise_bad ? "1" : "";
		if (appraise.equals("")) {
			ToastUtil.toastShort(getContext(), "请选择评价");
			return;
		}
		String url = URLManager.orderAppraiseURL;
		HashMap<String, String> map = new HashMap<String, String>();
		// The timestamp is in seconds, for example 1700000000123 ms becomes 1700000000.
		map.put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
		map.put("user_id", "" + User.getInstance().getId());
		map.put("order_id", "" + orderId);
		map.put("appraise", appraise);
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		// The signature is computed over the map before "sign" is added to the parameters, so sign
		// is never part of its own input.
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);
		// The callback runs on the main thread, so it can show toasts and dismiss the dialog
		// directly.
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				try {
					JSONObject info = new JSONObject(responseInfo.result);
					if (info.getInt("return_status") != 1) {
						ErrorCodeUtils.getErrorTipByCode(info.getString("error_code"), getContext());
					} else {
						ToastUtil.toastShort(getContext(), "评价成功");
						// v is the sure button that was clicked; it is handed to the caller's
						// listener.
						sureListener.onClick(v);
						dismiss();
					}
				} catch (JSONException e) {
					// A body that is not valid JSON is only printed, and the dialog stays open.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				// A network failure is only logged, with no message to the user; the dialog stays
				// open, so the rating can be sent again.
				Log.i(TAG, "onFailure: " + msg);
			}
		});
	}
}
