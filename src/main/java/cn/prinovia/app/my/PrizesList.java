/*
 * Fetches the prize list once in onCreate and shows it in a ListView through PrizeAdapter.
 * dataRequest signs only a timestamp, shows the loading dialog and sends a GET to the prize-list
 * endpoint. Both callbacks close the dialog, and a non-null success body goes to
 * parseResponseInfo. That method either shows the error tip for error_code or builds a new adapter
 * over the parsed data array.
 */
package cn.prinovia.app.my;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.adapter.PrizeAdapter;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.PrizeModel;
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
 * 奖品列表: the prizes to be won by shaking, with their stock and the 元宝 a shake costs.
 */
public class PrizesList extends BaseActivity {
	private String TAG = getClass().getSimpleName();

	@ViewInject(R.id.listview)
	ListView listview;

	/**
	 * Created on first use by getDialog and shared by dataRequest and its callbacks.
	 */
	private Dialog mDialog;

	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prizes_list);
		ViewUtils.inject(this);
		try {
			// Loaded once per creation. Returning to the screen through onResume does not refresh
			// the list.
			dataRequest();
		} catch (IOException e) {
			e.printStackTrace();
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
	public void initView() {
	}

	@Override
	public void dataRequest() throws IOException {
		getDialog().show();
		String url = URLManager.prizeListURL;
		HashMap<String, String> map = new HashMap<String, String>();
		// Seconds since the epoch. This is the only signed field, so the signature changes with
		// each request.
		map.put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				getDialog().dismiss();
				// A null body skips parsing. The dialog is already gone and nothing is shown.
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
			List<PrizeModel> dataList = ObjectMapperUtil.getObjects(info.getJSONArray("data").toString(),
					new TypeReference<List<PrizeModel>>() {
					});
			// A null list leaves the list view without an adapter, so the screen stays blank.
			if (dataList != null) {
				// The 0 is handed to PrizeAdapter as is.
				listview.setAdapter(new PrizeAdapter(this, dataList, 0));
			}
		}
	}

	@Override
	public boolean filter() {
		// There is no input on this screen to validate.
		return false;
	}

	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}
}
