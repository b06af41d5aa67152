/*
 * Lets the user pick an area in two steps. This screen lists provinces fetched from the province
 * endpoint, and a tap opens CityActivity for that province with request code 263. When
 * CityActivity answers with result code 263 and data, that data is passed on as this activity's
 * result and the screen closes, so the caller receives the city screen's pick directly.
 * parseResponseInfo fills dataList, and the click listener reads it by the same positions the
 * adapter shows.
 */
package cn.prinovia.app.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.adapter.AreaAdapter;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.AreaModel;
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
 * The provinces; a tap opens the province's cities in CityActivity, whose pick (the AreaModel
 * "area", result code 263) is handed back to the caller.
 */
public class ProvinceActivity extends BaseActivity {
	private String TAG = this.getClass().getSimpleName();

	@ViewInject(R.id.listview)
	ListView listview;

	/**
	 * Null until the provinces load. The adapter is built over this same list.
	 */
	private List<AreaModel> dataList;
	private Dialog mDialog;

	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.province);
		ViewUtils.inject(this);
		initView();
		try {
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
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(ProvinceActivity.this, CityActivity.class);
				// Only the province id travels to CityActivity.
				it.putExtra("province_id", dataList.get(position).getProvince_id());
				startActivityForResult(it, 263);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three checks must pass. Backing out of the city screen, or any other result or
		// missing data, leaves the province list open for another choice.
		if (requestCode == 263 && resultCode == 263 && data != null) {
			// Forwards the city screen's Intent unchanged, with result code 263.
			setResult(263, data);
			finish();
		}
	}

	@Override
	public void dataRequest() throws IOException {
		getDialog().show();
		String url = URLManager.provinceInfoURL;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
		RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
		String sign = SignatureAlgorithm.getSignature(paramsMap, "YOUR_API_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, paramsMap, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, responseInfo.result);
				// isShowing guards the dismiss, so a dialog that is already closed is left alone.
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				if (responseInfo.result != null) {
					try {
						parseResponseInfo(new JSONObject(responseInfo.result));
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, msg);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
			}
		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
		if (info.getInt("return_status") != 1) {
			ErrorCodeUtils.getErrorTipByCode(info.getString("error_code"), this);
		} else {
			// The whole list is replaced on each successful response, never appended to.
			dataList = ObjectMapperUtil.getObjects(info.getJSONArray("data").toString(),
					new TypeReference<List<AreaModel>>() {
					});
			if (dataList != null) {
				// The 0 is handed to AreaAdapter as is.
				listview.setAdapter(new AreaAdapter(this, this, dataList, 0));
			}
		}
	}

	@Override
	public boolean filter() {
		return false;
	}

	/**
	 * Created on first use and reused by the request and both callbacks.
	 */
	public Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}
}
