/*
 * Shows a list of engineers and opens an engineer's profile when a row is tapped. The first time
 * the fragment is reported visible to the user, it requests the list behind a loading dialog; pull
 * to refresh requests it again. Each request is a signed GET that carries a timestamp and the city
 * code. The callback closes the dialog and the refresh spinner, and parseStarData replaces
 * starDataList with the parsed rows and hands them to a single adapter. No listener here asks for
 * further pages, so every successful load replaces the whole list.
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
import android.widget.AdapterView;

import cn.prinovia.app.BaseApp;
import cn.prinovia.app.R;
import cn.prinovia.app.adapter.TechManStarAdapter;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.home.TechManProfileTheThirdView;
import cn.prinovia.app.model.EngineerModel;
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

public class TechStarFragment extends Fragment {
    private String TAG = getClass().getSimpleName();
    private boolean isFirstLoad = true;
    private boolean isPull = false;
    private boolean isLoadMore = false;
    /**
     * Cleared after the first request, so later visibility changes do not reload the list.
     */
    private boolean firstCome = true;

    /**
     * Reset to 1 on refresh and passed to initData as page_local.
     */
    private int star_page = 1;
    private int nearby_page = 1;
    private int per_page = 20;

    /**
     * Passed unchanged to the adapter when it is created and on every data change. No code shown
     * here changes it from 1.
     */
    private int currentAreaPosition = 1;

    private Dialog mDialog;

    private View mFragmentView;

    @ViewInject(R.id.swipeRefreshLayout_star)
    SwipeRefreshLayout swipeRefreshLayout_star;

    @ViewInject(R.id.listview_star)
    PageListView listview_star;

    private User user = User.getInstance();
    /**
     * Rows on screen. Item clicks index into it by position to read the engineer's user id.
     */
    private List<EngineerModel> starDataList;
    private List<EngineerModel> starMoreDataList;

    private TechManStarAdapter starAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.tech_man_star_layout, null);
        ViewUtils.inject(this, mFragmentView);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Here visibility, not onResume, triggers the first load, so the list is requested only
        // once this fragment is reported visible.
        if (isVisibleToUser) {
            try {
                if (firstCome) {
                    initData(isFirstLoad, false, false, 1);

                    firstCome = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }



    private void initView() {

        swipeRefreshLayout_star.setColorScheme(R.color.base_blue); // set a color scheme
        listview_star.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent it = new Intent(getActivity(), TechManProfileTheThirdView.class);
                it.putExtra("engineer_id", starDataList.get(position).getUser_id());
                // Starts the profile screen through the host activity, with engineer_id taken from
                // the tapped row's getUser_id.
                getActivity().startActivity(it);
            }
        });

        swipeRefreshLayout_star.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        try {
                            // Refresh restarts at page 1, and its response replaces the whole
                            // list.
                            star_page = 1;
                            initData(false, true, false, star_page);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );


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
            // The dialog is used only for the first load; a refresh shows the spinner instead.
            getDialog().show();
        } else {
            if (isPullListView) {
                swipeRefreshLayout_star.setRefreshing(true);
            }

            if (isLoadMoreData) {
                listview_star.setState(LoadingFooter.State.Loading);
            }

        }
        //封装请求数据的参数
        String url = URLManager.techManStarListURl;
        HashMap<String, String> map = new HashMap<>();
        // Unix time in whole seconds; for example, 98765 ms becomes "98".
        String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
        map.put("time_stamp", time_stamp);
        map.put("city_code", BaseApp.get("city_code",""));


        // The signature is computed over time_stamp and city_code, the map's only entries. The
        // sign value is added afterwards as a separate query parameter.
        RequestParams params = SignatureAlgorithm.getRequestParams(map);
        String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");
        params.addQueryStringParameter("sign",sign);
        Log.getRequestUrlByParams(TAG,url,map,sign);
        XutilsHttp.get(params, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, "onSuccess: " + responseInfo.result);
                if (getDialog().isShowing()) {
                    getDialog().dismiss();
                }
                if (swipeRefreshLayout_star.isRefreshing()) {
                    swipeRefreshLayout_star.setRefreshing(false);
                }


                // A null body or malformed JSON leaves the current list in place. Parse errors are
                // only printed.
                if (null != responseInfo.result) {
                    try {
                        JSONObject info = new JSONObject(responseInfo.result);
                        parseStarData(info);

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
                if (swipeRefreshLayout_star.isRefreshing()) {
                    swipeRefreshLayout_star.setRefreshing(false);
                }

                // On any failure the footer is set to TheEnd and isLoadMore is cleared, whatever
                // kind of request this was.
                listview_star.setState(LoadingFooter.State.TheEnd);
                isLoadMore = false;

            }
        });
    }

    private void parseStarData(JSONObject info) throws JSONException {
        // Any status other than 1 shows the tip for error_code and keeps the old list. A missing
        // key throws JSONException, which onSuccess catches.
        if (1 != info.getInt("return_status")) {
            String error_code = info.getString("error_code");
            ErrorCodeUtils.getErrorTipByCode(error_code, getActivity());
        } else {
            JSONArray dataArray = info.getJSONArray("data");

            // The old list is cleared and then replaced by the parsed one. If parsing yields null,
            // starDataList becomes null and the adapter is not touched.
            if (starDataList != null) {
                starDataList.clear();
            }
            ObjectMapperUtil.getInstance();

            starDataList = ObjectMapperUtil.getObjects(
                    dataArray.toString(),
                    new TypeReference<List<EngineerModel>>() {
                    }
            );

            if (null != starDataList) {
                setStarAdapter();
            }

        }
    }

    /**
     * Builds the adapter only once. Later loads pass the new list, empty ones too.
     */
    private void setStarAdapter() {
        // Builds the adapter on the first successful load only. Later loads pass it the new list.
        if (null == starAdapter) {
            starAdapter = new TechManStarAdapter(getActivity(), getActivity(), starDataList, currentAreaPosition);
            listview_star.setAdapter(starAdapter);
        } else {
            starAdapter.setDataChanged(getActivity(), getActivity(), starDataList, currentAreaPosition);
        }

        // Each shown load ends with the footer at TheEnd and isLoadMore cleared.
        listview_star.setState(LoadingFooter.State.TheEnd);
        isLoadMore = false;
    }


    private Dialog getDialog() {
        // Created lazily once from the current activity and reused by every request for both show
        // and dismiss.
        if (mDialog == null) {
            mDialog = AlertDialogUtil.loading(getActivity());
        }
        return mDialog;
    }


}
