package cn.prinovia.app.my.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.prinovia.app.R;
import cn.prinovia.app.adapter.ActivitiesAdapter;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.ActivitiesModel;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activities the user joined (inParentPostion 0) or published (1), 20 a page, soonest
 * first. It loads when it is first shown.
 */
public class JoinedActivitiesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private String TAG = getClass().getSimpleName();
	private User user = User.getInstance();

	/** The tab of MyActivitiesActivity it sits in: 0 joined, 1 published. */
	public int inParentPostion = 0;

	@ViewInject(R.id.swipeRefreshLayout)
	SwipeRefreshLayout swipeRefreshLayout;
	@ViewInject(R.id.listview)
	PageListView listview;

	private Dialog mDialog;
	private List<ActivitiesModel> dataList = new ArrayList<ActivitiesModel>();
	private ActivitiesAdapter mAdapter;
	private boolean firstCome = true;
	private int page = 1, per_page = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.joined_activities_fragment, null);
		ViewUtils.inject(this, view);
		swipeRefreshLayout.setColorSchemeResources(R.color.base_blue);
		swipeRefreshLayout.setOnRefreshListener(this);
		mAdapter = new ActivitiesAdapter(getActivity(), getActivity(), inParentPostion, dataList);
		listview.setAdapter(mAdapter);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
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
			getDialog().show();
			initData(1);
		}
	}

	@Override
	public void onRefresh() {
		swipeRefreshLayout.setRefreshing(true);
		initData(1);
	}

	private void initData(final int page) {
		if (page > 1) {
			listview.setState(LoadingFooter.State.Loading);
		}
		String url = URLManager.myActivitiesURL;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
		map.put("user_id", "" + user.getId());
		map.put("type", String.valueOf(inParentPostion));
		map.put("page", String.valueOf(page));
		map.put("per_page", String.valueOf(per_page));
		try {
			RequestParams params = SignatureAlgorithm.getRequestParams(map);
			String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_SECRET");
			params.addQueryStringParameter("sign", sign);
			Log.getRequestUrlByParams(TAG, url, map, sign);
			XutilsHttp.get(params, url, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i(TAG, "onSuccess: " + responseInfo.result);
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
		if (info.getInt("return_status") != 1) {
			ErrorCodeUtils.getErrorTipByCode(info.getString("error_code"), getActivity());
			return;
		}
		List<ActivitiesModel> rows = ObjectMapperUtil.getObjects(info.getJSONArray("data").toString(),
				new TypeReference<List<ActivitiesModel>>() {
				});
		if (rows == null) {
			return;
		}
		if (page == 1) {
			dataList.clear();
		}
		dataList.addAll(rows);
		this.page = rows.size() > 0 ? page : this.page;
		mAdapter.setDataChange(getActivity(), getActivity(), inParentPostion, dataList);
	}

	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(getActivity());
		}
		return mDialog;
	}
}
