/*
 * Shows a paged list of circle posts fetched by a signed GET request. The first page loads on the
 * first onResume, swipe-to-refresh reloads page 1, and scrolling to the end of the list appends
 * the next page. initData shows a progress indicator and sends the request, and its callback
 * passes the JSON to handleCircleListData. That method replaces or extends dataList and hands it
 * to the adapter through setAdapter. The scroll listener, the callbacks and setAdapter share the
 * page and isLoadMore fields: isLoadMore blocks a second load-more while one is pending and makes
 * a result append instead of replace.
 */
package cn.prinovia.app.circle.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.prinovia.app.R;
import cn.prinovia.app.adapter.CircleAdapter;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.CircleModel;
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

public class CircleFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private String TAG = this.getClass().getSimpleName();
	private View mFragmentView;

	private User user = User.getInstance();
	private Dialog mDialog;

	/**
	 * Nothing here changes it, so the onResume load always passes true and shows the blocking
	 * dialog.
	 */
	private boolean isFirstLoad = true;
	private boolean isPull = false;
	/**
	 * Set by the scroll listener when a load-more starts and cleared by setAdapter or a callback.
	 * handleCircleListData reads this field, not the initData argument, to choose between append
	 * and replace.
	 */
	private boolean isLoadMore = false;
	/**
	 * Cleared only after initData returns without throwing, so later resumes do not reload.
	 */
	public boolean firstCome = true;

	/**
	 * Starts at 1. Each load-more raises it before the request and lowers it again when that page
	 * is not shown, and onRefresh sets it back to 1.
	 */
	private int page = 1;
	/**
	 * Sent as per_page in every request.
	 */
	private int per_page = 20;

	@ViewInject(R.id.listview)
	PageListView listview;

	@ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout  swipeRefreshLayout;

	public CircleAdapter mAdapter;
	public List<CircleModel> dataList;
	/**
	 * Holds the latest load-more page only until setAdapter appends it to dataList.
	 */
	public List<CircleModel> nextDataList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		mFragmentView = inflater.inflate(R.layout.circle_fragment_layout, null);
		// Fills the @ViewInject fields listview and swipeRefreshLayout from the inflated view.
		// initView, which runs later in onActivityCreated, depends on them.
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
        if(isVisibleToUser)
            Log.i(TAG, "setUserVisibleHint isVisibleToUser: "+isVisibleToUser);
    }

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
        try {
            // Only the first resume loads, asking for page 1 with the dialog.
            if(firstCome) {
                initData(isFirstLoad, false, false, 1);
                firstCome = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

	/**
	 * 初始化view
	 */
	private void initView() {
        swipeRefreshLayout.setColorSchemeResources(R.color.base_blue);
        swipeRefreshLayout.setOnRefreshListener(CircleFragment.this);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only once scrolling has stopped and the last visible position equals the
				// adapter's count, after the first successful load and with no other page on its
				// way.
				if( mAdapter != null && !isLoadMore && listview.getLastVisiblePosition() == mAdapter.getCount() &&
						scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					listview.setState(LoadingFooter.State.Loading);
					try {
						// The page is raised before the request, so after the first page it goes
						// from 1 to 2. The callbacks lower it again if that page is not shown.
						++page;
						isLoadMore = true;
                        initData(false, false, true, page);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		getActivity();
	    super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The parameters shadow the fields of the same names. They only choose which progress
	 * indicator to show and, in the callbacks, whether this request was a load-more. A caller
	 * starting a load-more must set the isLoadMore field first, as the scroll listener does.
	 */
	public void initData(boolean isFirstLoad,boolean isPull,boolean isLoadMore,int page) throws IOException {
		if(isFirstLoad) {
			getDialog().show();
		} else {
			if (isPull) {
				swipeRefreshLayout.setRefreshing(true);
			}
			if(isLoadMore) {
				listview.setState(LoadingFooter.State.Loading);
			}
		}

		String url = URLManager.bbsListURL;

		HashMap<String, String> map = new HashMap<String, String>();

		// The timestamp is in whole seconds since the epoch.
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp", time_stamp);
        map.put("page", String.valueOf(page));
		map.put("per_page", String.valueOf(per_page));

		String uid = user.getId();
		// With no user id, an empty string is sent, so the key is still present in the map that is
		// signed.
		if (uid == null) {
			uid = "";
		}

		map.put("user_id", uid);

		// The sign is computed from the same map and the app key, and it is added as an extra
		// query parameter outside the map.
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_APP_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);

		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);

				// The dialog is only showing for a first load. getDialog creates it if it was
				// never built.
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}

				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}

				if (responseInfo.result != null) {
					try {
						JSONObject info = new JSONObject(responseInfo.result);
						handleCircleListData(info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A load-more page that was not shown (an error status or a body that cannot be
				// read) is asked for again next time, as after a failure.
				if(isLoadMore && CircleFragment.this.isLoadMore) {
					--CircleFragment.this.page;
					listview.setState(LoadingFooter.State.TheEnd);
					CircleFragment.this.isLoadMore = false;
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

				// isLoadMore here is the initData argument. The field is reset so the next
				// successful result replaces the list rather than appending to it, and the page
				// that failed is asked for again.
				if(isLoadMore) {
					--CircleFragment.this.page;
					listview.setState(LoadingFooter.State.TheEnd);
					CircleFragment.this.isLoadMore = false;
				}
			}
		});
	}

	/**
	 * A return_status other than 1 shows the tip for error_code. Otherwise the data array is
	 * parsed into CircleModel objects. A missing key throws JSONException, which onSuccess
	 * catches. When parsing gives null, setAdapter is skipped, so isLoadMore stays set and
	 * onSuccess steps the page back.
	 */
	private void handleCircleListData(JSONObject info) throws JSONException {
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, getActivity());
		} else {
			JSONArray dataArray = info.getJSONArray("data");
			// A first load or a refresh replaces the list. A load-more keeps dataList and parses
			// only the new page.
			if(!isLoadMore) {
				if(dataList != null) {
					dataList.clear();
				}
				dataList = ObjectMapperUtil.getInstance().getObjects(dataArray.toString(), new TypeReference<List<CircleModel>>() {});
				if (dataList != null) {
					setAdapter();
				}
			} else {
				nextDataList = ObjectMapperUtil.getInstance().getObjects(dataArray.toString(), new TypeReference<List<CircleModel>>() {});
				if (nextDataList != null) {
					setAdapter();
				}
			}
		}
	}

	/**
	 * On load-more, appends the new page to dataList. The first call creates the adapter, later
	 * calls hand it the list, an empty one too. It always ends the footer's loading state and
	 * clears isLoadMore.
	 */
	private void setAdapter() {
		if(isLoadMore) {
			dataList.addAll(nextDataList);
		}
		if (mAdapter == null) {
			mAdapter = new CircleAdapter(getActivity(), getActivity(), dataList,0);
			listview.setAdapter(mAdapter);
		} else {
            mAdapter.setDataChanged(dataList,0);
		}
        listview.setState(LoadingFooter.State.TheEnd);
        isLoadMore = false;
	}

	/**
	 * Builds the loading dialog from the activity on first use and reuses it for every later
	 * request.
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
            // Resetting to 1 makes the next load-more ask for page 2. The argument isLoadMore is
            // false, so only the refresh spinner is shown.
            page = 1;
            initData(false,true,false,page);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
