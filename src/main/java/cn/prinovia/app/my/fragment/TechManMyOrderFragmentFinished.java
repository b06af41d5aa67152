/*
 * Shows, as a paged list, the orders the server returns for status 1 and the current user's
 * engineer id, twenty per page, fetched by signed GET requests, with pull-to-refresh, load-more on
 * scroll and a detail screen on tap. The first load starts once, from whichever of
 * setUserVisibleHint or onResume sees the fragment both visible and resumed, and shows a modal
 * dialog. Later loads go through initData with the swipe spinner or the list footer instead.
 * Responses flow through handleOrderListRes into setAdapter, which replaces or appends to dataList
 * depending on the isLoadMore field. cancleOrder sends a signed cancel request and, on success,
 * reloads from page one.
 */
package cn.prinovia.app.my.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.prinovia.app.R;
import cn.prinovia.app.adapter.MyOrderAdapter;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.OrderModel;
import cn.prinovia.app.model.User;
import cn.prinovia.app.my.MyOrderDetailActivity;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.ObjectMapperUtil;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.ToastUtil;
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

public class TechManMyOrderFragmentFinished extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private String TAG = this.getClass().getSimpleName();
	private View mFragmentView;
	
	private Dialog mDialog;
	
	private User user = User.getInstance();
	
	private MyOrderAdapter mAdapter;
	/**
	 * Holds every row shown; the item click indexes into it, and a load-more appends nextDataList
	 * to it.
	 */
	private List<OrderModel> dataList;// 第一次取得数据
	private List<OrderModel> nextDataList;// 加载更多时的数据

	private boolean isFirstLoad = true;
	private boolean isPull = false;
	/**
	 * Set before a load-more request and cleared by setAdapter, by the rollback in onSuccess or by
	 * onFailure; while set, scrolling starts no further load-more and handleOrderListRes appends
	 * instead of replacing.
	 */
	private boolean isLoadMore = false;

	@ViewInject(R.id.swipeRefreshLayout)
	SwipeRefreshLayout swipeRefreshLayout;
	@ViewInject(R.id.listview)
	PageListView listview;

	/**
	 * Cleared only after the first initData call returns without throwing, so the visibility hint
	 * and onResume together start the first load just once; a refresh never sets it back.
	 */
	public boolean firstCome = true;
	/**
	 * Next page to request, starting at 1: load-more raises it before the request, a failed or
	 * rejected load-more lowers it again, and a refresh resets it to 1. With pages 1 and 2 shown,
	 * a failed load of page 3 leaves it at 2.
	 */
	private int page = 1;
	private int per_page = 20;

	public int positionInFarther = 0;

	public int getPositionInFarther() {
		return positionInFarther;
	}

	public void setPositionInFarther(int positionInFarther) {
		this.positionInFarther = positionInFarther;
	}

	public TechManMyOrderFragmentFinished() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		mFragmentView = inflater.inflate(R.layout.tech_man_order_list_fragment, null);
		// Fills the @ViewInject fields from the inflated view; initView, run later from
		// onActivityCreated, relies on them being set.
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
			if (firstCome) {
				try {
					initData(isFirstLoad, false, false, 1);
					firstCome = false;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Picks up a visible hint that arrived before the fragment was resumed, which
		// setUserVisibleHint could not act on.
		if (getUserVisibleHint() && firstCome) {
			try {
				initData(isFirstLoad, false, false, 1);
				firstCome = false;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		swipeRefreshLayout.setColorSchemeResources(R.color.base_blue);
		swipeRefreshLayout.setOnRefreshListener(this);

		//ListView滚动监听
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling has stopped and the position equal to getCount is in
				// view, one row past the adapter's last item. It does nothing until the first
				// response has built the adapter, nor while a load-more is on its way.
				if (mAdapter != null && !isLoadMore && listview.getLastVisiblePosition() == mAdapter.getCount() && scrollState == SCROLL_STATE_IDLE) {

					// 加载更多
					listview.setState(LoadingFooter.State.Loading);
					try {
						page += 1;
						isLoadMore = true;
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
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent it = new Intent(getActivity(), MyOrderDetailActivity.class);
				// The click position is used as an index into dataList, the same list the adapter
				// was given; both the whole model and its id travel as extras.
				it.putExtra("model", dataList.get(position));
				it.putExtra("id", dataList.get(position).getId());
				startActivity(it);
			}
		});
	}

	/**
	 * The flags only choose which progress indicator to show; handleOrderListRes reads the
	 * isLoadMore field, not this parameter, to choose replace or append, so callers set the field
	 * and page before calling.
	 */
	public void initData(boolean isFirstLoad, boolean isPull, final boolean isLoadMore, final int page)
			throws IOException {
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

		String url = URLManager.techManOrdersURL;

		HashMap<String, String> map = new HashMap<String, String>();
		// Unix time in whole seconds; 1,234,567 ms becomes "1234".
		String time_stamp = String.valueOf((System.currentTimeMillis() / 1000));
		map.put("time_stamp", time_stamp);

		map.put("page", String.valueOf(page));
		map.put("per_page", String.valueOf(per_page));
		String engineer_id = "";
		// Without a signed-in id the request still goes out, with an empty engineer_id.
		if (user != null && user.getSigned_info() != null && user.getSigned_info().getId() != null) {
			engineer_id = user.getSigned_info().getId();
		}
		map.put("engineer_id", engineer_id);

		map.put("status", "1");
		// The sign is computed over the same map that builds the query, so every parameter must be
		// in the map before this point to be covered by it.
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map,
				"YOUR_SIGN_SECRET");
		params.addQueryStringParameter("sign", sign);

		Log.getRequestUrlByParams(TAG, url, map, sign);

		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				// Whichever indicator the request showed is hidden before the body is handled,
				// even if the body then fails to parse.
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				if (swipeRefreshLayout.isRefreshing())
					swipeRefreshLayout.setRefreshing(false);
				if (responseInfo.result != null) {
					JSONObject info = null;
					try {
						info = new JSONObject(responseInfo.result);

						handleOrderListRes(info);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// setAdapter clears the field once the page is shown. Still set, the page came with
				// an error status or did not parse: undo the load-more as a failure does.
				if (isLoadMore && TechManMyOrderFragmentFinished.this.isLoadMore) {
					TechManMyOrderFragmentFinished.this.page--;
					TechManMyOrderFragmentFinished.this.isLoadMore = false;
					listview.setState(LoadingFooter.State.TheEnd);
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				if (getDialog().isShowing())
					getDialog().dismiss();
				if (swipeRefreshLayout.isRefreshing())
					swipeRefreshLayout.setRefreshing(false);

				if (isLoadMore) {
					listview.setState(LoadingFooter.State.TheEnd);
					// Resetting the field on failure keeps a later refresh from being treated as
					// an append; page steps back so the next scroll asks for the failed page again.
					TechManMyOrderFragmentFinished.this.isLoadMore = false;
					TechManMyOrderFragmentFinished.this.page--;
				}
			}
		});
	}

	public void handleOrderListRes(JSONObject info) throws JSONException {
		// getInt and getString throw JSONException on a missing key; onSuccess catches and prints
		// it, leaving the list as it was.
		int return_status = info.getInt("return_status");

		if (return_status != 1) {
			// An error status shows the tip for its code and leaves the list, page and isLoadMore
			// field untouched; onSuccess then rolls back a pending load-more.
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, getActivity());
		} else {
			JSONArray dataArray = info.getJSONArray("data");
			if (!isLoadMore) {
				if (dataList != null) {
					dataList.clear();
				}
				// A first load or refresh replaces the whole list with the parsed page.
				dataList = ObjectMapperUtil.getInstance().getObjects(dataArray.toString(),
						new TypeReference<List<OrderModel>>() {
						});
				if (null != dataList) {
					setAdapter();
				}

			} else {
				// A load-more parses into nextDataList, and setAdapter appends it to dataList.
				nextDataList = ObjectMapperUtil.getInstance().getObjects(dataArray.toString(),
						new TypeReference<List<OrderModel>>() {
						});
				if (null != nextDataList) {
					setAdapter();
				}
			}

			listview.setState(LoadingFooter.State.TheEnd);
		}
	}

	private void setAdapter() {

		// The field is still set for a load-more here because it is cleared only at the end of
		// this method, so the append comes first. Twenty rows plus a twenty-row page 2 gives
		// forty.
		if (TechManMyOrderFragmentFinished.this.isLoadMore) {
			dataList.addAll(nextDataList);
		}

		// The adapter is created once, on the first successful page, and later receives the list
		// through setDataChanged; a non-null adapter is also what arms load-more in the scroll
		// listener.
		if (mAdapter == null) {
			mAdapter = new MyOrderAdapter(getActivity(), getActivity(), dataList, 2, this, 1);
			listview.setAdapter(mAdapter);
		} else {
			mAdapter.setDataChanged(getActivity(), getActivity(), dataList, 2, this, 1);
		}

		listview.setState(LoadingFooter.State.TheEnd);
		// Marks the load-more as done, which lets the next scroll start another and tells
		// onSuccess not to step page back.
		TechManMyOrderFragmentFinished.this.isLoadMore = false;
	}

	/**
	 * Shows the loading dialog unless it is already up, then sends a signed cancel for the order
	 * on behalf of the current user; the result goes to handleCancleOrderRes.
	 */
	public void cancleOrder(String order_id) throws IOException {
		if (!getDialog().isShowing()) {
			getDialog().show();
		}

		String url = URLManager.cancleOrderURL;

		HashMap<String, String> map = new HashMap<String, String>();
		String time_stamp = String.valueOf((System.currentTimeMillis() / 1000));
		map.put("time_stamp", time_stamp);

		map.put("user_id", user.getId() + "");
		map.put("order_id", order_id + "");

		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map,
				"YOUR_SIGN_SECRET");
		params.addQueryStringParameter("sign", sign);

		Log.getRequestUrlByParams(TAG, url, map, sign);

		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				if (responseInfo.result != null) {
					JSONObject info = null;
					try {
						info = new JSONObject(responseInfo.result);

						handleCancleOrderRes(info);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				if (getDialog().isShowing())
					getDialog().dismiss();
			}
		});
	}

	/**
	 * Only a success status whose info text is exactly "success" confirms with a toast and a
	 * reload from page one; any other info text does nothing.
	 */
	private void handleCancleOrderRes(JSONObject info) throws JSONException {
		int return_status = info.getInt("return_status");

		if (return_status != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, getActivity());
		} else {
			String ret = info.getString("info");
			if (ret.equals("success")) {
				ToastUtil.toastShort(getActivity(), "已取消");
				onRefresh();//刷新一下
			}
		}
	}

	/**
	 * Created lazily from the current activity and reused afterwards, so list loads and cancels
	 * share one dialog; each handler dismisses it only if it is showing.
	 */
	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(getActivity());
		}
		return mDialog;
	}

	@Override
	public void onRefresh() {
		try {
			// Page returns to 1 before the request, so a following load-more continues from page
			// 2; this path shows the swipe spinner, including when a cancel triggers it.
			page = 1;
			initData(false, true, false, page);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
