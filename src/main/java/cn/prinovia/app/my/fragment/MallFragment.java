/*
 * Lists the gift shop in a grid. onCreateView binds the GridView and sets its click handler, and
 * every onResume sends a signed GET for the list. On success, parseResponseInfo either toasts the
 * server's error tip or replaces dataList and builds a new MallAdapter over it, so the click
 * handler reads the same list the grid shows. A tap passes the chosen MallModel to MallDetail as
 * the extra "mall".
 */
package cn.prinovia.app.my.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.prinovia.app.R;
import cn.prinovia.app.adapter.MallAdapter;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.MallModel;
import cn.prinovia.app.my.MallDetail;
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

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼品商城: the gifts to exchange for 银两; a gift opens MallDetail. It loads on each resume, so
 * the stock is fresh after an exchange.
 */
public class MallFragment extends Fragment {
	private String TAG = getClass().getSimpleName();
	@ViewInject(R.id.gridview)
	GridView gridview;
	private List<MallModel> dataList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mall_fragment_layout, null);
		// Binds gridview from the inflated view, so it has to come before the listener is set.
		ViewUtils.inject(this, view);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(getActivity(), MallDetail.class);
				// position indexes dataList, the list the current adapter was built from.
				it.putExtra("mall", dataList.get(position));
				startActivity(it);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			initData();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initData() throws IOException {
		String url = URLManager.mallListURL;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Unix seconds, part of the signed parameters.
		paramsMap.put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
		RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
		// The signature covers only paramsMap; sign itself is added to the query afterwards.
		String sign = SignatureAlgorithm.getSignature(paramsMap, "YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, paramsMap, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				// getActivity() is null once the fragment has been detached, so a late response is
				// dropped instead of touching a view.
				if (responseInfo.result == null || getActivity() == null) {
					return;
				}
				try {
					parseResponseInfo(new JSONObject(responseInfo.result));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);
			}
		});
	}

	private void parseResponseInfo(JSONObject info) throws JSONException {
		if (info.getInt("return_status") != 1) {
			// Any status but 1 is an error, and the toast tip comes from the error_code.
			ErrorCodeUtils.getErrorTipByCode(info.getString("error_code"), getActivity());
		} else {
			dataList = ObjectMapperUtil.getObjects(info.getJSONArray("data").toString(), new TypeReference<List<MallModel>>() {
			});
			// getObjects returns null on bad JSON, and then the grid keeps its previous adapter.
			if (dataList != null) {
				gridview.setAdapter(new MallAdapter(getActivity(), dataList, 0));
			}
		}
	}
}
