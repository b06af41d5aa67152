package cn.prinovia.app.home.fragment;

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
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.prinovia.app.BaseApp;
import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.home.RecruitmentDetailActivity;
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
 * 招聘: the jobs offered, 20 a page, newest first. A row opens the job's detail. It loads when it
 * is first shown.
 */
public class RecruitmentFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private String TAG = getClass().getSimpleName();

	/** "1" jobs offered, "2" people seeking a job. */
	protected String type = "1";

	// Found by id, not injected: injection sees only the fields of the class itself, and the
	// job-seeking list extends this one.
	SwipeRefreshLayout swipeRefreshLayout;
	PageListView listview;

	private Dialog mDialog;
	private JobAdapter mAdapter = new JobAdapter();
	private List<JSONObject> dataList = new ArrayList<JSONObject>();
	private boolean firstCome = true;
	private int page = 1, per_page = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.job_list_fragment, null);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		listview = (PageListView) view.findViewById(R.id.listview);
		swipeRefreshLayout.setColorSchemeResources(R.color.base_blue);
		swipeRefreshLayout.setOnRefreshListener(this);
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
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(getActivity(), RecruitmentDetailActivity.class);
				it.putExtra("job_id", dataList.get(position).optString("id"));
				startActivity(it);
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
		String url = URLManager.jobListURL;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
		map.put("type", type);
		map.put("page", String.valueOf(page));
		map.put("per_page", String.valueOf(per_page));
		map.put("longitude", BaseApp.get("longitude", ""));
		map.put("latitude", BaseApp.get("latitude", ""));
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
		JSONArray rows = info.getJSONArray("data");
		if (page == 1) {
			dataList.clear();
		}
		for (int i = 0; i < rows.length(); i++) {
			dataList.add(rows.getJSONObject(i));
		}
		this.page = rows.length() > 0 ? page : this.page;
		mAdapter.notifyDataSetChanged();
	}

	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(getActivity());
		}
		return mDialog;
	}

	/** A row: title, pay, who and where, and when it was posted. */
	class JobAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.job_list_item, null);
			}
			JSONObject job = dataList.get(position);
			((TextView) convertView.findViewById(R.id.job_title)).setText(job.optString("title"));
			((TextView) convertView.findViewById(R.id.salary)).setText(job.optString("salary"));
			((TextView) convertView.findViewById(R.id.company)).setText(job.optString("company_name"));
			((TextView) convertView.findViewById(R.id.address)).setText(job.optString("address"));
			((TextView) convertView.findViewById(R.id.time)).setText(job.optString("create_time"));
			return convertView;
		}
	}
}
