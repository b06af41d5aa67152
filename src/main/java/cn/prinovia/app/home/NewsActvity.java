/*
 * Shows a paged list of news items fetched from a signed HTTP endpoint, and opens a tapped item in
 * WebActivity with a signed detail URL. Three paths feed initData: onCreate loads page 1 behind a
 * loading dialog, onRefresh reloads page 1 behind the pull spinner, and onScrollStateChanged asks
 * for the next page behind the list footer. Each response goes through parseResponseInfo into
 * setAdapter, which either replaces dataList or appends nextDataList to it. The page counter and
 * the isLoadMore flag are shared by all three paths.
 */
package cn.prinovia.app.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.adapter.NewsAdapter;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.NewsModel;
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
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻列表页
 */
public class NewsActvity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener{

	private String TAG = getClass().getSimpleName();
	
	@ViewInject(R.id.swipeRefreshLayout)
	SwipeRefreshLayout swipeRefreshLayout;
	@ViewInject(R.id.listview)
	PageListView listview;
	
	private NewsAdapter mAdapter;
	
	/**
	 * dataList backs both the adapter and item clicks by position; nextDataList holds only the
	 * latest load-more page until setAdapter appends it.
	 */
	private List<NewsModel> dataList;
	private List<NewsModel> nextDataList;
	private Dialog mDialog;
	private boolean isFirstLoad = true;
	private boolean isPull = false;
	/**
	 * True from the start of a next-page request until that page is appended or given back; while
	 * true, parseResponseInfo appends instead of replacing.
	 */
	private boolean isLoadMore = false;
	private boolean firstCome = true;
	/**
	 * One-based page number: raised before a load-more request, lowered again when that page fails
	 * or is not appended.
	 */
	private int page = 1;
	private int per_page = 20;
	
