/*
 * Shows the current User's wallet balance and hosts two pages in a ViewPager: a mall page and an
 * exchange record page. dataRequest fetches the balance with a signed, time-stamped request.
 * parseResponseInfo writes the returned charges value to silver_num and to amount, and amount is
 * later handed to the bill list screen. Header taps and page swipes both go through
 * changeSelectedStatus, which keeps the tab headers in step with the pager. Coming back from a
 * recharge with RESULT_OK sends another balance request.
 */
package cn.prinovia.app.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prinovia.app.R;
import cn.prinovia.app.UserUtil;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.User;
import cn.prinovia.app.my.fragment.ExchangeRecordFragment;
import cn.prinovia.app.my.fragment.MallFragment;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.XutilsHttp;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 */
public class MyWallet extends FragmentActivity {

    /**
     * All view fields below are filled by ViewUtils.inject in onCreate and are null before that
     * call.
     */
    @ViewInject(R.id.viewpager)
    ViewPager viewpager;
    @ViewInject(R.id.mall_layout)
    RelativeLayout mall_layout;
    @ViewInject(R.id.mall_text)
    TextView mall_text;
    @ViewInject(R.id.mall_indicator)
    View mall_indicator;
    @ViewInject(R.id.record_layout)
    RelativeLayout record_layout;
    @ViewInject(R.id.record_text)
    TextView record_text;
    @ViewInject(R.id.record_indicator)
    View record_indicator;
    @ViewInject(R.id.chongzhi)
    TextView chongzhi;
    @ViewInject(R.id.silver_num)
    TextView silver_num;

    private String TAG = getClass().getSimpleName();
    private User user = User.getInstance();

    private Dialog mDialog;

    /**
     * Index of the highlighted tab, 0 for the mall and 1 for the exchange record; written by
     * changeSelectedStatus and by the page listener.
     */
    private int currentSelectedPosition = 0;

    /**
     * Created lazily by MyPagerAdapter.getItem and then returned again for the same position.
     */
    private MallFragment mallFrg;
    private ExchangeRecordFragment exFrg;

    /**
     * Last balance string from the server, "0" until a response has been parsed; passed as the
     * amount extra to MyBillList.
     */
    private String amount = "0";

    @OnClick(R.id.back)
    public void back(View view) {
        // Reports RESULT_OK to whichever activity started this one for a result, then closes.
        setResult(RESULT_OK);
        finish();
    }

    @OnClick(R.id.silver_layout)
    public void silver_layout(View view) {
        // The balance goes over as a string extra, so MyBillList receives either the latest parsed
        // charges value or "0".
        Intent it = new Intent(MyWallet.this, MyBillList.class);
        it.putExtra("amount", amount);
        startActivity(it);
    }

    @OnClick(R.id.chongzhi)
    public void chongzhi(View view) {
        // The recharge screen opens only when UserUtil.isUserLogin returns true. Its result comes
        // back with request code 277, and a paid recharge reloads the balance.
        if (UserUtil.isUserLogin(this)) {
            Intent it = new Intent(MyWallet.this, PayActivity.class);
            startActivityForResult(it, 277);
        }
    }

    @OnClick(R.id.mall_layout)
    public void mall_layout(View view) {
        // The header is updated here before the pager scrolls, and onPageSelected applies the same
        // state again once the page changes.
        changeSelectedStatus(0);
        viewpager.setCurrentItem(0, true);
    }

    @OnClick(R.id.record_layout)
    public void record_layout(View view) {
        // Same as the mall tab, for position 1.
        changeSelectedStatus(1);
        viewpager.setCurrentItem(1, true);
    }

