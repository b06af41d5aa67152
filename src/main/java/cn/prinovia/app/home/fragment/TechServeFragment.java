/*
 * Shows one category of tech services as a paged list, with the category picked by
 * positionInContainer, and opens a detail screen when a row is tapped. Three triggers send the
 * same initData request: the first onResume, which shows a loading dialog; a pull to refresh,
 * which reloads page 1; and an idle scroll past the last row, which asks for the next page. Each
 * request is a signed GET. Its callback closes the dialog and the refresh spinner, then passes the
 * JSON to handleTechServeResult, which replaces or extends dataList and hands it to one shared
 * adapter. The isLoadMore flag links these steps: it blocks a second load more and tells the
 * parser to append rather than replace.
 */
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

import cn.prinovia.app.BaseApp;
import cn.prinovia.app.R;
import cn.prinovia.app.adapter.TechServeAdapter;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.home.TechServeDetailActivity;
import cn.prinovia.app.model.TechServeModel;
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

public class TechServeFragment extends Fragment {
    private String TAG = getClass().getSimpleName();
    /**
     * Passed only to the first initData call, so that first request is the only one that shows the
     * blocking dialog.
     */
    private boolean isFirstLoad = true;
    private boolean isPull = false;
    private boolean isLoadMore = false;
    /**
     * Cleared after the first onResume request, so later resumes keep the list as it is instead of
     * reloading it.
     */
    private boolean firstCome = true;

    /**
     * Holds the last page requested. Refresh resets it to 1, and load more advances it before the
     * request is sent and gives it back when that page is not shown.
     */
    private int page = 1;
    /**
     * Page size sent as per_page on every request, for refresh and load more alike.
     */
    private int per_page = 20;

    private Dialog mDialog;
    private View mFragmentView;

    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @ViewInject(R.id.listview)
    PageListView listview;