	@OnClick(R.id.back)
	public void back(View v){
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_layout);
		ViewUtils.inject(this);
		initView();
		try {
			initData(isFirstLoad, false, false, 1);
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
		swipeRefreshLayout.setColorSchemeResources(R.color.base_blue);
		swipeRefreshLayout.setOnRefreshListener(this);
		
		listview.setOnScrollListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position indexes dataList directly, so adapter rows must follow
				// dataList order.
				try {
					Intent intent = new Intent(
							NewsActvity.this, WebActivity.class);
					// Only time_stamp and news_id are signed, the same two values placed in the
					// detail URL.
					HashMap<String, String> paramsMap = new HashMap<>();
					String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
					paramsMap.put("time_stamp", time_stamp);
					paramsMap.put("news_id", 
							dataList.get(position).getId());
					String sign = SignatureAlgorithm.getSignature(paramsMap, 
							"YOUR_SIGNATURE_KEY");
					String url = URLManager.newsDetailURL + "news_id=" + 
							dataList.get(position).getId() + "&time_stamp=" + 
							time_stamp + "&sign=" + sign;
					Log.i(TAG, url);
					// Drops anything shaped like an HTML tag, e.g. "<p>Hello</p>" becomes "Hello",
					// to build a plain-text summary of at most 20 characters.
					String content = dataList.get(position).getContent().
							replaceAll("</?[^<]+>","");
					// Removes the literal two-character sequence backslash-n, not real line
					// breaks, because String.replace matches text exactly.
					content = content.replace("\\n", "");
					if(content.length() > 20){
						content = content.substring(0, 20);
					}
					intent.putExtra("content", content + "");
					intent.putExtra("url", url + "");
					intent.putExtra("title", dataList.get(position).getTitle());
					intent.putExtra("type", "news");
					startActivity(intent);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		});
	}

	/**
	 * The flags choose the progress indicator: the dialog for a first load, otherwise the pull
	 * spinner and/or the footer's loading state. Both callbacks clear these indicators. The page
	 * is sent exactly as passed in; callers change the page field themselves.
	 */
	private void initData(final boolean isFirstLoad, final boolean isPull,final boolean isLoadMoreLocal, int page) throws IOException{
		if(isFirstLoad){
			getDialog().show();
		}else{
			if (isPull){
				swipeRefreshLayout.setRefreshing(true);
			}
			if(isLoadMoreLocal){
				listview.setState(LoadingFooter.State.Loading);
			}
		}
		String url = URLManager.newsListURL;
		HashMap<String, String> map = new HashMap<>();
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("page", String.valueOf(page));
		map.put("per_page", String.valueOf(per_page));
		map.put("time_stamp", time_stamp);
		// The signature covers page, per_page and time_stamp only, and is then added as a separate
		// sign query parameter.
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGNATURE_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.i(TAG, url + "page=" + String.valueOf(page) + "&per_page=" + String.valueOf(per_page) + 
				"&time_stamp=" + time_stamp + "&sign=" + sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				// Both indicators are cleared before parsing, so a malformed body does not leave a
				// spinner running. JSON errors are only printed; a load-more page that was not shown
				// is given back, as on failure.
				if(getDialog().isShowing()){
					getDialog().dismiss();
				}
				if(swipeRefreshLayout.isRefreshing()){
					swipeRefreshLayout.setRefreshing(false);
				}
				if(responseInfo.result != null){
					JSONObject info;
					try {
						info = new JSONObject(responseInfo.result);
						parseResponseInfo(info);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Reached only when parsing never got to setAdapter, because setAdapter clears
				// isLoadMore. For example, a load-more for page 3 answered with a non-1
				// return_status sets page back to 2.
				if(isLoadMoreLocal && isLoadMore){
					NewsActvity.this.page--;
					isLoadMore = false;
					listview.setState(LoadingFooter.State.TheEnd);
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				if(getDialog().isShowing()){
					getDialog().dismiss();
				}
				if(swipeRefreshLayout.isRefreshing()){
					swipeRefreshLayout.setRefreshing(false);
				}
				// Turns the footer off its loading state after a failed page request, gives the
				// page back and ends load-more mode, so a refresh replaces the list.
				if(isLoadMoreLocal){
					listview.setState(LoadingFooter.State.TheEnd);
					NewsActvity.this.page--;
					isLoadMore = false;
				}
			}
		});
	}
	
	@Override
	public void dataRequest() throws IOException {
		
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
		// Any return_status other than 1 is shown as an error from error_code, and the list is
		// left as it was.
		if(info.getInt("return_status") != 1){
			String error_code =  info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		}else{
			JSONArray newsArray = info.getJSONArray("news");
			// Without load-more, the parsed page replaces the list, as a first load or a refresh
			// needs. A null parse result skips setAdapter.
			if(!isLoadMore){
				if(dataList != null){
					dataList.clear();
				}
				dataList = ObjectMapperUtil.getInstance().
						getObjects(newsArray.toString(), 
								new TypeReference<List<NewsModel>>() { });
				if(dataList != null){
					setAdapter();
				}
			}else{
				nextDataList = ObjectMapperUtil.getInstance().
						getObjects(newsArray.toString(), 
								new TypeReference<List<NewsModel>>() { });
				if(nextDataList != null){
					setAdapter();
				}
			}
		}
	}

	/**
	 * In load-more mode, nextDataList is appended before the adapter sees the list. The adapter is
	 * created on the first successful page and is only told about changes after that. Clearing
	 * isLoadMore here re-enables the scroll trigger and puts the next response back in replace
	 * mode.
	 */
	private void setAdapter() {
		if(isLoadMore){
			dataList.addAll(nextDataList);
		}
		if(mAdapter == null){
			mAdapter = new NewsAdapter(this, dataList);
			listview.setAdapter(mAdapter);
		}else{
			mAdapter.setDataChanged(this, dataList);
		}
		listview.setState(LoadingFooter.State.TheEnd);
		isLoadMore = false;
	}

	@Override
	public boolean filter() {
		return false;
	}
	
	private Dialog getDialog(){
		if(mDialog == null){
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}

	@Override
	public void onRefresh() {
		try {
			// Going back to page 1 makes later load-more requests count on from the first page
			// again.
			page = 1;
			initData(false, true, false, page);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Requests the next page only when a first page is shown, no page is loading, scrolling
		// stops and the last visible position equals the adapter's item count. The page number is
		// raised before the request, e.g. 1 becomes 2.
		if (mAdapter != null && !isLoadMore && listview.getLastVisiblePosition() == mAdapter.getCount()) {
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				try {
					// isLoadMore is set before the request, so more idle events at the bottom do
					// not start a second request while this one is pending.
					page ++;
					isLoadMore = true;
					initData(false, false, true, page);
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
		}
	}

}
