/*
 * Shows the current user's asks as a paged list, twenty per page, with pull-to-refresh and a next
 * page loaded on scroll. onCreateView injects the views, onActivityCreated wires the listeners,
 * and the first onResume sends the page-1 request. initData signs and sends each request, and its
 * callback passes the parsed reply to handleAskListResult. That method either replaces dataList or
 * fills nextDataList, and setAdapter then shows the list. The scroll listener, the callbacks and
 * setAdapter share page and isLoadMore: page is raised before a next-page request and stepped back
 * when that page is not shown.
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
import cn.prinovia.app.adapter.AskAdapter;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.home.AskDetailActivity;
import cn.prinovia.app.model.AskModel;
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

/**
 * 我的求助
 */

public class MyAskFragment extends Fragment {

    /**
     * getSimpleName gives the runtime class's name, so log lines are tagged with it.
     */
    private String TAG = getClass().getSimpleName();
    private View mFragmentView;
    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.listview)
    PageListView listview;
    private Dialog mDialog;
    private AskAdapter mAdapter;
    /**
     * Rows shown by the list and read by position on item click. It is null until a first page
     * parses, is replaced on each refresh and grows with each shown next page.
     */
    private List<AskModel> dataList;
    /**
     * Holds only the latest next page until setAdapter appends it to dataList.
     */
    private List<AskModel> nextDataList;
    private User user = User.getInstance();
    /**
     * Never reassigned, so the first onResume request shows the loading dialog rather than the
     * refresh spinner.
     */
    private boolean isFirstLoad = true;
    private boolean isPull = false;
    /**
     * The scroll listener sets this before a next-page request, and setAdapter, a failure or an
     * answer that shows no page clears it. handleAskListResult reads this field, not initData's
     * parameter, to choose between replacing and appending.
     */
    private boolean isLoadMore = false;
    /**
     * Lets only the first onResume send a request; later resumes leave the list as it is.
     */
    private boolean firstCome = true;
    /**
     * page is the page number last requested and is kept in step with what is shown; per_page is
     * sent unchanged with every request.
     */
    private int page = 1, per_page = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view itself.
        mFragmentView = inflater.inflate(R.layout.my_ask_fragment, null);
        // Fills the @ViewInject fields from the inflated layout. initView and initData use those
        // fields, so this must run before onActivityCreated.
        ViewUtils.inject(this, mFragmentView);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are in place before onResume sends the first request.
        initView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (firstCome) {
                // The page field already holds 1 on first entry, so field and request agree.
                initData(isFirstLoad, false, false, 1);
                firstCome = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        swipeRefreshLayout.setColorScheme(R.color.base_blue);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Resetting page makes the reply replace dataList, as long as no load-more is
                    // pending.
                    page = 1;
                    initData(false, true, false, page);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The next page loads only when scrolling has stopped and the last visible
                // position equals the adapter count, i.e. the row past the last data item is on
                // screen, once a first load has built the adapter and unless a load-more is on its
                // way. page is raised before the request is sent.
                if (mAdapter != null && !isLoadMore && listview.getLastVisiblePosition() == mAdapter.getCount() && scrollState == SCROLL_STATE_IDLE) {
                    listview.setState(LoadingFooter.State.Loading);
                    try {
                        // Example: with page 1 shown, page becomes 2 and the request carries
                        // page=2 and per_page=20.
                        page++;
                        isLoadMore = true;
                        initData(false, false, true, page);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent it = new Intent(getActivity(), AskDetailActivity.class);
                // position indexes dataList directly, so the adapter's data rows must line up
                // one-to-one with it.
                it.putExtra("ask_id", dataList.get(position).getId());
                startActivity(it);
            }
        });
    }

    /**
     * Shows the progress indicator that fits the call, builds a signed GET for one page and
     * handles the reply asynchronously. The flags only pick the indicator here. isLoadMore is
     * final because the callback also reads it to learn whether this request was a load-more.
     */
    private void initData(boolean isFirstLoad, boolean isPull, final boolean isLoadMore, int page) throws IOException {
        if (isFirstLoad) {
            getDialog().show();
        } else {
            if (isPull) {
                swipeRefreshLayout.setRefreshing(true);
            }
            if (isLoadMore) {
                listview.setState(LoadingFooter.State.Loading);
            }
        }
        String url = URLManager.askListURl;
        HashMap<String, String> map = new HashMap<>();
        // Whole seconds: for example, 1234567 ms gives "1234".
        String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
        map.put("time_stamp", time_stamp);
        map.put("ask_type", "");
        map.put("user_id", "" + user.getId());
        map.put("page", String.valueOf(page));
        map.put("per_page", String.valueOf(per_page));
        RequestParams params = SignatureAlgorithm.getRequestParams(map);
        // The signature covers the same map the params were built from and is added afterwards as
        // its own query parameter, so sign is not among the signed keys.
        String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_SECRET");
        params.addQueryStringParameter("sign", sign);
        Log.getRequestUrlByParams(TAG, url, map, sign);
        XutilsHttp.get(params, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, "onSuccess: " + responseInfo.result);
                // Both indicators are cleared, whichever one this request started.
                if (getDialog().isShowing()) {
                    getDialog().dismiss();
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // A null body skips parsing; a JSON error is only printed, and the load-more check
                // below still runs.
                if (responseInfo.result != null) {
                    JSONObject info;
                    try {
                        info = new JSONObject(responseInfo.result);
                        handleAskListResult(info);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // setAdapter clears the field once the page is shown. Still set, the page came with
                // an error status or did not parse: undo the load-more as a failure does.
                if (isLoadMore && MyAskFragment.this.isLoadMore) {
                    MyAskFragment.this.page--;
                    MyAskFragment.this.isLoadMore = false;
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
                if (isLoadMore) {
                    listview.setState(LoadingFooter.State.TheEnd);
                    MyAskFragment.this.isLoadMore = false;
                    // The next scroll asks for the failed page again.
                    MyAskFragment.this.page--;
                }
            }
        });
    }

    private void handleAskListResult(JSONObject info) throws JSONException {
        // getInt throws JSONException when return_status is missing, and onSuccess catches it.
        int rtnStatus = info.getInt("return_status");
        // Any status other than 1 counts as an error: a tip for error_code is shown and the list
        // is left as it is.
        if (rtnStatus != 1) {
            String error_code = info.getString("error_code");
            ErrorCodeUtils.getErrorTipByCode(error_code, getActivity());
        } else {
            JSONArray dataArray = info.getJSONArray("data");

            if (!isLoadMore) {
                if (dataList != null) {
                    // Empties the list object the adapter was last given before dataList is
                    // pointed at the newly parsed one.
                    dataList.clear();
                }
                dataList = ObjectMapperUtil.getInstance().getObjects(dataArray.toString(), new TypeReference<List<AskModel>>() {
                });
                // setAdapter runs only on a list that parsed; otherwise dataList stays null.
                if (dataList != null) {
                    setAdapter();
                }
            } else {//page != 1，加载更多
                nextDataList = ObjectMapperUtil.getInstance().getObjects(dataArray.toString(), new TypeReference<List<AskModel>>() {
                });
                if (nextDataList != null) {
                    setAdapter();
                }
            }
        }
    }

    /**
     * Appends the pending next page if there is one, builds the adapter on the first call and
     * afterwards hands it the same dataList. It ends by setting the footer to TheEnd and clearing
     * isLoadMore, which tells onSuccess the page was shown.
     */
    private void setAdapter() {
        if (isLoadMore) {
            dataList.addAll(nextDataList);
        }
        if (mAdapter == null) {
            mAdapter = new AskAdapter(getActivity(), getActivity(), 1, dataList);
            listview.setAdapter(mAdapter);
        } else {
            mAdapter.setDataChange(getActivity(), getActivity(), 1, dataList);
        }
        listview.setState(LoadingFooter.State.TheEnd);
        isLoadMore = false;
    }

    /**
     * Creates the loading dialog on first use from the current activity and reuses it afterwards.
     */
    private Dialog getDialog() {
        if (mDialog == null) {
            mDialog = AlertDialogUtil.loading(getActivity());
        }
        return mDialog;
    }
}
