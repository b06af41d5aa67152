package cn.prinovia.app.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.BaseApp;
import cn.prinovia.app.R;
import cn.prinovia.app.adapter.TechServeAdapter;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.TechServeModel;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of services for service_type "4". The first page loads on open, pull-to-refresh
 * reloads page 1, and scrolling to the end fetches the next page and appends it.
 */
public class BuqiActivity extends BaseActivity {
	
	@ViewInject(R.id.listview)
	PageListView listview;
	
	@ViewInject(R.id.swipeRefreshLayout)
	SwipeRefreshLayout swipeRefreshLayout;
	
	public String TAG = this.getClass().getSimpleName();
	private boolean isFirstLoad = true;
	private boolean isPull = false;
	/**
	 * This field, not the initData parameter of the same name, chooses between replacing and
	 * appending in handleTechServeResult. It is set before a load-more request and cleared in
	 * setAdapter, or on failure or an unshown answer.
	 */
	private boolean isLoadMore = false;
	private boolean firstCome = true;
	/**
	 * The page number is 1-based and shared by refresh, which resets it to 1, and load more, which
	 * increments it and gives it back when that page is not shown.
	 */
	private int page = 1;
	private int per_page = 20;
	private String service_type = "4";
	private Dialog mDialog;
	private TechServeAdapter mAdapter;
	private List<TechServeModel> dataList;
	private List<TechServeModel> nextDataList;

	@OnClick(R.id.image_back)
	public void back(View view){
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buqi_layout);
		ViewUtils.inject(this);
		initView();
		try {
			initData(true, false, false, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void initView() {
		swipeRefreshLayout.setColorScheme(R.color.base_blue);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					page = 1;
					initData(false, true, false, page);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when a first page is shown, no page is loading, scrolling has stopped
				// and the visible position equals the item count, one past the last adapter row.
				if (mAdapter != null && !isLoadMore && listview.getLastVisiblePosition() == mAdapter.getCount() &&
						scrollState == SCROLL_STATE_IDLE) {
					
					listview.setState(LoadingFooter.State.Loading);
					page = page + 1;
					isLoadMore = true;
					try {
						initData(false, false, true, page);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				Intent it = new Intent(BuqiActivity.this, TechServeDetailActivity.class);
				// The position indexes dataList directly, so no header rows may sit before the
				// data.
				it.putExtra("service_id", dataList.get(position).getId());
				startActivity(it);
			}
		});
	}

	@Override
	public void dataRequest() throws IOException {
		
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException {

	}

	@Override
	public boolean filter() {
		return false;
	}

	/**
	 * These parameters shadow the fields. Here isLoadMore only tells the callbacks that a
	 * load-more was sent, while replacing or appending reads the field.
	 */
	private void initData(boolean isFirstLoad, final boolean isPull, final boolean isLoadMore, int page) throws IOException {
		if (isFirstLoad) {
			getDialog().show();
		} else {
			if (isPull) {
				swipeRefreshLayout.setRefreshing(true);
			}
			if (isLoadMore) {
				listview.setState(LoadingFooter.State.Loading);
			}
		}
		String url = URLManager.techServeListURl;
		HashMap<String, String> map = new HashMap<String, String>();
		// The time stamp is in seconds, for example 1234567890123 ms becomes "1234567890".
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp", time_stamp);
		map.put("page", String.valueOf(page));
		map.put("per_page", String.valueOf(per_page));
		map.put("service_type", service_type);
		// Falls back to an empty city_code when none is stored.
		map.put("city_code", BaseApp.get("city_code", ""));
		map.put("longitude", BaseApp.get("longitude", ""));
		map.put("latitude", BaseApp.get("latitude", ""));
		
		// The signature is computed over the map before "sign" is added, so every parameter must
		// be in the map before signing.
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map,
				"YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);

		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				// The dialog and the refresh spinner are stopped whichever mode started them.
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
				// A body that is not valid JSON is only printed, and the list stays as it was; a
				// load-more page that was not shown is given back, as on failure.
				if (responseInfo.result != null) {
					// 将返回结果转为JSONObject

					try {
						JSONObject info = new JSONObject(responseInfo.result);
						handleTechServeResult(info);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				if (isLoadMore && BuqiActivity.this.isLoadMore) {
					BuqiActivity.this.page--;
					BuqiActivity.this.isLoadMore = false;
					listview.setState(LoadingFooter.State.TheEnd);
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
				// The page is given back, and clearing the field makes the next success replace
				// the list instead of appending to it.
				if (isLoadMore) {
					listview.setState(LoadingFooter.State.TheEnd);
					BuqiActivity.this.page--;
					BuqiActivity.this.isLoadMore = false;
				}
			}
		});
	}
	
	private void handleTechServeResult(JSONObject info) throws JSONException {
		int return_status = info.getInt("return_status");
		// Only return_status 1 counts as success. Anything else shows the tip for error_code and
		// leaves the list untouched.
		if (return_status != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, BuqiActivity.this);
		} else {
			JSONArray dataArray = info.getJSONArray("data");
			// First load or refresh: the old rows are cleared and the list is replaced by the
			// parsed page.
			if (!isLoadMore) {
				if (dataList != null) {
					dataList.clear();
				}
				
				dataList = ObjectMapperUtil.getInstance().getObjects(dataArray.toString(),
						new TypeReference<List<TechServeModel>>() {});
				if (dataList != null) {
					setAdapter();
				}

			} else {
				nextDataList = ObjectMapperUtil.getInstance().getObjects(
						dataArray.toString(),
						new TypeReference<List<TechServeModel>>() {});
				if (nextDataList != null) {
					setAdapter();
				}
			}
		}
	}

	private void setAdapter() {
		// Appending needs dataList from an earlier load.
		if (isLoadMore) {
			dataList.addAll(nextDataList);
		}

		// The first successful result creates the adapter. Later results, empty ones too, hand
		// over the whole list.
		if (mAdapter == null) {
			mAdapter = new TechServeAdapter(BuqiActivity.this, BuqiActivity.this, dataList, null, 0);
			listview.setAdapter(mAdapter);
		} else {
			mAdapter.setDataChanged(BuqiActivity.this, BuqiActivity.this, dataList, null, 0);
		}
		
		// Every successful load leaves the footer at TheEnd and ends load-more mode.
		listview.setState(LoadingFooter.State.TheEnd);
		isLoadMore = false;
	}

	/**
	 * A single loading dialog is created lazily and reused for every request.
	 */
	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(BuqiActivity.this);
		}
		return mDialog;
	}
}
