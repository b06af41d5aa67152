/*
 * Lists nearby friends below a search header row, fetched by a signed GET request that carries the
 * stored longitude and latitude. The first page loads the first time the fragment becomes visible
 * to the user, not on resume. Swipe-to-refresh reloads page 1, and scrolling to the footer appends
 * the next page. The page and isLoadMore fields drive the path from initData through
 * handleResultData to setAdapter. A failed request resets the footer whether or not it was a
 * load-more.
 */
package cn.prinovia.app.circle.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.prinovia.app.BaseApp;
import cn.prinovia.app.R;
import cn.prinovia.app.adapter.FriendsAdapter;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.FriendsModel;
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

public class NearbyFriendsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private String TAG = this.getClass().getSimpleName();
	private View mFragmentView;
	/**
	 * Added as a non-selectable header, which moves every data row down one position.
	 */
	private View searchView;
	private Dialog mDialog;

	private boolean isFirstLoad = true;
	private boolean isPull = false;
	private boolean isLoadMore = false;
	/**
	 * Cleared only after the first visible load's initData returns without throwing.
	 */
	private boolean firstCome = true;

	private int page = 1;
	private int per_page = 20;

	@ViewInject(R.id.listview)
	PageListView listview;

	@ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout  swipeRefreshLayout;

	/**
	 * Stays null until the first successful parse, and until then the scroll listener starts no
	 * load-more.
	 */
	private FriendsAdapter mAdapter;

	private List<FriendsModel> dataList;
	private List<FriendsModel> nextDataList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		mFragmentView = inflater.inflate(R.layout.nearby_friends_fragment_layout, null);
		// Fills listview and swipeRefreshLayout, which initView needs in onActivityCreated.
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
        Log.i(TAG, "setUserVisibleHint isVisibleToUser: "+isVisibleToUser);
        // Loads page 1 with the dialog only the first time the fragment becomes visible. Later
        // visibility changes do not reload.
        if(isVisibleToUser) {
            if(firstCome) {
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
		// No load starts here; loading is tied to visibility.
		Log.i(TAG, "onResume");
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		searchView = LayoutInflater.from(getActivity()).inflate(R.layout.search_layout,null);
		// A null data object and false for isSelectable mean the search row cannot be selected as
		// a list item.
		listview.addHeaderView(searchView, null, false);
        // Takes a color resource id for the refresh spinner.
        swipeRefreshLayout.setColorScheme(R.color.base_blue);
        swipeRefreshLayout.setOnRefreshListener(NearbyFriendsFragment.this);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Because of the header, data rows sit at positions 1 to count and the footer at
				// count + 1, the last position at the very bottom. It fires after the first
				// successful load and with no other page on its way.
				if( mAdapter != null && !isLoadMore && listview.getLastVisiblePosition() == mAdapter.getCount() + 1 &&
						scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					listview.setState(LoadingFooter.State.Loading);
					try {
						// The page is raised before the request, so after page 1 it asks for 2.
						// The callbacks lower it again if the page is not shown.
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
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
	}

	/**
	 * The parameters shadow the fields. They only choose the progress indicator and tell the
	 * callbacks whether this was a load-more. The isLoadMore field must already be set for a
	 * load-more, because handleResultData reads the field.
	 */
	private void initData(boolean isFirstLoad,boolean isPull,boolean isLoadMore,int page) throws IOException {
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

		String url = URLManager.nearbyFriendsURL;

		HashMap<String, String> map = new HashMap<String, String>();

		// This request carries no user id. The signature covers exactly these entries.
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
        map.put("page", String.valueOf(page));
        map.put("per_page", String.valueOf(per_page));
		map.put("time_stamp", time_stamp);
		// Coordinates come from BaseApp storage and default to an empty string, so both keys are
		// always in the signed map, even without a location.
		map.put("longitude", BaseApp.get("longitude", ""));
		map.put("latitude", BaseApp.get("latitude", ""));

		// The sign comes from the same map and key and is added as a query parameter outside the
		// map.
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_APP_KEY");
		params.addQueryStringParameter("sign", sign);
		// The logged URL shows page, per_page, time_stamp and sign, but not the coordinates.
		Log.i(TAG,url+"page="+String.valueOf(page)+"&per_page="+String.valueOf(per_page)+"&time_stamp="+time_stamp+"&sign="+sign);

		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);

				// getDialog creates the dialog here if no first load ever built it.
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}

				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}

				if (responseInfo.result != null) {
					try {
						JSONObject info = new JSONObject(responseInfo.result);
						handleResultData(info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A load-more page that was not shown (an error status or a body that cannot be
				// read) is asked for again next time, as after a failure.
				if(isLoadMore && NearbyFriendsFragment.this.isLoadMore) {
					--NearbyFriendsFragment.this.page;
					listview.setState(LoadingFooter.State.TheEnd);
					NearbyFriendsFragment.this.isLoadMore = false;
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

                // Any failure ends the footer's loading state. A failed load-more clears the
                // isLoadMore field, so the next result replaces the list, and its page is asked
                // for again.
                listview.setState(LoadingFooter.State.TheEnd);
                if(isLoadMore) {
                    --NearbyFriendsFragment.this.page;
                    NearbyFriendsFragment.this.isLoadMore = false;
                }
			}
		});
	}

	/**
	 * A return_status other than 1 shows the tip for error_code. Otherwise the data array is
	 * parsed into FriendsModel objects. A parse that gives null skips setAdapter, leaving
	 * isLoadMore set so onSuccess steps the page back.
	 */
	private void handleResultData(JSONObject info) throws JSONException {
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, getActivity());
		} else {
			JSONArray dataArray = info.getJSONArray("data");
			// A refresh or first load replaces dataList. A load-more parses only the new page into
			// nextDataList.
			if(!isLoadMore) {
				if(dataList != null) {
					dataList.clear();
				}
				dataList = ObjectMapperUtil.getInstance().getObjects(dataArray.toString(), new TypeReference<List<FriendsModel>>() {});
				if (dataList != null) {
					setAdapter();
				}
			} else {
				nextDataList = ObjectMapperUtil.getInstance().getObjects(dataArray.toString(), new TypeReference<List<FriendsModel>>() {});
				if (nextDataList != null) {
					setAdapter();
				}
			}
		}
	}

	/**
	 * On a load-more, appends nextDataList to dataList. The first call creates the FriendsAdapter
	 * and attaches it, and later calls hand it the list. Clearing isLoadMore here is what tells
	 * onSuccess the page was shown.
	 */
	private void setAdapter() {
		if(isLoadMore) {
			dataList.addAll(nextDataList);
		}
		if (mAdapter == null) {
			mAdapter = new FriendsAdapter(getActivity(), dataList);
			listview.setAdapter(mAdapter);
		} else {
			mAdapter.setDataChanged(dataList);
		}
        listview.setState(LoadingFooter.State.TheEnd);
        isLoadMore = false;
	}

	/**
	 * Builds the loading dialog from the activity once and reuses it for every request.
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
            // Whether the result replaces or extends the list depends on the isLoadMore field.
            page = 1;
            // With page back at 1, the next load-more asks for page 2. The false isLoadMore
            // argument shows only the refresh spinner.
            initData(false,true,false,page);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
