/*
 * Shows an engineer's orders in a paged list, fetched with a signed GET request, with
 * pull-to-refresh and scroll-to-end load-more. The first load runs once, when the fragment is both
 * resumed and visible to the user; whichever of setUserVisibleHint or onResume sees both
 * conditions last starts it. initData builds the request, and its callback hands the JSON to
 * handleOrderListRes, which either replaces dataList or appends the next page through setAdapter.
 * The shared fields page and isLoadMore tie the scroll listener, the callbacks and setAdapter
 * together. Cancelling an order sends its own request and then reloads from page 1.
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

public class TechManMyOrderFragmentUnfinished extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	private String TAG = getClass().getSimpleName();
	/**
	 * Taken once when the fragment is built; initData reads the engineer id from it and
	 * cancleOrder reads the user id.
	 */
	private User user = User.getInstance();
	//根据路由载入成功的后，最外层数据 
	private List<OrderModel> dataList,nextDataList;
	/**
	 * Null until the first page with data is shown; after that it is kept, and later lists reach
	 * it through setDataChanged.
	 */
	private MyOrderAdapter mAdapter;
	/**
	 * Both views are filled by ViewUtils.inject in onCreateView and are null before that call.
	 */
	@ViewInject(R.id.swipeRefreshLayout)  
	SwipeRefreshLayout swipeRefreshLayout;
	@ViewInject(R.id.listview)
	PageListView listview;
	/**
	 * 记录dialog是否是初次加载，决定dialog显示/刷新
	 */
	private boolean isFirstLoad = true ;
	private boolean isPull = false ;
	/**
	 * 记录时候加载更多，传入页码
	 */
	private boolean isLoadMore = false ;
	/**
	 * Lets only one of setUserVisibleHint and onResume start the first load. It is cleared only
	 * after initData returns without an IOException.
	 */
	public boolean firstCome = true;
	/**
	 * page is the last page asked for: load-more raises it before the request, a failed load-more
	 * lowers it again, and refresh sets it back to 1. Every request sends per_page as 20.
	 */
	private int page = 1,per_page = 20 ;
	public int positionInFarther = 0;
	
	
	public int getPositionInFarther() {
		return positionInFarther;
	}

	public void setPositionInFarther(int positionInFarther) {
		this.positionInFarther = positionInFarther;
	}

	private Dialog mDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
	}

	private View mFragmentView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		// With a null root, the layout_ attributes on the layout's root view are not applied.
		mFragmentView = inflater.inflate(R.layout.tech_man_order_list_fragment, null);
		// Must run before initView, which onActivityCreated calls, because initView uses the
		// injected views.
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
		if(isVisibleToUser && isResumed()){
			//页面可见时候才初始化数据
			Log.i(TAG, "setUserVisibleHint isVisibleToUser: "+isVisibleToUser);
			if(firstCome){
				try {
					// The shown code never sets isFirstLoad to false, so this call always shows
					// the loading dialog.
					initData(isFirstLoad, false,false,1);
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
		// Covers a fragment that was marked visible before it resumed, when the check in
		// setUserVisibleHint was skipped.
		if(getUserVisibleHint() && firstCome){
			try {
				initData(isFirstLoad, false,false,1);
				firstCome = false;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initView(){
		swipeRefreshLayout.setColorSchemeResources(R.color.base_blue);
		swipeRefreshLayout.setOnRefreshListener(this);
		//上拉加载
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The load-more trigger fires only when the last visible position equals the
				// adapter count, that is, one row past the last order, and the list has come to
				// rest. It waits for a first load to set mAdapter, and for a load-more on its way.
				if (mAdapter != null && !isLoadMore && listview.getLastVisiblePosition() == mAdapter.getCount()
						&& scrollState == SCROLL_STATE_IDLE) {
					// 滑动到列表底部并停止时，开始加载下一页数据
					listview.setState(LoadingFooter.State.Loading);
					try {
						page++;
						isLoadMore = true;
						initData(false, false,true,page);						
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// The click position is used as the index into dataList, the same list the adapter
				// was built on.
				Intent it = new Intent(getActivity(),MyOrderDetailActivity.class);
				it.putExtra("model", dataList.get(position));
				it.putExtra("id", dataList.get(position).getId());
				startActivity(it);
			}
		});
	}
	
	/**
	 * 
	 * @param isFirstLoad 是否第一次加载
	 * @param isPull 是否下拉刷新
	 * @param isLoadMoreLocal 是否上拉加载更多,并传入页码
	 * 
	 * @param page 用于定位下拉，上拉分页加载
	 * @throws IOException
	 */
	public void initData(boolean isFirstLoad,boolean isPull,boolean isLoadMoreLocal,int page)
			throws IOException {
		// The first load uses the blocking dialog. Later loads use the refresh spinner for a pull,
		// the footer for a load-more, or neither.
		if (isFirstLoad) {
			getDialog().show();
		} else {
			if (isPull) {
				swipeRefreshLayout.setRefreshing(true);
			}
			if (isLoadMoreLocal) {
				listview.setState(LoadingFooter.State.Loading);
			}
		}
		String url = URLManager.techManOrdersURL;
		HashMap<String, String> map = new HashMap<String, String>();
		// The timestamp is in whole seconds: 12345678 ms becomes "12345".
		String time_stamp = (System.currentTimeMillis()) / 1000 + "";
		map.put("time_stamp", time_stamp);
		map.put("page", String.valueOf(page));
		map.put("per_page",String.valueOf(per_page));	
		//获取工程师id
		String engineer_id ="";
		if(user!=null && user.getSigned_info()!=null&&user.getSigned_info().getId()!=null){
			engineer_id = user.getSigned_info().getId();
		}
		map.put("engineer_id",engineer_id);
		//判断状态
		if(positionInFarther==0||positionInFarther==1){
		}else if(positionInFarther==2){
		}
		map.put("status", "0");	
		// The signature covers only the map. sign is added afterwards as a query parameter, so it
		// is not part of the signed values.
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);
		
		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				Log.i(TAG, "onSuccess: " + responseInfo.result);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
				// A null body skips parsing. For a load-more, the check below then undoes the page
				// step.
				if (responseInfo.result != null) {
					try {
						JSONObject info = new JSONObject(responseInfo.result);
						handleOrderListRes(info);					
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// setAdapter clears isLoadMore once the page is shown. Still set, the page came
				// with an error status or did not parse: undo the load-more as a failure does.
				if (isLoadMoreLocal && isLoadMore) {
					TechManMyOrderFragmentUnfinished.this.page--;
					isLoadMore = false;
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
				// Only a failed load-more resets the footer and flag. page steps back, so the next
				// scroll asks for the failed page again.
				if(isLoadMoreLocal){
					listview.setState(LoadingFooter.State.TheEnd);
					isLoadMore = false;
					TechManMyOrderFragmentUnfinished.this.page--;
				}
			}
		});
	}
	
	public void handleOrderListRes(JSONObject info)
			throws JSONException {
		// getInt and getString throw JSONException if a key is missing; the callback in initData
		// catches it.
		if (info.getInt("return_status") == 1) {			
			JSONArray dataArray = info.getJSONArray("data");
			if(!isLoadMore){
				if (dataList != null) {
					// Empties the list the adapter still holds before a new list object replaces
					// dataList.
					dataList.clear();
				}
				dataList = ObjectMapperUtil.getInstance().getObjects(dataArray.toString(), new TypeReference<List<OrderModel>>() {
				});
				// If the mapper returns null, the adapter keeps its old rows.
				if(dataList!=null){
					setAdapter();
				}
			}else{
				// The next page goes into a separate list; setAdapter appends it to dataList.
				nextDataList = ObjectMapperUtil.getInstance().getObjects(dataArray.toString(), new TypeReference<List<OrderModel>>() {
				});
				if(nextDataList!=null){
					setAdapter();
				}
			}
			listview.setState(LoadingFooter.State.TheEnd);
		} else {

			String error_code = info.getString("error_code");
			// Any status other than 1 shows a message chosen by error_code, and the list stays as
			// it was.
			ErrorCodeUtils.getErrorTipByCode(error_code, getActivity());

		}
	}
	
	//设置数据.判断第一次，或下拉，或上拉
	private void setAdapter() {
		if(isLoadMore){
			// Appends rather than replaces: 20 rows plus a next page of 20 gives 40, all passed on
			// as dataList.
			dataList.addAll(nextDataList);
		}
		// The first call creates and attaches the adapter; later calls pass it the current
		// dataList.
		if(mAdapter==null){					
			mAdapter = new MyOrderAdapter(getActivity(),getActivity(), dataList,2, TechManMyOrderFragmentUnfinished.this, 0);
			listview.setAdapter(mAdapter);
            
		}else{
			mAdapter.setDataChanged(getActivity(),
					getActivity(), dataList,2, this,0);
		}		
		listview.setState(LoadingFooter.State.TheEnd);
		// Clearing this marks the load-more as done; the success callback in initData reads it to
		// tell a shown page from an undone one.
		isLoadMore = false;
	}
	
	public void cancleOrder(String order_id)
			throws IOException {
		// Shows the dialog only if it is not already up, so one shared dialog covers overlapping
		// requests.
		if (!getDialog().isShowing()) {
			getDialog().show();
		}
		String url = URLManager.cancleOrderURL;
		HashMap<String, String> map = new HashMap<String, String>();
		String time_stamp = (System.currentTimeMillis()) / 1000 + "";
		map.put("time_stamp", time_stamp);
		// The user id is joined with an empty string, so a null id is sent as the text "null".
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
					try {
						JSONObject info = new JSONObject(responseInfo.result);
						handleCancleOrderRes(info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
			}
		});
	}
	
	private void handleCancleOrderRes(JSONObject info)
			throws JSONException {
		if (info.getInt("return_status") == 1) {
			String message = info.getString("info");
			// Only an info value of "success" shows the toast and reloads; any other value does
			// nothing.
			if (message.equals("success")) {
				ToastUtil.toastShort(getActivity(), "已取消");
				// Reloads from page 1 so the cancelled order shows its new state.
				onRefresh();
			}
		} else {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code,
					getActivity());
		}
	}
	
	/**
	 * Created on first use and kept, so every show and dismiss call acts on the same dialog.
	 */
	private Dialog getDialog(){
		if(mDialog == null){
			mDialog = AlertDialogUtil.loading(getActivity());
		}
		return mDialog;
	}
	
	@Override
	public void onRefresh() {
		try {
			//swipeRefreshLayout刷新
			page = 1;
			initData(false, true,false,page);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
