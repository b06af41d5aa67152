/*
 * Lists the user's coupons from the coupon-list endpoint and, when started with the boolean extra
 * "type" true, acts as a picker. In picker mode dataRequest adds status 0 to the signed query, and
 * a tapped row returns its id, name and value to the caller with RESULT_OK. parseResponseInfo
 * replaces dataList with the parsed array, toggles the empty view and installs a fresh
 * ArrayAdapter over that list. Because the rows and the click listener share that list, a tapped
 * position indexes the coupon shown in that row.
 */
package cn.prinovia.app.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.CouponModel;
import cn.prinovia.app.model.User;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.ObjectMapperUtil;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.XutilsHttp;

import com.fasterxml.jackson.core.type.TypeReference;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's coupons. With the extra type=true it is a picker of the unused ones: a tap returns
 * RESULT_OK with the coupon's "id", "name" and "value".
 */
public class MyCoupon extends BaseActivity {
	private String TAG = getClass().getSimpleName();

	@ViewInject(R.id.listview)
	ListView listview;
	@ViewInject(R.id.empty)
	TextView empty;

	private User user = User.getInstance();
	/**
	 * Picker mode, read once in onCreate before the request, so the status filter and the click
	 * handling agree.
	 */
	private boolean pick;
	/**
	 * Null until the first successful response. It is set by parseResponseInfo and read by the
	 * click listener.
	 */
	private List<CouponModel> dataList;
	private Dialog mDialog;

	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_coupon);
		ViewUtils.inject(this);
		pick = getIntent().getBooleanExtra("type", false);
		initView();
		try {
			dataRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initView() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Outside picker mode a tap does nothing.
				if (pick) {
					CouponModel model = dataList.get(position);
					Intent it = new Intent();
					it.putExtra("id", model.getId());
					it.putExtra("name", model.getName());
					it.putExtra("value", model.getValue());
					setResult(RESULT_OK, it);
					finish();
				}
			}
		});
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
	public boolean filter() {
		return true;
	}

	@Override
	public void dataRequest() throws IOException {
		getDialog().show();
		String url = URLManager.myCouponListURL;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", "" + user.getId());
		// Status 0 is the value the row renderer labels 未使用, so a picker lists only unused
		// coupons.
		if (pick) {
			map.put("status", "0");
		}
		map.put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_API_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Dismissed first, so the dialog closes even when the body fails to parse.
				getDialog().dismiss();
				Log.i(TAG, responseInfo.result);
				try {
					parseResponseInfo(new JSONObject(responseInfo.result));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				getDialog().dismiss();
				Log.i(TAG, msg);
			}
		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
		if (info.getInt("return_status") != 1) {
			ErrorCodeUtils.getErrorTipByCode(info.getString("error_code"), this);
			return;
		}
		dataList = ObjectMapperUtil.getObjects(info.getJSONArray("data").toString(),
				new TypeReference<List<CouponModel>>() {});
		// An empty data array shows the empty view. The list still gets an adapter below, with no
		// rows.
		empty.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
		// Resource id 0 is passed because getView inflates my_coupon_item itself and never uses
		// the base layout.
		listview.setAdapter(new ArrayAdapter<CouponModel>(this, 0, dataList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled: a view is inflated only when none is handed back, and every
				// field is then rebound.
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.my_coupon_item, parent, false);
				}
				CouponModel model = getItem(position);
				((TextView) convertView.findViewById(R.id.value)).setText("¥" + model.getValue());
				((TextView) convertView.findViewById(R.id.name)).setText(model.getName());
				// Status "0" becomes 未使用 and "1" becomes 使用中. Anything else, null included,
				// becomes 已使用.
				String status = model.getStatus();
				((TextView) convertView.findViewById(R.id.status)).setText(
						"0".equals(status) ? "未使用" : "1".equals(status) ? "使用中" : "已使用");
				return convertView;
			}
		});
	}

	/**
	 * Created on first use and shared by the request and both callbacks.
	 */
	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}
}
