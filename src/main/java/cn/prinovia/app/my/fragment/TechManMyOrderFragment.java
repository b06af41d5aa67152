/*
 * Shows the signed-in technician's orders as a paged list, twenty per page, with pull-to-refresh,
 * a next page loaded on scroll, and order cancellation. The fragment is its own refresh listener.
 * onCreateView injects the views, onActivityCreated wires the listeners, and onResume loads page 1
 * while firstCome is true. initData signs and sends the list request, and its callback passes the
 * reply to handleOrderListRes, which replaces or extends dataList through setAdapter. The scroll
 * listener, the callbacks and setAdapter share page and isLoadMore. cancleOrder sends a cancel
 * request and, on success, reloads the list from page 1.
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

/**
 * 供技师用的订单列表
 */

public class TechManMyOrderFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * onResume sends a request only while this is true and then clears it. Because the field is
     * public, setting it back to true makes the next resume load page 1 again with the dialog.
     */
    public boolean firstCome = true;
    private String TAG = getClass().getSimpleName();
    private View mFragmentView;
    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.listview)
    PageListView listview;
    private Dialog mDialog;
    private MyOrderAdapter mAdapter;
    /**
     * Orders shown and read by position on item click. The list is replaced on a refresh and grows
     * with each shown next page.
     */
    private List<OrderModel> dataList;
    /**
     * Holds only the latest next page until setAdapter appends it to dataList.
     */
    private List<OrderModel> nextDataList;
    private User user = User.getInstance();
    /**
     * Never reassigned, so every onResume load shows the loading dialog rather than the refresh
     * spinner.
     */
    private boolean isFirstLoad = true;
    private boolean isPull = false;
    /**
     * Set by the scroll listener before a next-page request and cleared by setAdapter, by a
     * failure or by a page that is not shown. handleOrderListRes reads this field, not initData's
     * parameter, to choose between replacing and appending.
     */
    private boolean isLoadMore = false;
    /**
     * page is the page number last requested; per_page is sent unchanged with every request.
     */
    private int page = 1, per_page = 20;
    /**
     * Set through setPositionInFarther and read by initData each time a request is built.
     */
    public int positionInFarther = 0;

    public int getPositionInFarther() {
        return positionInFarther;
    }

    public void setPositionInFarther(int positionInFarther) {
        this.positionInFarther = positionInFarther;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        mFragmentView = inflater.inflate(R.layout.tech_man_order_list_fragment, null);
        // Fills the @ViewInject fields from the layout. initView and initData depend on them, so
        // this must come before onActivityCreated.
        ViewUtils.inject(this, mFragmentView);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated");
        // Listeners are set before onResume sends the first request.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        try {
            if (firstCome) {
                // Requests page 1 with the dialog; the page field itself is not reset here.
                initData(isFirstLoad, false, false, 1);
                firstCome = false;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        swipeRefreshLayout.setColorSchemeResources(R.color.base_blue);
        // This fragment's own onRefresh resets page to 1 and reloads with the pull spinner.
        swipeRefreshLayout.setOnRefreshListener(TechManMyOrderFragment.this);

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The next page is requested only when scrolling stops with the row past the last
                // data item visible, once a first load has built the adapter and unless a load-more
                // is still on its way. page is raised before sending.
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
                Intent it = new Intent(getActivity(), MyOrderDetailActivity.class);
                // The whole model is passed as an extra, a Serializable one.
                it.putExtra("model", dataList.get(position));
                // The order's id also goes as its own extra next to the model.
                it.putExtra("id", dataList.get(position).getId());
                startActivity(it);
            }
        });
    }

    /**
     * Public. It shows the fitting progress indicator, builds a signed GET for one page of orders
     * and handles the reply asynchronously. isLoadMore is final because the callback reads it to
     * learn whether this request was a load-more.
     */
    public void initData(boolean isFirstLoad, boolean isPull, final boolean isLoadMore, int page) throws IOException {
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
        String url = URLManager.techManOrdersURL;
        HashMap<String, String> map = new HashMap<>();
        // Whole seconds: for example, 1234567 ms gives "1234".
        String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
        map.put("time_stamp", time_stamp);
        map.put("page", String.valueOf(page));
        map.put("per_page", String.valueOf(per_page));
        String engineer_id = "";

        // engineer_id falls back to an empty string when the user, its signed info or that id is
        // null, and the request is still sent.
        if (user != null && user.getSigned_info() != null && user.getSigned_info().getId() != null) {
            engineer_id = user.getSigned_info().getId();
        }
        map.put("engineer_id", engineer_id);
        String status = "";
        if (positionInFarther == 0) {

        } else if (positionInFarther == 1) {

        } else if (positionInFarther == 2) {

        } else {

        }
        map.put("status", status);
        RequestParams params = SignatureAlgorithm.getRequestParams(map);
        // The signature covers the same map the params came from and is added afterwards as its
        // own query parameter, so sign is not among the signed keys.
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
                        handleOrderListRes(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // setAdapter clears the field once the page is shown. Still set, the page came with
                // an error status or did not parse: undo the load-more as a failure does.
                if (isLoadMore && TechManMyOrderFragment.this.isLoadMore) {
                    TechManMyOrderFragment.this.page--;
                    TechManMyOrderFragment.this.isLoadMore = false;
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
                    // Clears the field so the next result is handled as a replace, and steps page
                    // back so the next scroll asks for the failed page again.
                    TechManMyOrderFragment.this.isLoadMore = false;
                    TechManMyOrderFragment.this.page--;
                }
            }
        });
    }

    public void handleOrderListRes(JSONObject info) throws JSONException {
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
                    // Empties the list object the adapter was last given before dataList points at
                    // the newly parsed one.
                    dataList.clear();
                }
                dataList = ObjectMapperUtil.getInstance().getObjects(dataArray.toString(), new TypeReference<List<OrderModel>>() {
                });
                if (dataList != null) {
                    setAdapter();
                }
            } else {//page != 1，加载更多
                nextDataList = ObjectMapperUtil.getInstance().getObjects(dataArray.toString(), new TypeReference<List<OrderModel>>() {
                });
                if (nextDataList != null) {
                    setAdapter();
                }
            }
            // Sets the footer to TheEnd on every success status, even when the parse gave null and
            // setAdapter did not run.
            listview.setState(LoadingFooter.State.TheEnd);
        }
    }

    /**
     * Appends the pending next page if there is one, builds the adapter on the first call and
     * passes this fragment to it, and later hands it the same list through setDataChanged.
     * Clearing isLoadMore at the end tells onSuccess the page was shown.
     */
    private void setAdapter() {
        if (isLoadMore) {
            dataList.addAll(nextDataList);
        }
        if (mAdapter == null) {
            mAdapter = new MyOrderAdapter(getActivity(), getActivity(), dataList, 2, this, 2);
            listview.setAdapter(mAdapter);
        } else {
            mAdapter.setDataChanged(getActivity(), getActivity(), dataList, 2, this, 2);
        }
        listview.setState(LoadingFooter.State.TheEnd);
        isLoadMore = false;
    }

    /**
     * Shows the loading dialog unless it is already up, sends a signed cancel request with user_id
     * and order_id, and passes the reply to handleCancleOrderRes. A failure only dismisses the
     * dialog and does not reload the list.
     */
    public void cancleOrder(String order_id) throws IOException {
        if (!getDialog().isShowing()) {
            getDialog().show();
        }
        String url = URLManager.cancleOrderURL;
        HashMap<String, String> map = new HashMap<>();
        String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
        map.put("time_stamp", time_stamp);
        map.put("user_id", "" + user.getId());
        // String concatenation turns a null order_id into the text "null", which is then sent and
        // signed.
        map.put("order_id", "" + order_id);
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
                // A null body skips parsing; a JSON error is only printed.
                if (responseInfo.result != null) {
                    JSONObject info;
                    try {
                        info = new JSONObject(responseInfo.result);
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

    private void handleCancleOrderRes(JSONObject info) throws JSONException {
        int rtnStatus = info.getInt("return_status");
        if (rtnStatus != 1) {
            String error_code = info.getString("error_code");
            ErrorCodeUtils.getErrorTipByCode(error_code, getActivity());
        } else {
            // getString throws when info is missing, and onSuccess catches it. Any value other
            // than "success" leaves the list as it is, with no message.
            String rtnInfo = info.getString("info");
            if (rtnInfo.equals("success")) {
                ToastUtil.toastShort(getActivity(), "已取消");
                // Reloads page 1 with the pull spinner, so the reply replaces dataList.
                onRefresh();
            }
        }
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

    @Override
    public void onRefresh() {
        try {
            page = 1;
            initData(false, true, false, page);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
