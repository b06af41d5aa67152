/*
 * Shows the user's exchange records as a single unpaged list, fetched through one signed GET
 * request. The first load runs once, when the fragment is both visible in its pager and resumed,
 * whichever of setUserVisibleHint or onResume sees that first. Pull-to-refresh runs the same
 * request again. Every successful response replaces the list and builds a new
 * ExchangeRecordAdapter.
 */
package cn.prinovia.app.my.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.prinovia.app.R;
import cn.prinovia.app.adapter.ExchangeRecordAdapter;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.MallModel;
import cn.prinovia.app.model.User;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.ObjectMapperUtil;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.XutilsHttp;
import cn.prinovia.app.view.LoadingFooter;
import cn.prinovia.app.view.PageListView;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeRecordFragment extends Fragment {
	private String TAG = getClass().getSimpleName();
	private View mFragmentView;
	@ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
	@ViewInject(R.id.listview)
	PageListView listview;
	private User user = User.getInstance();
	private Dialog mDialog;
	private ExchangeRecordAdapter mAdapter;
	private List<MallModel> dataList;
	private boolean isFirstLoad = true;
	/**
	 * Set to true by the first pull and never set back to false in this class, so every load after
	 * that shows the pull spinner instead of the modal dialog.
	 */
	private boolean isPullDown = false;
	private boolean isLoadMore = false;
	
	/**
	 * Guards the initial load so that setUserVisibleHint and onResume together start it only once.
	 */
	private boolean firstCome = true;//表示是不是第一次进来的
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		mFragmentView = inflater.inflate(R.layout.exchange_record_layout, null);
		ViewUtils.inject(this, mFragmentView);
		return mFragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");
		
		initView();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A pager marks its first page visible before adding it: that page loads in onResume.
		if(isVisibleToUser && isResumed()) {
			Log.i(TAG, "setUserVisibleHint isVisibleToUser: " + isVisibleToUser);
			if(firstCome) {
				//第一次进来
				try {
					initData();
				} catch (IOException e) {
					e.printStackTrace();
				}
				firstCome = false;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// Covers the case where the visibility hint arrived before the fragment was resumed, so
		// setUserVisibleHint skipped the load.
		if(getUserVisibleHint() && firstCome) {
			try {
				initData();
			} catch (IOException e) {
				e.printStackTrace();
			}
			firstCome = false;
		}
	}

	private void initView() {
		//下拉刷新
		swipeRefreshLayout.setColorSchemeResources(R.color.base_blue);
		// A pull reloads the whole list; there is no page state to reset.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isPullDown = true;
				try {
					initData();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Row clicks are received but trigger no action.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			}
		});
	}

	private void initData() throws IOException {
		// The first load shows the modal loading dialog, while loads after a pull use the swipe
		// spinner.
		if(isPullDown) {
			swipeRefreshLayout.setRefreshing(true);
		}else {
			getDialog().show();
		}
		String url = URLManager.exchangeRecordURL;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		paramsMap.put("time_stamp", time_stamp);
		paramsMap.put("user_id", "" + user.getId());

		RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
		String sign = SignatureAlgorithm.getSignature(paramsMap, "YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, paramsMap, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				
				// The dialog, footer and spinner are all reset before the null check, so they stop
				// even when the response body is missing.
				if (getDialog().isShowing())getDialog().dismiss();
				listview.setState(LoadingFooter.State.TheEnd);
				if(swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
				if (responseInfo.result == null)
					return;
				try {
					JSONObject info = new JSONObject(responseInfo.result);
					parseResponseInfo(info);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				if(URLManager.DEBUG) {
					e.printStackTrace();
				}
				listview.setState(LoadingFooter.State.TheEnd);
				if (getDialog().isShowing())getDialog().dismiss();
				if(swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * return_status 1 means success; any other value shows the tip for error_code. On success the
	 * parsed list replaces dataList, and a new adapter is set each time instead of the existing
	 * one being updated.
	 */
	private void parseResponseInfo(JSONObject info) throws JSONException {
		int return_status = info.getInt("return_status");
		if (return_status != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, getActivity());
		} else {
			JSONArray data = info.getJSONArray("data");
			if (dataList != null)
				dataList.clear();
			ObjectMapperUtil mapper = ObjectMapperUtil.getInstance();
			dataList = mapper.getObjects(data.toString(), new TypeReference<List<MallModel>>() {
			});
			// If the data cannot be mapped to a list, the adapter is left unchanged.
			if (dataList != null) {
				mAdapter = new ExchangeRecordAdapter(getActivity(), dataList, 0);
				listview.setAdapter(mAdapter);
			}
		}
	}

	/**
	 * Created lazily from the current activity and reused for every later load.
	 */
	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(getActivity());
		}
		return mDialog;
	}

}