    /**
     * The rows on screen, in adapter order. Item clicks index into it by position, and load more
     * appends nextDataList to it.
     */
    private List<TechServeModel> dataList;
    /**
     * Parsed rows of the latest load-more page, held only until setAdapter appends them to
     * dataList.
     */
    private List<TechServeModel> nextDataList;
    private TechServeAdapter mAdapter;
    // service type sent to the server, derived from positionInContainer: "1", "2" or "3"
    private String service_type = "";
    /**
     * Tab index that must be set before the first request. The values 0, 1 and 2 pick a service
     * type; any other value keeps the previous service_type, which starts empty.
     */
    public int positionInContainer = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent. The injection that follows fills the @ViewInject fields from
        // this view, so they can be used from onActivityCreated on.
        mFragmentView = inflater.inflate(R.layout.tech_fragment_layout, null);
        ViewUtils.inject(this, mFragmentView);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the injected views exist when initView attaches its
        // listeners.
        initView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void onResume() {
        super.onResume();
        try {
            if (firstCome) {
                initData(isFirstLoad, false, false, 1);

                firstCome = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public int getPositionInContainer() {
        return positionInContainer;
    }

    public void setPositionInContainer(int positionInContainer) {
        this.positionInContainer = positionInContainer;
    }

    /**
     * Connects pull to refresh and scroll to the end to initData, and row taps to the detail
     * screen. It needs the injected swipeRefreshLayout and listview.
     */
    private void initView() {

        swipeRefreshLayout.setColorScheme(R.color.base_blue); // set a color scheme
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        try {
                            // Refresh always restarts at page 1. With isLoadMore false, the parsed
                            // page replaces dataList rather than extending it.
                            page = 1;
                            initData(false, true, false, page);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Fires only when a first page is shown, no page is loading, the row just past the
                // last adapter item is visible and scrolling has stopped, so one fling triggers at
                // most one request.
                if (mAdapter != null && !isLoadMore && listview.getLastVisiblePosition() == mAdapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    listview.setState(LoadingFooter.State.Loading);
                    try {
                        // The page number advances before the request, for example from 2 to 3. If
                        // page 3 is not shown, the callbacks set it back to 2, so the next idle
                        // scroll asks for page 3 again.
                        page++;
                        // Set before the request so that further scroll events are ignored until a
                        // callback or setAdapter clears it. It also makes the parser append
                        // instead of replace.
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


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent it = new Intent(getActivity(), TechServeDetailActivity.class);
                // The position is used directly as an index into dataList, so the list rows and
                // dataList must stay in the same order.
                it.putExtra("service_id", dataList.get(position).getId());
                startActivity(it);

            }
        });

    }

    /**
     * @param isFirstLoadData  第一次加载数据
     * @param isPullListView   用户下拉刷新界面数据
     * @param isLoadMoreData   加载更多
     * @param page_local       页数
     * @throws IOException
     */
    private void initData(boolean isFirstLoadData, boolean isPullListView, boolean isLoadMoreData, final int page_local) throws IOException {
        //1. 判断显示哪种加载进度
        if (isFirstLoadData) {
            // The dialog is shown only for the first load. Otherwise a refresh shows the spinner
            // and a load more shows the footer.
            getDialog().show();
        } else {
            if (isPullListView) {
                swipeRefreshLayout.setRefreshing(true);
            }

            if (isLoadMoreData) {
                listview.setState(LoadingFooter.State.Loading);
            }

        }

        //封装请求数据的参数
        String url = URLManager.techServeListURl;
        // All request parameters are strings. The same map builds the query and is signed, so both
        // see the same values.
        HashMap<String, String> map = new HashMap<>();
        // Unix time in whole seconds; for example, 1234567 ms becomes "1234".
        String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
        map.put("time_stamp", time_stamp);
        // City code, longitude and latitude are read through BaseApp, with an empty string passed
        // as the fallback.
        map.put("city_code", BaseApp.get("city_code", ""));
        //页码
        map.put("page", String.valueOf(page_local));
        //每页数量
        map.put("per_page", String.valueOf(per_page));
        //经度
        map.put("longitude", BaseApp.get("longitude", ""));
        //纬度
        map.put("latitude", BaseApp.get("latitude", ""));

        if (positionInContainer == 0) {
            service_type = "1";
        } else if (positionInContainer == 1) {
            service_type = "2";
        } else if (positionInContainer == 2) {
            service_type = "3";
        }
        //服务类型编码
        map.put("service_type", service_type);

        // The signature covers every entry in map. The sign value is added afterwards as its own
        // query parameter, so it is not part of what it signs.
        RequestParams params = SignatureAlgorithm.getRequestParams(map);
        String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");
        params.addQueryStringParameter("sign", sign);
        Log.getRequestUrlByParams(TAG, url, map, sign);

        XutilsHttp.get(params, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, "onSuccess: " + responseInfo.result);
                // Each indicator is checked before it is closed, so a call closes only what is
                // showing. getDialog creates the dialog here if it never existed.
                if (getDialog().isShowing()) {
                    getDialog().dismiss();
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                // A null body or malformed JSON leaves the list unchanged. Parse errors are only
                // printed; a load-more page that was not shown is given back, as on failure.
                if (null != responseInfo.result) {
                    try {
                        JSONObject info = new JSONObject(responseInfo.result);
                        handleTechServeResult(info);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // If isLoadMore is still true here, setAdapter did not run, for example because
                // return_status was not 1 or nextDataList came back null.
                if (isLoadMoreData && isLoadMore) {
                    page--;
                    isLoadMore = false;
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
                // A failed load more ends the footer, gives the page back and clears isLoadMore, so
                // the next successful response replaces the list.
                if (isLoadMoreData) {
                    listview.setState(LoadingFooter.State.TheEnd);
                    page--;
                    isLoadMore = false;
                }
            }
        });
    }

    private void handleTechServeResult(JSONObject info) throws JSONException {
        // Any status other than 1 is an error: error_code is turned into a tip and the list stays
        // as it was. A missing return_status, error_code or data key throws JSONException, which
        // onSuccess catches.
        if (1 != info.getInt("return_status")) {
            String error_code = info.getString("error_code");
            ErrorCodeUtils.getErrorTipByCode(error_code, getActivity());
        } else {
            JSONArray dataArray = info.getJSONArray("data");

            // The shared isLoadMore flag, set by the scroll listener, decides between replacing
            // the list and appending a page.
            if (!isLoadMore) {
                if (dataList != null) {
                    dataList.clear();
                }
                ObjectMapperUtil.getInstance();

                dataList = ObjectMapperUtil.getObjects(
                        dataArray.toString(),
                        new TypeReference<List<TechServeModel>>() {
                        }
                );

                // A null result skips setAdapter, so the footer and isLoadMore are left as they
                // were.
                if (null != dataList) {
                    setAdapter();
                }
            } else {

                ObjectMapperUtil.getInstance();

                nextDataList = ObjectMapperUtil.getObjects(
                        dataArray.toString(),
                        new TypeReference<List<TechServeModel>>() {
                        }
                );

                // A null next page skips setAdapter, so isLoadMore stays true and onSuccess gives
                // the page back.
                if (null != nextDataList) {
                    setAdapter();
                }
            }

        }
    }

    /**
     * Appends nextDataList when loading more and builds the adapter only once; later results,
     * empty ones too, are handed to it.
     */
    private void setAdapter() {
        if (isLoadMore) {
            dataList.addAll(nextDataList);
        }
        if (null == mAdapter) {
            mAdapter = new TechServeAdapter(getActivity(), getActivity(), dataList, null, 0);
            listview.setAdapter(mAdapter);
        } else {
            mAdapter.setDataChanged(getActivity(), getActivity(), dataList, null, 0);
        }

        // Every shown load ends with the footer at TheEnd and isLoadMore cleared. This re-enables
        // the scroll trigger and tells onSuccess to keep the page number.
        listview.setState(LoadingFooter.State.TheEnd);
        isLoadMore = false;
    }

    private Dialog getDialog() {
        // Created lazily once and reused by every request, so show and dismiss always act on the
        // same dialog.
        if (mDialog == null) {
            mDialog = AlertDialogUtil.loading(getActivity());
        }
        return mDialog;
    }


}
