/*
 * Shows the current User's prize list from the server in a PageListView with pull-to-refresh.
 * onCreate injects the views, wires the refresh listener and sends the first request, and
 * onRefresh sets isPullDown and sends it again. dataRequest signs a time-stamped query that
 * carries the user id and sends it with XutilsHttp. On success the JSON goes to parseResponseInfo,
 * which replaces dataList and either creates the adapter or refreshes it. isPullDown decides
 * whether the loading dialog or the swipe spinner shows progress, and each callback hides
 * whichever one is showing.
 */
package cn.prinovia.app.my;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.adapter.MyPrizeAdapter;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.PrizeModel;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的奖品
 */
public class MyPrize extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Both views are filled by ViewUtils.inject in onCreate and are null before that call, so
     * initView has to run after it.
     */
    @ViewInject(R.id.listview)
    PageListView listview;
    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    private String TAG = getClass().getSimpleName();
    private User user = User.getInstance();
    private Dialog mDialog;
    /**
     * false for the first load, so the blocking dialog shows. onRefresh sets it to true and
     * nothing sets it back, so every later request uses the swipe spinner instead.
     */
    private boolean isPullDown = false;
    /**
     * Latest parsed prize list; null until the first successful parse, then replaced on each one.
     */
    private List<PrizeModel> dataList;
    /**
     * Created for the first non-null list and reused afterwards through setDataChaged, so the list
     * view keeps one adapter.
     */
    private MyPrizeAdapter mAdapter;

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_prize);
        // Has to run before initView, which dereferences the injected views.
        ViewUtils.inject(this);
        initView();
        // An IOException from the first request is only printed; a pull-down calls dataRequest
        // again.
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
        swipeRefreshLayout.setColorSchemeResources(R.color.base_blue);
        swipeRefreshLayout.setOnRefreshListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }
        });
    }

    @Override
    public void dataRequest() throws IOException {
        // The first load shows the modal dialog. A pull-down shows the SwipeRefreshLayout spinner
        // instead, and setRefreshing(true) keeps it visible until a callback clears it.
        if (!isPullDown) {
            getDialog().show();
        } else {
            swipeRefreshLayout.setRefreshing(true);
        }
        String url = URLManager.myPrizeListURL;
        HashMap<String, String> paramsMap = new HashMap<>();
        // Integer division turns milliseconds into whole seconds, e.g. 1700000000123 becomes
        // "1700000000". The value is signed together with user_id.
        String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
        paramsMap.put("time_stamp", time_stamp);
        paramsMap.put("user_id", user.getId() + "");
        // The parameters and the signature are both built from the same map, and sign is added
        // afterwards as a separate query parameter, so it is not part of the signed values.
        RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
        String sign = SignatureAlgorithm.getSignature(paramsMap, "SIGNATURE_SECRET_PLACEHOLDER");
        params.addQueryStringParameter("sign", sign);
        Log.getRequestUrlByParams(TAG, url, paramsMap, sign);
        XutilsHttp.get(params, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, "onSuccess: " + responseInfo.result);
                // Both indicators are checked and cleared, whichever one was shown, so one
                // callback serves first loads and pull-downs alike.
                if (getDialog().isShowing()) {
                    getDialog().dismiss();
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // A null body is skipped, and JSON or parse errors are only printed, which leaves
                // the list and footer as they were.
                if (responseInfo.result != null) {
                    try {
                        JSONObject info = new JSONObject(responseInfo.result);
                        parseResponseInfo(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                Log.i(TAG, "onFailure: " + msg);
                if (URLManager.DEBUG) {
                    e.printStackTrace();
                }
                // On a network failure the footer is set to TheEnd, as after a load, while
                // dataList and the adapter keep their previous contents.
                listview.setState(LoadingFooter.State.TheEnd);
                if (getDialog().isShowing()) {
                    getDialog().dismiss();
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
        // Any return_status other than 1 counts as an error. error_code goes to ErrorCodeUtils to
        // show a tip, and the current list stays on screen.
        if (info.getInt("return_status") != 1) {
            String error_code = info.getString("error_code");
            ErrorCodeUtils.getErrorTipByCode(error_code, this);
            listview.setState(LoadingFooter.State.TheEnd);
        } else {
            JSONArray data = info.getJSONArray("data");
            // The previous list is emptied before dataList is pointed at the newly parsed list.
            if (dataList != null) {
                dataList.clear();
            }
            dataList = ObjectMapperUtil.getInstance().getObjects(data.toString(), new TypeReference<List<PrizeModel>>() {
            });
            // If the parse yields null, the adapter is neither created nor updated.
            if (dataList != null) {
                if (mAdapter == null) {
                    // The activity is passed twice, and the last argument is 0. setDataChaged
                    // below takes the same arguments with the new list.
                    mAdapter = new MyPrizeAdapter(this, this, dataList, 0);
                    listview.setAdapter(mAdapter);
                } else {
                    mAdapter.setDataChaged(this, this, dataList, 0);
                }
            }
            // The whole list arrives in one response, so a successful status also ends with the
            // footer at TheEnd.
            listview.setState(LoadingFooter.State.TheEnd);
        }
    }

    @Override
    public boolean filter() {
        return false;
    }

    /**
     * Builds the loading dialog lazily and returns the same instance afterwards, so the show and
     * dismiss calls in dataRequest and its callbacks act on one dialog.
     */
    public Dialog getDialog() {
        if (mDialog == null) {
            mDialog = AlertDialogUtil.loading(this);
        }
        return mDialog;
    }

    @Override
    public void onRefresh() {
        isPullDown = true;
        // A pull-down re-requests also when the first load failed or brought no list.
        try {
            dataRequest();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