    @OnClick(R.id.right_title)
    public void right_title(View view) {
        // Opens the prize list screen without asking for a result.
        Intent ait = new Intent(MyWallet.this, PrizesList.class);
        startActivity(ait);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet);
        ViewUtils.inject(this);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a recharge the balance is read again.
        if (requestCode == 277 && resultCode == RESULT_OK) {
            try {
                // dataRequest shows the loading dialog again while the new balance is fetched.
                dataRequest();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化控件
     */
    public void initView() {
        // The adapter serves two pages and keeps their fragments in mallFrg and exFrg through
        // getItem.
        viewpager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // Swipes reach changeSelectedStatus through onPageSelected, so the headers follow swipes
        // as well as taps.
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                currentSelectedPosition = position;
                changeSelectedStatus(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Colors the chosen header base_blue and shows its indicator, while the other header gets
     * ask_indicator_text and its indicator is set to GONE. Any position other than 0 or 1 only
     * updates currentSelectedPosition.
     */
    private void changeSelectedStatus(int position) {
        currentSelectedPosition = position;
        switch (position) {
            case 0:
                mall_text.setTextColor(getResources().getColor(R.color.base_blue));
                mall_indicator.setVisibility(View.VISIBLE);
                record_text.setTextColor(getResources().getColor(R.color.ask_indicator_text));
                record_indicator.setVisibility(View.GONE);
                break;
            case 1:
                record_text.setTextColor(getResources().getColor(R.color.base_blue));
                record_indicator.setVisibility(View.VISIBLE);
                mall_text.setTextColor(getResources().getColor(R.color.ask_indicator_text));
                mall_indicator.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * 请求数据
     */
    public void dataRequest() throws IOException {
        // The dialog is shown for every request, reloads after a recharge included, and is
        // dismissed only by the two callbacks.
        getDialog().show();
        String url = URLManager.myWalletURL;
        HashMap<String, String> map = new HashMap<>();
        // Whole seconds since the epoch, e.g. 1700000000123 ms becomes "1700000000". It is signed
        // together with user_id.
        String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
        map.put("time_stamp", time_stamp);
        map.put("user_id", user.getId() + "");
        // The parameters are built from the map first, and the signature over that same map is
        // appended afterwards as sign.
        RequestParams params = SignatureAlgorithm.getRequestParams(map);
        String sign = SignatureAlgorithm.getSignature(map, "SIGNATURE_SECRET_PLACEHOLDER");
        params.addQueryStringParameter("sign", sign);
        Log.getRequestUrlByParams(TAG, url, map, sign);
        XutilsHttp.get(params, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, "onSuccess: " + responseInfo.result);
                if (getDialog().isShowing()) {
                    getDialog().dismiss();
                }
                // A null body is ignored. A JSONException from parsing, including a missing data
                // object or charges field, is caught here and only printed, so silver_num keeps
                // its previous text.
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
                // On failure only the dialog is dismissed, and the balance text and amount keep
                // their earlier values.
                Log.i(TAG, "onFailure: " + msg);
                if (getDialog().isShowing()) {
                    getDialog().dismiss();
                }
            }
        });
    }

    /**
     * 解析服务器数据
     *
     * @param info 服务器返回数据
     */
    public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
        // A status other than 1 shows the error tip, and the method still goes on to read data
        // below. If data or charges is absent, getJSONObject or getString throws a JSONException,
        // which the onSuccess callback catches.
        if (info.getInt("return_status") != 1) {
            String error_code = info.getString("error_code");
            ErrorCodeUtils.getErrorTipByCode(error_code, this);
        }
        JSONObject data = info.getJSONObject("data");
        // charges is read as a string, so a value such as 12.5 shows as "12.5", and the same
        // string is stored in amount for the bill list.
        silver_num.setText(data.getString("charges") + "");
        amount = data.getString("charges");
    }


    public boolean filter() {
        return false;
    }

    /**
     * Builds the loading dialog once, so each request and callback shows and dismisses the same
     * instance.
     */
    public Dialog getDialog() {
        if (mDialog == null) {
            mDialog = AlertDialogUtil.loading(this);
        }
        return mDialog;
    }


    /**
     * A non-static inner class, so getItem can store the fragments in the activity's mallFrg and
     * exFrg fields.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Two pages: 0 is MallFragment and 1 is ExchangeRecordFragment.
            return 2;
        }

        @Override
        public Fragment getItem(int i) {
            // Any index other than 0 or 1 returns null; getCount limits the pager to those two.
            Fragment fragment = null;
            switch (i) {
                case 0:
                    if (mallFrg == null) {
                        mallFrg = new MallFragment();
                    }
                    fragment = mallFrg;
                    break;
                case 1:
                    if (exFrg == null) {
                        exFrg = new ExchangeRecordFragment();
                    }
                    fragment = exFrg;
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

}
