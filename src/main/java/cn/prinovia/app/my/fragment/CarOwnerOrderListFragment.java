/*
 * Lists the car owner's orders for one tab of a parent pager, fetching them page by page with
 * signed GET requests and showing them through MyOrderAdapter. positionInFarther picks both the
 * status filter sent to the server and which lifecycle callback triggers the first load: tab 0
 * loads in onResume, other tabs load the first time they become visible. Pull-to-refresh, a
 * cancelled order and a result from the detail screen all go through onRefresh, which reloads page
 * 1. Scrolling to the end requests the next page, and the shared flag isLoadMore decides whether
 * the response replaces the list or is appended to it.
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

/**
 * 
 * 车主的订单列表
 *
 */
public class CarOwnerOrderListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	private String TAG = getClass().getSimpleName();
	private View mFragmentView;
	private User user = User.getInstance();
	private Dialog mDialog;
	@ViewInject(R.id.listview)
	PageListView listview;
	@ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
	private List<OrderModel> dataList;//主列表
	private List<OrderModel> nextDataList;//下一页数据
	private MyOrderAdapter mAdapter;
	/**
	 * Never set to false in this class, so it only makes the initial load show the modal loading
	 * dialog instead of the pull spinner or the list footer.
	 */
	private boolean isFirstLoad = true;
	private boolean isPull = false;
	/**
	 * Set by the scroll listener before a next-page request and read by handleOrderListRes to
	 * choose append over replace. setAdapter or a failed response clears it; while it is true no
	 * further load-more is started.
	 */
	private boolean isLoadMore = false;
	
	/**
	 * Makes sure the initial load runs once per instance, whichever of setUserVisibleHint or
	 * onResume reaches it first.
	 */
	public boolean firstCome = true;//表示是不是第一次进来的
	/**
	 * 1-based page number: incremented before a load-more, decremented again when that load fails,
	 * and reset to 1 by onRefresh.
	 */
	private int page = 1;
	private int per_page = 20;
	/**
	 * Never reassigned in this class, so setAdapter always ends with adapter type 3.
	 */
	private String assign_type = "";
	/**
	 * Index of this fragment's tab in its parent, from 0 to 3. It selects the status filter in
	 * initData and whether onResume or setUserVisibleHint does the first load.
	 */
	public int positionInFarther = 0;
	
	public int getPositionInFarther() {
		return positionInFarther;
	}

	public void setPositionInFarther(int positionInFarther) {
		this.positionInFarther = positionInFarther;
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
		ViewUtils.inject(this, mFragmentView);
		return mFragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");
		initView();
	}

	/**
	 * 懒加载
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		//如果需要在 Fragment 可见和不可见的时候做一些操作的话就需要用 setUserVisibleHint()，只需将代码写到 if(isVisibleToUser) 中即可
		super.setUserVisibleHint(isVisibleToUser);
		Log.i(TAG, "setUserVisibleHint isVisibleToUser: " + isVisibleToUser + "  positionInFarther=" + positionInFarther);
		// Tab 0 is excluded because its first load happens in onResume.
		if(positionInFarther != 0 && isVisibleToUser && firstCome) {
			//第一次进来
			try {
				initData(isFirstLoad,false,false,1);
				firstCome = false;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume  positionInFarther="+positionInFarther);
		// The first tab is visible from the start, so it loads on resume instead of waiting for a
		// visibility hint.
		if(positionInFarther == 0) {
			try {
				if(firstCome) {
					initData(isFirstLoad,false,false,1);
					firstCome = false;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 278: the order was cancelled in its detail. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 278 && resultCode == 278) {
			onRefresh();
		}
	}

	private void initView() {
		//下拉刷新
		swipeRefreshLayout.setColorSchemeResources(R.color.base_blue);
		swipeRefreshLayout.setOnRefreshListener(this);
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A last visible position equal to getCount() is one past the adapter's last row.
				// Reaching it while idle requests the next page, once a first load has built the
				// adapter and unless a load-more is still on its way.
				if (mAdapter != null && !isLoadMore && listview.getLastVisiblePosition() == mAdapter.getCount()) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						listview.setState(LoadingFooter.State.Loading);
						try {
							// Example: with page 1 shown, reaching the footer requests page 2; if
							// that request fails, the callbacks put page back to 1.
							page++;
							isLoadMore = true;
							initData(false,false,true,page);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent it = new Intent(getActivity(), MyOrderDetailActivity.class);
				// The click position is used directly as an index into dataList, the same list the
				// adapter was given.
				it.putExtra("model", dataList.get(position));
				it.putExtra("id", dataList.get(position).getId());
				// Request code 278 is the one onActivityResult checks before refreshing.
				startActivityForResult(it, 278);
			}
		});
	}
	
	/**
	 * 
	 * @param isPull	下拉刷新的时候传入true
	 * @param isLoadMoreLocal	上拉加载的时候传入true
	 */
	public void initData(boolean isFirstLoad,boolean isPull,final boolean isLoadMoreLocal,int page) throws IOException {
		// The page parameter shadows the field, so the callbacks below must reach the field
		// through CarOwnerOrderListFragment.this.page.
		if(isFirstLoad) {
			getDialog().show();
		}else {
			if(isPull) {
				swipeRefreshLayout.setRefreshing(true);
			}
			if(isLoadMoreLocal) {
				listview.setState(LoadingFooter.State.Loading);
			}
		}
		String url = URLManager.myOrderListURL;
		HashMap<String, String> map = new HashMap<String, String>();
		// Timestamp in whole seconds, part of the signed parameters.
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp", time_stamp);
		map.put("user_id", "" + user.getId());
		map.put("page", String.valueOf(page));
		map.put("per_page", String.valueOf(per_page));
		// 按所在标签页筛选订单状态
		String status = null;
		// The tab index selects a comma-separated list of status values; an index outside 0 to 3
		// leaves status null in the map.
		if(positionInFarther == 0) {
			status = "-1,0,1,2,3";
		}else if(positionInFarther == 1) {
			status = "2";
		}else if(positionInFarther == 2) {
			status = "0";
		}else if(positionInFarther == 3) {
			status = "1,3";
		}
		map.put("status", status);
		// The signature is computed over the same map the query parameters come from, then added
		// as "sign" itself; a parameter added to params after this point would not be covered by
		// it.
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);
		Log.i(TAG, "positionInFarther="+positionInFarther);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				// The dialog and pull spinner are stopped before any other check, so they end even
				// when the result is null or cannot be parsed.
				if (getDialog().isShowing())
					getDialog().dismiss();
				if(swipeRefreshLayout.isRefreshing())
					swipeRefreshLayout.setRefreshing(false);
				
				if (responseInfo.result == null)
					return;

				try {
					JSONObject info = new JSONObject(responseInfo.result);
					// A body that is not valid JSON is only printed. The load-more check below
					// still rolls back the page in that case.
					handleOrderListRes(info);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// setAdapter clears isLoadMore once the page is shown. Still set, the page came
				// with an error status or did not parse: undo the load-more as a failure does.
				if (isLoadMoreLocal && isLoadMore) {
					CarOwnerOrderListFragment.this.page--;
					isLoadMore = false;
					listview.setState(LoadingFooter.State.TheEnd);
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				if (getDialog().isShowing())
					getDialog().dismiss();
				if(swipeRefreshLayout.isRefreshing())
					swipeRefreshLayout.setRefreshing(false);
				// A failed load-more is asked for again on the next scroll.
				if (isLoadMoreLocal) {
					CarOwnerOrderListFragment.this.page--;
					isLoadMore = false;
					listview.setState(LoadingFooter.State.TheEnd);
				}
			}
		});
	}

	/**
	 * return_status 1 means success; any other value shows the tip for error_code. On success,
	 * isLoadMore decides whether the data array replaces dataList or is parsed into nextDataList
	 * for appending.
	 */
	public void handleOrderListRes(JSONObject info) throws JSONException {
		int return_status = info.getInt("return_status");
		if (return_status != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, getActivity());
		} else {
			JSONArray dataArray = info.getJSONArray("data");
			if (!isLoadMore) {
				// 如果是下拉刷新数据，则先清空现有的
				if (dataList != null)
					dataList.clear();
				ObjectMapperUtil mapper = ObjectMapperUtil.getInstance();
				dataList = mapper.getObjects(dataArray.toString(), new TypeReference<List<OrderModel>>() {
				});
				if (dataList != null) {
					setAdapter();
				}

			} else {
				ObjectMapperUtil mapper = ObjectMapperUtil.getInstance();
				nextDataList = mapper.getObjects(dataArray.toString(), new TypeReference<List<OrderModel>>() {
				});
				if (nextDataList != null)
					setAdapter();
			}
			// The footer returns to TheEnd even when the page came back empty or failed to map.
			listview.setState(LoadingFooter.State.TheEnd);
		}
	}

	/**
	 * Example: 20 rows shown and page 2 returning 5 gives a dataList of 25. The first call builds
	 * the adapter; later calls hand the current list to the existing adapter through
	 * setDataChanged.
	 */
	private void setAdapter() {
		if (isLoadMore) {
			dataList.addAll(nextDataList);
		}
		int type = 3;
		// assign_type "2" selects type 4; every other value keeps type 3.
		if(assign_type.equals("2")) {
			type = 4;
		}else if(assign_type.equals("1")) {
			type = 3;
		}
		if (mAdapter == null) {
			mAdapter = new MyOrderAdapter(getActivity(), getActivity(), dataList,1,this,type);
			listview.setAdapter(mAdapter);
		} else {
			mAdapter.setDataChanged(getActivity(), getActivity(), dataList,1,this,type);
		}
		listview.setState(LoadingFooter.State.TheEnd);
		// Clearing the flag here is what tells the success callback that the next page was shown
		// and must not be rolled back.
		isLoadMore = false;
	}
	
	/**
	 * Sends a signed request to cancel the given order; when the server reports "success",
	 * handleCancleOrderRes shows a toast and reloads page 1.
	 */
	public void cancleOrder(String order_id) throws IOException {
		if (!getDialog().isShowing())
			getDialog().show();
		String url = URLManager.cancleOrderURL;
		HashMap<String, String> map = new HashMap<String, String>();
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp", time_stamp);
		map.put("user_id", "" + user.getId());
		map.put("order_id", "" + order_id);
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				if (getDialog().isShowing())
					getDialog().dismiss();
				if (responseInfo.result == null)
					return;

				try {
					JSONObject info = new JSONObject(responseInfo.result);
					handleCancleOrderRes(info);
				} catch (JSONException e) {
					e.printStackTrace();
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

	private void handleCancleOrderRes(JSONObject info) throws JSONException {
		int return_status = info.getInt("return_status");
		if (return_status != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, getActivity());
		} else {
			String msg_info = info.getString("info");
			if(msg_info.equals("success")) {
				ToastUtil.toastShort(getActivity(), "已取消");
				onRefresh();
			}
		}
	}
	
	/**
	 * Created lazily from the current activity and reused for every later load and cancel.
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
			page = 1;
			initData(false,true,false,page);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
