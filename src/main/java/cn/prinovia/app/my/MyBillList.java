/*
 * Shows the balance passed in the "amount" extra and a paged list of the user's bills from the
 * bill-list endpoint. onCreate loads page 1 behind a blocking dialog, and the scroll listener asks
 * dataRequest for each later page, which shows the list's loading footer instead. dataRequest
 * signs the user, page and page size into a GET, and parseResponseInfo appends each returned page
 * to dataList, advances page and refreshes the adapter. The loading flag, page and dataList
 * together decide when another fetch may start, so only one runs at a time and paging stops once a
 * page comes back short.
 */
package cn.prinovia.app.my;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.adapter.BillAdapter;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.BillModel;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账单: the balance handed over as "amount", and the bills of the wallet, page by page.
 */
public class MyBillList extends BaseActivity {
	private String TAG = getClass().getSimpleName();

	@ViewInject(R.id.amount)
	TextView amount;
	@ViewInject(R.id.listview)
	PageListView listview;

	private User user = User.getInstance();
	private Dialog mDialog;
	private BillAdapter mAdapter;
	private List<BillModel> dataList = new ArrayList<BillModel>();
	/**
	 * Next page to request, starting at 1. It only advances after a page parses, so a failed later
	 * page is asked for again on the next scroll to the end.
	 */
	private int page = 1;
	private int per_page = 20;
	/**
	 * True while a request is in flight. It is set in dataRequest and cleared by either callback,
	 * so repeated scroll events don't stack requests.
	 */
	private boolean loading = false;

	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bill_list);
		ViewUtils.inject(this);
		// The extra is appended to 两 as is. A missing extra shows as "null两".
		amount.setText(getIntent().getStringExtra("amount") + "两");
		initView();
		try {
			dataRequest();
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
		mAdapter = new BillAdapter(this, this, dataList);
		listview.setAdapter(mAdapter);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// With per_page 20, after two full pages page is 3 and dataList holds 40, so 40 ==
			// (3-1)*20 passes. If page 2 had brought 15 rows, 35 != 40 and no further page is
			// requested.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// the next page, once the last row shows and a full page came last
				if (!loading && page > 1 && dataList.size() == (page - 1) * per_page
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					try {
						dataRequest();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void dataRequest() throws IOException {
		// Set before anything else, so scroll events that arrive while the request is being built
		// are ignored.
		loading = true;
		// Page 1 blocks the screen with the dialog. Later pages show progress in the list footer,
		// so the list stays scrollable.
		if (page == 1) {
			getDialog().show();
		} else {
			listview.setState(LoadingFooter.State.Loading);
		}
		String url = URLManager.billListURL;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
		map.put("user_id", user.getId() + "");
		map.put("page", String.valueOf(page));
		map.put("per_page", String.valueOf(per_page));
		// The signature covers the same map as the query parameters, so every key must be in map
		// before signing.
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				loading = false;
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				// The footer is set to TheEnd after every response, success or failure. The next
				// page request switches it back to Loading.
				listview.setState(LoadingFooter.State.TheEnd);
				if (responseInfo.result != null) {
					try {
						parseResponseInfo(new JSONObject(responseInfo.result));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				loading = false;
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				listview.setState(LoadingFooter.State.TheEnd);
			}
		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws JSONException {
		if (info.getInt("return_status") != 1) {
			ErrorCodeUtils.getErrorTipByCode(info.getString("error_code"), this);
		} else {
			List<BillModel> bills = ObjectMapperUtil.getObjects(info.getJSONArray("data").toString(),
					new TypeReference<List<BillModel>>() {
					});
			// A null list leaves page unchanged, so the same page is requested again on the next
			// scroll.
			if (bills != null) {
				dataList.addAll(bills);
				page++;
				mAdapter.setDataChanged(this, this, dataList);
			}
		}
	}

	@Override
	public boolean filter() {
		return false;
	}

	/**
	 * Creates the loading dialog on first use and reuses it, so show and dismiss in the callbacks
	 * act on the same instance.
	 */
	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}
}
