/*
 * Each page is fetched with a signed GET whose parameters are the common ones plus those from
 * putParams. The reply goes through handleResult into dataList, after which the adapter is told
 * the data changed. The first load runs once, when the fragment is both visible and resumed, with
 * a loading dialog shown. A refresh asks again for page 1 and replaces the rows. Reaching the end
 * of the list asks for the page after the last one that returned rows, and those rows are
 * appended.
 */
package cn.prinovia.app;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.XutilsHttp;
import cn.prinovia.app.view.LoadingFooter;
import cn.prinovia.app.view.PageListView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of 20 rows a page: it loads when it is first shown, a swipe loads it again and scrolling
 * to its end loads the next page. A subclass gives the layout (with swipeRefreshLayout and
 * listview), the adapter over dataList, the address with its own parameters, and a page's rows.
 */
public abstract class PagedListFragment<T> extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Taken from the runtime class, so log lines carry the subclass's name.
	 */
	private String TAG = getClass().getSimpleName();

	// Found by id, not injected: injection sees only the fields of the class itself.
	protected PageListView listview;
	private SwipeRefreshLayout swipeRefreshLayout;

	protected List<T> dataList = new ArrayList<T>();
	private BaseAdapter mAdapter;
	private Dialog mDialog;
	/**
	 * Guards the first load so it runs once per fragment instance. It is needed because
	 * setUserVisibleHint and onResume can both report the fragment as visible.
	 */
	private boolean firstCome = true;
	/**
	 * page is the last page number that returned at least one row. per_page is sent with each
	 * request.
	 */
	private int page = 1, per_page = 20;

	protected abstract int layout();

	protected abstract BaseAdapter adapter();

	protected abstract String url();

	/** Puts the list's own parameters beside time_stamp, page and per_page. */
	protected abstract void putParams(HashMap<String, String> map);

	/** The rows of a page, or null when they can't be read. */
	protected abstract List<T> rows(JSONArray data) throws JSONException;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(layout(), null);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		listview = (PageListView) view.findViewById(R.id.listview);
		swipeRefreshLayout.setColorSchemeResources(R.color.base_blue);
		swipeRefreshLayout.setOnRefreshListener(this);
		mAdapter = adapter();
		listview.setAdapter(mAdapter);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A last visible position equal to the adapter's count means a row past the last
				// data row is on screen. The next page is requested only when scrolling has also
				// stopped.
				if (listview.getLastVisiblePosition() == mAdapter.getCount()
						&& scrollState == SCROLL_STATE_IDLE) {
					initData(page + 1);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A ViewPager can set the hint before the fragment is resumed. That case is left to
		// onResume, which checks the hint again.
		if (isVisibleToUser && isResumed()) {
			firstLoad();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) {
			firstLoad();
		}
	}

	private void firstLoad() {
		if (firstCome) {
			firstCome = false;
			// The dialog is shown only on the first load. Refreshes use the swipe spinner, and
			// next pages use the list's footer state.
			getDialog().show();
			initData(1);
		}
	}

	@Override
	public void onRefresh() {
		swipeRefreshLayout.setRefreshing(true);
		initData(1);
	}

	/**
	 * The parameter page hides the field. The field changes only in handleResult, after rows
	 * arrive.
	 */
	private void initData(final int page) {
		if (page > 1) {
			listview.setState(LoadingFooter.State.Loading);
		}
		String url = url();
		HashMap<String, String> map = new HashMap<String, String>();
		// Seconds since the epoch.
		map.put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
		map.put("page", String.valueOf(page));
		map.put("per_page", String.valueOf(per_page));
		// Subclass parameters go in last, so a key they reuse replaces the common value before the
		// signature is computed.
		putParams(map);
		try {
			RequestParams params = SignatureAlgorithm.getRequestParams(map);
			// The signature is computed over the whole map, including the subclass's parameters,
			// and is then sent as the "sign" query parameter.
			String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_SECRET");
			params.addQueryStringParameter("sign", sign);
			Log.getRequestUrlByParams(TAG, url, map, sign);
			XutilsHttp.get(params, url, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i(TAG, "onSuccess: " + responseInfo.result);
					// Called on success and on failure alike, so the dialog, the spinner and the
					// footer are always reset before the reply is read.
					stopLoading();
					try {
						handleResult(new JSONObject(responseInfo.result), page);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException e, String msg) {
					Log.i(TAG, "onFailure: " + msg);
					stopLoading();
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void stopLoading() {
		getDialog().dismiss();
		swipeRefreshLayout.setRefreshing(false);
		listview.setState(LoadingFooter.State.TheEnd);
	}

	private void handleResult(JSONObject info, int page) throws JSONException {
		// Any return_status other than 1 shows the error tip for error_code and leaves dataList
		// and page unchanged.
		if (info.getInt("return_status") != 1) {
			ErrorCodeUtils.getErrorTipByCode(info.getString("error_code"), getActivity());
			return;
		}
		List<T> rows = rows(info.getJSONArray("data"));
		// A null from rows() leaves both the list and the page number as they were.
		if (rows == null) {
			return;
		}
		// Page 1 replaces the rows, which makes a refresh or first load start over; any later page
		// is appended.
		if (page == 1) {
			dataList.clear();
		}
		dataList.addAll(rows);
		// The page number advances only when rows came back. For example, if page 3 returns no
		// rows, page stays at 2, and the next scroll to the end asks for page 3 again.
		this.page = rows.size() > 0 ? page : this.page;
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Built lazily from the activity on first use and then reused for every load.
	 */
	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(getActivity());
		}
		return mDialog;
	}
}
