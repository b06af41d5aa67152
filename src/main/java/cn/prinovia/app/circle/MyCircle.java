/*
 * Lists the current user's own posts page by page, with pull-to-refresh at the top and load-more
 * at the bottom. Every load goes through initData, which shows the matching busy indicator and
 * sends a signed GET with the user id, page and page size. The JSON reply goes to
 * handleCircleListData and then setAdapter, which either replaces or extends dataList. The page
 * and isLoadMore fields are shared by the scroll listener, the callbacks and setAdapter: page is
 * advanced before a load-more and given back when no page was shown, and isLoadMore blocks a
 * second load-more until the current one ends. A tap on the title opens the same drop-down menu as
 * the circle screen.
 */
package cn.prinovia.app.circle;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.adapter.CircleAdapter;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.CircleModel;
import cn.prinovia.app.model.User;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.ObjectMapperUtil;
import cn.prinovia.app.utils.ScreenUtils;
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

public class MyCircle extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	private String TAG = getClass().getSimpleName();
	/**
	 * Read on each request for the user id sent to the server.
	 */
	private User user = User.getInstance();
	// ----------列表--------------------
	public CircleAdapter mAdapter;
	@ViewInject(R.id.listview)
	PageListView listview;
	public List<CircleModel> dataList;
	public List<CircleModel> nextDataList;
	private Dialog mDialog;
	/**
	 * Passed by onCreate as the first-load flag, which makes initData show the loading dialog.
	 */
	private boolean isFirstLoad = true;
	private boolean isPull = false;
	/**
	 * True from the moment a load-more starts until setAdapter or a callback ends it; while it is
	 * true, scroll-end events start no new request and handleCircleListData appends instead of
	 * replacing.
	 */
	private boolean isLoadMore = false;
	public boolean firstCome = true;
	/**
	 * Advanced before each load-more request and given back when that page is not shown; a
	 * refresh or the reload after a post sets it back to 1.
	 */
	private int page = 1;
	/**
	 * Page size sent with every request.
	 */
	private int per_page = 20;

	@ViewInject(R.id.swipeRefreshLayout)
	SwipeRefreshLayout swipeRefreshLayout;

	// -----------------------------
	@ViewInject(R.id.title)
	TextView title;

	// --------------菜单变量-----------------
	private LinearLayout circleAll;
	private LinearLayout circleMy;
	private PopupWindow popMenu;
	private View menuLayoutView;

	@OnClick(R.id.new_post)
	public void new_post(View view) {
		// 跳转
		Intent it = new Intent(this, PubCircleActivity.class);
		// Request code 273 is checked in onActivityResult together with an equal result code.
		startActivityForResult(it, 273);
	}

	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}

	@OnClick(R.id.title)
	public void title(View view) {
		showPopMenu(view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_circle);
		ViewUtils.inject(this);
		initView();

		try {
			// isFirstLoad is still true here, so the loading dialog shows while page 1 loads.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 273
				&& requestCode == 273) {// 发表成功需要刷新一次列表
			try {
				// page is reset before the reload so that the next load-more continues from 2 on
				// top of the fresh page 1.
				page = 1;
				initData(true, false, false, 1);

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void initView() {
		// swipeRefreshLayout
		swipeRefreshLayout.setColorSchemeResources(R.color.base_blue);
		swipeRefreshLayout.setOnRefreshListener(this);

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 加载更多
				if (mAdapter != null && !isLoadMore
						&& listview.getLastVisiblePosition() == mAdapter.getCount()
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// A load-more starts only when the list has an adapter, no load-more is
					// running, scrolling has stopped and the last visible position equals the item
					// count, one past the last item's index; with 20 items that is position 20.
					listview.setState(LoadingFooter.State.Loading);
					try {
						// page is advanced before the request, for example from 1 to 2, and is put
						// back to 1 by the callback if page 2 fails or is not shown.
						page++;
						isLoadMore = true;
						initData(false, false, true, page);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

		});
	}

	@Override
	public void dataRequest() throws IOException {

	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException {

	}

	@Override
	public boolean filter() {
		return false;
	}

	// --------------菜单---------
	private void showPopMenu(View parent) {
		if (popMenu != null) {
			popMenu = null;
		}
		if (popMenu == null) {

			// 加载弹出菜单布局
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			menuLayoutView = layoutInflater
					.inflate(R.layout.circle_pop_layout, null);

			circleAll = (LinearLayout) menuLayoutView
					.findViewById(R.id.circle_all);
			circleMy = (LinearLayout) menuLayoutView
					.findViewById(R.id.circle_my);

			popMenu = new PopupWindow(menuLayoutView,
					ScreenUtils.getScreenWidth(this) / 5 * 2,
					ViewGroup.LayoutParams.WRAP_CONTENT);

		}
		int popupWidth = menuLayoutView.getMeasuredWidth();
		int popupHeight = menuLayoutView.getMeasuredHeight();
		popMenu.setFocusable(true);
		popMenu.setOutsideTouchable(true);
		popMenu.setBackgroundDrawable(new BitmapDrawable());

		WindowManager systemService = (WindowManager) this
				.getSystemService(WINDOW_SERVICE);
		// Same centering as on the circle screen: half the title's width minus a fifth of the
		// screen width puts the center of the two-fifths-wide menu under the title's center.
		int xPos = title.getWidth() / 2  
				- ScreenUtils.getScreenWidth(MyCircle.this)
				/ 5;
		
		popMenu.showAsDropDown(parent, xPos, 0);

		// 全部
		circleAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The all option finishes this screen and then closes the menu.
				finish();

				popMenu.dismiss();

			}
		});
		// 我的
		circleMy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The personal option only closes the menu.
				popMenu.dismiss();
			}
		});
	}

	// ----------------列表数据初始化---------------------
	public void initData(boolean isFirstLoad, boolean isPull,
			boolean isLoadMoreLocal, int page) throws IOException {
		if (isFirstLoad) {
			// The first-load flag wins: the pull spinner and the footer state are set only when it
			// is false.
			getDialog().show();
		} else {
			if (isPull) {
				swipeRefreshLayout.setRefreshing(true);
			}
			if (isLoadMoreLocal) {

				listview.setState(LoadingFooter.State.Loading);
			}
		}

		String url = URLManager.myPostListURL;
		HashMap<String, String> map = new HashMap<String, String>();

		// Whole seconds since the epoch, so 12345678 ms is sent as "12345".
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp", time_stamp);
		map.put("user_id", user.getId() + "");
		map.put("page", String.valueOf(page));
		map.put("per_page", String.valueOf(per_page));
		// Both the request parameters and the signature are made from the same four-entry map, and
		// sign is added to the parameters only after the signature is computed.
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_APP_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);

		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				// Whichever indicator this request turned on, both the dialog and the pull spinner
				// are checked and turned off.
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}

				// 下拉关
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}

				// A null body leaves the list untouched.
				if (responseInfo.result != null) {
					try {
						JSONObject info = new JSONObject(responseInfo.result);
						handleCircleListData(info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A load-more page that was not shown (an error status or a body that cannot be
				// read) gives its page back and ends the footer, as a failed one does.
				if (isLoadMoreLocal && isLoadMore) {
					MyCircle.this.page--;
					listview.setState(LoadingFooter.State.TheEnd);
					isLoadMore = false;
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);

				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				// 下拉关
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}

				// The load-more flag is the captured argument, not the field. The footer ends,
				// isLoadMore is cleared and the page that failed is asked for again next time.
				if (isLoadMoreLocal) {
					MyCircle.this.page--;
					listview.setState(LoadingFooter.State.TheEnd);
					isLoadMore = false;
				}

			}

		});

	}

	// 处理圈子列表数据
	private void handleCircleListData(JSONObject info) throws JSONException {
		// A status other than 1 only shows the error tip for error_code and keeps the list; a
		// pending load-more stays flagged, so the success callback gives its page back.
		int return_status = info.getInt("return_status");
		if (return_status != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		} else {
			JSONArray dataArray = info.getJSONArray("data");
			// A first load, a refresh or a reload after a post replaces the whole list; a
			// load-more parses into nextDataList so that setAdapter can append it.
			if (!isLoadMore) {
				if (dataList != null) {
					dataList.clear();
				}
				ObjectMapperUtil.getInstance();
				dataList = ObjectMapperUtil.getObjects(
						dataArray.toString(),
						new TypeReference<List<CircleModel>>() {
						});

				// Nothing is shown if the mapper gives back null for the data array.
				if (dataList != null) {
					setAdapter();
				}
			} else {
				ObjectMapperUtil.getInstance();
				nextDataList = ObjectMapperUtil.getObjects(
						dataArray.toString(),
						new TypeReference<List<CircleModel>>() {
						});

				if (nextDataList != null) {
					setAdapter();
				}
			}

		}
	}

	private void setAdapter() {
		if (isLoadMore) {
			// Appending relies on isLoadMore still being true here; it is cleared only at the end
			// of this method.
			dataList.addAll(nextDataList);
		}
		if (mAdapter == null) {
			// The adapter is created once. Later loads, an empty one too, go through
			// setDataChanged.
			mAdapter = new CircleAdapter(this, this, dataList, 1);
			listview.setAdapter(mAdapter);
		} else { 
			mAdapter.setDataChanged(dataList, 1);
		}

		// The footer ends after every page that is shown, and clearing isLoadMore here tells the
		// success callback not to give the page back.
		listview.setState(LoadingFooter.State.TheEnd);
		isLoadMore = false;

	}

	private Dialog getDialog() {
		if (mDialog == null) {
			// Built on first use and then reused, so the isShowing checks in the callbacks refer
			// to the same dialog that initData showed.
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}

	@Override
	public void onRefresh() {
		try {
			// A pull restarts paging at 1, uses the pull spinner instead of the dialog, and
			// replaces the list, since it does not set isLoadMore.
			page = 1;
			initData(false, true, false, page);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
