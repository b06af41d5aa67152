/*
 * Loads one post and its replies from signed GET requests and shows them in a list with the post
 * as a header, then lets a logged-in user send a reply. onCreate injects the views, builds the
 * header and calls dataRequest behind a loading dialog; parseResponseInfo fills PostHeadView and
 * the reply adapter, and every end path resets the footer, the dialog and the refresh spinner. A
 * reply goes from qst_pub_btn through CommentPosting and parseCommRes, which on success calls
 * onRefresh to run dataRequest again. The emote panel and the soft keyboard take turns through the
 * two editor buttons, touches on the edit text and the back key.
 */
package cn.prinovia.app.circle;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.UserUtil;
import cn.prinovia.app.adapter.CircleCommAdapter;
import cn.prinovia.app.adapter.UrlCoverImageAdapter;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.BusinessUser;
import cn.prinovia.app.model.CertificateModel;
import cn.prinovia.app.model.CircleModel;
import cn.prinovia.app.model.User;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.DateTimeFormatUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.ObjectMapperUtil;
import cn.prinovia.app.utils.ScreenUtils;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.ToastUtil;
import cn.prinovia.app.utils.XutilsHttp;
import cn.prinovia.app.view.CircleImageView;
import cn.prinovia.app.view.EmoteInputView;
import cn.prinovia.app.view.EmoticonsEditText;
import cn.prinovia.app.view.EmoticonsTextView;
import cn.prinovia.app.view.LoadingFooter;
import cn.prinovia.app.view.NoScrollGridView;
import cn.prinovia.app.view.PageListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own touch listener for the reply edit text and its own refresh listener for the
 * swipe layout; both are registered in initView.
 */
public class PostDetailActivity extends BaseActivity implements View.OnTouchListener, SwipeRefreshLayout.OnRefreshListener {

    private String TAG = getClass().getSimpleName();

    /**
     * Built lazily by getDialog and shared by loading and replying, so all show and dismiss calls
     * reach the same dialog.
     */
    private Dialog mDialog;

    /**
     * Footer state goes to Loading when dataRequest starts and to TheEnd on each way it ends,
     * whether it succeeds or fails.
     */
    @ViewInject(R.id.listview)
    PageListView listview;
    /**
     * Holds the header's views and is filled again on each successful load.
     */
    private PostHeadView myHead;
    private View headView;
    private Context context;
    /**
     * Read once from the "post_id" extra and sent as "id" when loading and as "article_id" when
     * replying; if the extra is absent, post_id + "" sends the text "null".
     */
    private String post_id;

    /**
     * Replaced on each successful load; the avatar click listener reads this field when it is
     * clicked, so it sees the newest model.
     */
    private CircleModel postModel;
    /**
     * Created on the first reply list and reused afterwards so the list view keeps one adapter.
     */
    private CircleCommAdapter commAdapter;
    private List<CircleModel> replyDataList;

    @ViewInject(R.id.chat_layout_emote)
    FrameLayout chat_layout_emote;

    private User user = User.getInstance();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Display options for the car logo image.
     */
    private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(14);
    private DisplayImageOptions circleOptions = ImageDisplayOptionFactory.getInstance(9);
    private UrlCoverImageAdapter imageAdapter;
    /**
     * Display options for the avatar, whether it comes from the user's own avatar or from the
     * certificate photo.
     */
    private DisplayImageOptions avatarOptions = ImageDisplayOptionFactory.getInstance(10);
    /**
     * Passed to every displayImage call in the header.
     */
    private ImageLoadingListener listener = ImageAnimateDisplayFactory.getInstance(1);

    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    //回复框
    @ViewInject(R.id.chat_eiv_inputview)
    EmoteInputView chat_eiv_inputview;

    @ViewInject(R.id.qst_pub_btn)
    TextView qst_pub_btn;
    @ViewInject(R.id.chat_textditor_ib_emote)
    ImageButton chat_textditor_ib_emote;
    @ViewInject(R.id.chat_textditor_ib_keyboard)
    ImageButton chat_textditor_ib_keyboard;
    @ViewInject(R.id.qst_editor_container_ll)
    LinearLayout qst_editor_container_ll;
    TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        ;

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        ;

        public void afterTextChanged(Editable s) {
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_detail_layout);
        context = this;
        ViewUtils.inject(PostDetailActivity.this);
        post_id = getIntent().getStringExtra("post_id");
        initView();
        try {
            // The dialog is shown before the request starts, and the request's success, error and
            // failure paths each dismiss it.
            getDialog().show();
            dataRequest();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        super.onResume();
        // Pairs with the onPause call so the analytics library can time the session on this
        // screen.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @OnClick(R.id.back)
    public void back(View v) {
        finish();
    }

    /**
     * 聊天编辑框加载表情
     */
    @OnClick(R.id.chat_textditor_ib_emote)
    public void chat_textditor_ib_emote(View v) {
        // Swaps the editor buttons so the keyboard button shows. The keyboard is hidden in both
        // branches, and the emote panel is made visible only when it is not already shown.
        chat_textditor_ib_keyboard.setVisibility(View.VISIBLE);
        chat_textditor_ib_emote.setVisibility(View.GONE);
        qst_content_et.requestFocus();
        if (chat_eiv_inputview.isShown()) {
            hideKeyBoard();
        } else {
            hideKeyBoard();
            chat_eiv_inputview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 聊天编辑框加载键盘
     */
    @OnClick(R.id.chat_textditor_ib_keyboard)
    public void chat_textditor_ib_keyboard(View v) {
        // Reverses the emote button: shows the emote button again, and showKeyBoard hides the
        // panel before raising the keyboard.
        chat_textditor_ib_keyboard.setVisibility(View.GONE);
        chat_textditor_ib_emote.setVisibility(View.VISIBLE);
        showKeyBoard();
    }

    @Override
    public void initView() {
        // qst_content_et is declared further down but is injected in onCreate along with the other
        // fields, so it is ready here; the emote panel writes into this edit text.
        chat_eiv_inputview.setEditText(qst_content_et);
        headView = LayoutInflater.from(this).inflate(R.layout.circle_detail_head_view, null);
        myHead = new PostHeadView(headView);
        // The counts are hidden for good; comm_num still gets its text on each load but stays
        // invisible.
        myHead.praise_num.setVisibility(View.GONE);
        myHead.comm_num.setVisibility(View.GONE);
        // The header goes in here, before setCommAdapter sets an adapter, because older ListView
        // versions need headers added before setAdapter.
        listview.addHeaderView(headView);

        swipeRefreshLayout.setColorSchemeResources(R.color.base_blue);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Touching the edit text runs onTouch, which switches back from the emote panel to the
        // keyboard.
        qst_content_et.setOnTouchListener(this);
        qst_content_et.addTextChangedListener(textWatcher);
    }

    @Override
    public void dataRequest() throws IOException {
        listview.setState(LoadingFooter.State.Loading);
        String url = URLManager.postDetailURL;

        HashMap<String, String> map = new HashMap<>();
        // Seconds since the epoch, e.g. 1234567890123 ms / 1000 = "1234567890". The signed map
        // holds only time_stamp and id.
        String time_stamp = String.valueOf(System.currentTimeMillis() / 1000L);
        map.put("time_stamp", time_stamp);
        map.put("id", post_id + "");
        RequestParams params = SignatureAlgorithm.getRequestParams(map);
        // The signature is computed over the same map the params were built from and then added as
        // a separate "sign" query parameter, so it does not cover itself.
        String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");
        params.addQueryStringParameter("sign", sign);
        Log.i(TAG, url + "id=" + post_id + "&time_stamp=" + time_stamp + "&sign=" + sign);
        XutilsHttp.get(params, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, "onSuccess: " + responseInfo.result);

                // A body that cannot be read ends the loading as a failure does.
                if (responseInfo.result != null) {
                    try {
                        // parseResponseInfo throws JSONException for missing keys and IOException
                        // when the article cannot be mapped, and both end up in onFailure below.
                        JSONObject info = new JSONObject(responseInfo.result);
                        parseResponseInfo(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // onFailure is called here with a null error; it reads only msg, so the
                        // null is never used.
                        onFailure(null, e.toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                        onFailure(null, e.toString());
                    }
                }
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                Log.i(TAG, "onFailure: " + msg);
                // These three cleanup steps match the ones at the end of parseResponseInfo, so a
                // failed load leaves the screen as a finished one does.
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

    /**
     * A return_status of 1 means success; any other value runs the cleanup first and then shows
     * the tip for error_code, so the tip appears even with no dialog or spinner left. A missing
     * return_status throws before anything is cleaned up and goes through the catch in onSuccess
     * instead.
     */
    @Override
    public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
        JSONObject article;
        String error_code;
        int return_status = info.getInt("return_status");
        if (return_status != 1) {
            // Error responses end the footer and clear the dialog and spinner.
            listview.setState(LoadingFooter.State.TheEnd);
            if (getDialog().isShowing()) {
                getDialog().dismiss();
            }
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            error_code = info.getString("error_code");
            ErrorCodeUtils.getErrorTipByCode(error_code, this);
        } else {
            article = info.getJSONObject("article");
            // The article object is turned back into a string and mapped with Jackson; a mismatch
            // throws an IOException out of this method.
            postModel = ObjectMapperUtil.getInstance().readValue(article.toString(), CircleModel.class);
            if (postModel != null) {
                myHead.content.setText(postModel.getContent());
                myHead.comm_num.setText(postModel.getReplay_num());
                myHead.location.setText(postModel.getLocation());

                BusinessUser userInfo = postModel.getUser_info();
                if (userInfo != null) {
                    myHead.name.setText(userInfo.getUser_name());
                    // Type "1" users show their own avatar and any other type shows the
                    // certificate photo. An empty URI is passed when no path exists so the image
                    // loader handles it as an empty URI and the previous avatar does not stay.
                    if (userInfo.getUser_type().equals("1")) {

                        String avaUrl = userInfo.getAvatar();
                        if (avaUrl != null) {
                            // The server sends a relative path that is appended to the image base
                            // URL.
                            String avaNet = URLManager.URL_IMAGE_BASE + avaUrl;
                            imageLoader.displayImage(avaNet, myHead.avatar, avatarOptions, listener);
                        } else {
                            imageLoader.displayImage("", myHead.avatar, avatarOptions, listener);
                        }
                    } else {
                        CertificateModel signModel = userInfo.getSigned_info();
                        if (signModel != null) {
                            String cUrl = signModel.getPersonal_photo();
                            if (cUrl != null) {
                                String certiPath = URLManager.URL_IMAGE_BASE + cUrl;
                                imageLoader.displayImage(certiPath, myHead.avatar, avatarOptions, listener);
                            } else {
                                imageLoader.displayImage("", myHead.avatar, avatarOptions, listener);
                            }
                        } else {
                            imageLoader.displayImage("", myHead.avatar, avatarOptions, listener);
                        }
                    }

                    String isCertificate = userInfo.getUser_diff();
                    String userType = userInfo.getUser_type();
                    // A badge shows only when user_diff is "1": identity_v for type "1", blue_v
                    // for type "2". Any other type leaves the badge as it was.
                    if (userType.equals("1")) {
                        if (isCertificate.equals("1")) {
                            myHead.identity_v.setVisibility(View.VISIBLE);
                            myHead.identity_v.setImageResource(R.drawable.identity_v);
                        } else {
                            myHead.identity_v.setVisibility(View.GONE);
                        }
                    } else if (userType.equals("2")) {
                        if (isCertificate.equals("1")) {
                            myHead.identity_v.setVisibility(View.VISIBLE);
                            myHead.identity_v.setImageResource(R.drawable.blue_v);
                        } else {
                            myHead.identity_v.setVisibility(View.GONE);
                        }
                    }//加载车标
                    // The car logo does not depend on user type; it is loaded from the
                    // certificate's vehicle_logo with its own base URL and falls back to an empty
                    // URI.
                    if (userInfo.getSigned_info() != null && userInfo.getSigned_info().getVehicle_logo() != null) {
                        String carUrl = userInfo.getSigned_info().getVehicle_logo();
                        String carNet = URLManager.URL_IMAGE_CAR_LOGO_BASE + carUrl;
                        imageLoader.displayImage(carNet, myHead.car_icon, options, listener);
                    } else {
                        imageLoader.displayImage("", myHead.car_icon, options, listener);
                    }
                    // Gender "1" shows the male icon, "2" the female icon, and "0" or null hides
                    // it. Other values leave the icon as it was.
                    if (userInfo.getGender() != null) {
                        if (userInfo.getGender().equals("0")) {
                            myHead.gender.setVisibility(View.GONE);
                        } else if (userInfo.getGender().equals("1")) {
                            myHead.gender.setVisibility(View.VISIBLE);
                            myHead.gender.setBackgroundResource(R.drawable.male);

                        } else if (userInfo.getGender().equals("2")) {
                            myHead.gender.setVisibility(View.VISIBLE);
                            myHead.gender.setBackgroundResource(R.drawable.female);

                        }
                    } else {
                        myHead.gender.setVisibility(View.GONE);
                    }
                } else {
                    // With no user_info, only the gender icon is reset; name, avatar, badge and
                    // car logo keep whatever they showed before.
                    myHead.gender.setVisibility(View.GONE);
                }
                // A new listener is set on each load. It checks the post's own user_type, not
                // user_info's: "1" opens the car owner profile and "2" the technician profile, and
                // any other value does nothing. Both intents carry the whole model and the
                // user_id.
                myHead.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (postModel.getUser_type() != null &&
                                postModel.getUser_type().equals("1")) {
                            Intent intent = new Intent();
                            intent.setClass(context, OtherView_CarOwer_Profile_Activity.class);
                            intent.putExtra("model", postModel);
                            intent.putExtra("user_id", postModel.getUser_id());
                            context.startActivity(intent);
                        } else if (postModel.getUser_type() != null &&
                                postModel.getUser_type().equals("2")) {
                            Intent intent = new Intent();
                            intent.setClass(context, OtherView_Tech_Profile_Activity.class);
                            intent.putExtra("model", postModel);
                            intent.putExtra("user_id", postModel.getUser_id());
                            context.startActivity(intent);
                        }
                    }
                });

                String timeStr = postModel.getAdd_time();
                // add_time is a numeric string handed to DateTimeFormatUtil as a Long; if it is
                // null or empty the time view is hidden.
                if (timeStr != null && !timeStr.equals("")) {
                    myHead.time.setVisibility(View.VISIBLE);
                    String showTime = DateTimeFormatUtil.circleDetailTimeshow(Long.valueOf(timeStr));
                    myHead.time.setText(showTime);
                } else {
                    myHead.time.setVisibility(View.GONE);
                }
                String pics = postModel.getImages();
                if (pics != null && !pics.equals("")) {
                    myHead.imgs_gv.setVisibility(View.VISIBLE);
                    String[] picsArray;
                    // images holds comma-separated paths, e.g. "a.jpg,b.jpg" gives two entries. A
                    // value with no comma becomes a one-element array, and split drops trailing
                    // empty entries, so "a.jpg," gives one.
                    if (pics.contains(",")) {
                        picsArray = pics.split(",");
                    } else {
                        picsArray = new String[1];
                        picsArray[0] = pics;
                    }
                    int reId = 0;
                    // The grid shape follows the image count: 1 gives one 100dp column; 2 or 4
                    // give two 86dp columns, so four images form a 2x2 grid; 3 and any count of 5
                    // or more give three 60dp columns. dip2px converts dp to pixels for the screen
                    // density.
                    switch (picsArray.length) {
                        case 1:
                            myHead.imgs_gv.setNumColumns(1);
                            reId = R.layout.faq_gv_item_one;
                            myHead.imgs_gv.setColumnWidth(ScreenUtils.dip2px(context, 100));
                            break;
                        case 2:
                        case 4:
                            myHead.imgs_gv.setNumColumns(2);
                            reId = R.layout.faq_gv_item_two;
                            myHead.imgs_gv.setColumnWidth(ScreenUtils.dip2px(context, 86));
                            break;
                        case 3:
                        default:
                            myHead.imgs_gv.setNumColumns(3);
                            reId = R.layout.faq_gv_item_three;
                            myHead.imgs_gv.setColumnWidth(ScreenUtils.dip2px(context, 60));
                            break;
                    }
                    // A new adapter is built on each load with the item layout chosen above.
                    imageAdapter = new UrlCoverImageAdapter(context, reId, picsArray);
                    myHead.imgs_gv.setAdapter(imageAdapter);

                } else {
                    myHead.imgs_gv.setVisibility(View.GONE);
                }
            }

            // Replies are parsed even when postModel is null. A missing "replies" key throws
            // JSONException, which reaches the catch in onSuccess; that clears the dialog and
            // spinner.
            JSONArray replies = info.getJSONArray("replies");
            ObjectMapperUtil.getInstance();
            // The TypeReference keeps the element type, so the JSON array maps to a List of
            // CircleModel. If the result is null the adapter is left alone and the earlier replies
            // stay.
            replyDataList = ObjectMapperUtil.getObjects(replies.toString(), new TypeReference<List<CircleModel>>() {
            });
            if (replyDataList != null) {
                setCommAdapter();
            }
            // Cleanup on success, the same as on error and failure.
            listview.setState(LoadingFooter.State.TheEnd);
            if (getDialog().isShowing()) {
                getDialog().dismiss();
            }
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * The first call creates and attaches the adapter. Later calls give setDataChanged the new
     * list, so the list view keeps its adapter and header.
     */
    private void setCommAdapter() {
        if (commAdapter == null) {
            commAdapter = new CircleCommAdapter(this, replyDataList);
            listview.setAdapter(commAdapter);
        } else {
            commAdapter.setDataChanged(replyDataList);
        }
    }

    /**
     * Sends a reply to the post this screen was opened for, loaded or not. time_stamp and
     * add_time share the same seconds value, and at_user is always sent empty.
     */
    private void CommentPosting() throws IOException {
        // filter stops empty replies before any dialog or request. The dialog is shown only if it
        // is not showing already, so a second tap does not stack dialogs.
        if (filter()) {

            if (!getDialog().isShowing()) {
                getDialog().show();
            }

            String url = URLManager.replyPostURL;
            HashMap<String, String> map = new HashMap<String, String>();
            // One seconds value is used for both time_stamp and add_time, e.g. "1234567890" for
            // each.
            String time_stamp = String.valueOf(System.currentTimeMillis() / 1000L);
            map.put("time_stamp", time_stamp);
            map.put("article_id", post_id + "");
            map.put("content", qst_content_et.getText().toString() + "");
            map.put("user_id", user.getId() + "");
            map.put("add_time", time_stamp);
            map.put("at_user", "");
            RequestParams params = SignatureAlgorithm.getRequestParams(map);
            String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");
            params.addQueryStringParameter("sign", sign);
            Log.i(TAG, url + "article_id" + post_id + "&content=" + qst_content_et.getText().toString() + "&user_id="
                    + user.getId() + "&add_time=" + time_stamp + "&time_stamp=" + time_stamp + "&at_user=" + "&sign=" + sign);
            XutilsHttp.get(params, url, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.i(TAG, "onSuccess: " + responseInfo.result);
                    // The dialog is dismissed before parsing, so a body that fails as JSON leaves
                    // no dialog behind; that error is only printed and the user sees nothing.
                    if (getDialog().isShowing()) {
                        getDialog().dismiss();
                    }
                    if (responseInfo.result != null) {
                        try {
                            JSONObject info = new JSONObject(responseInfo.result);
                            parseCommRes(info);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                    Log.i(TAG, "onFailure: " + msg);

                    if (getDialog().isShowing()) {
                        getDialog().dismiss();
                    }
                }
            });
        }
    }

    /**
     * When return_status is not 1, the error tip is shown and the typed text stays so the user can
     * send it again. When it is 1, the text is always cleared, but the toast and reload happen
     * only if message is "OK".
     */
    private void parseCommRes(JSONObject info) throws JSONException {
        String error_code;
        if (info.getInt("return_status") != 1) {
            error_code = info.getString("error_code");
            ErrorCodeUtils.getErrorTipByCode(error_code, this);
        } else {
            if (info.getString("message").equals("OK")) {
                ToastUtil.toastShort(this, "已回复");
                // Reloads the post and its replies so the new reply shows; onRefresh starts the
                // spinner first.
                onRefresh();
            }
            qst_content_et.setText("");
        }
    }

    @Override
    public boolean filter() {
        boolean isOK = true;
        if (TextUtils.isEmpty(qst_content_et.getText().toString())) {
            ToastUtil.toastShort(this, "回复不能为空");
            isOK = false;
        }
        return isOK;
    }

    /**
     * 提交评论
     */
    @OnClick(R.id.qst_pub_btn)
    public void qst_pub_btn(View v) {
        // Posting needs a logged-in user. The emote panel and keyboard are closed before the
        // request so the dialog is not hidden behind them.
        if (UserUtil.isUserLogin(this)) {
            try {
                if (chat_eiv_inputview.isShown()) {
                    chat_eiv_inputview.setVisibility(View.GONE);
                }
                hideKeyBoard();
                CommentPosting();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @ViewInject(R.id.qst_content_et)
    EmoticonsEditText qst_content_et;

    /**
     * Built on the first call and returned on every later one, so all callers share one dialog.
     */
    public Dialog getDialog() {
        if (mDialog == null) {
            mDialog = AlertDialogUtil.loading(this);
        }
        return mDialog;
    }

    /**
     * Returns false so the edit text still handles the touch itself, placing the cursor and taking
     * focus. The method runs for every event of a gesture, so showKeyBoard can run several times
     * per touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.qst_content_et:
                Log.e(TAG, "---------touch editext -----------");
                chat_textditor_ib_keyboard.setVisibility(View.GONE);
                chat_textditor_ib_emote.setVisibility(View.VISIBLE);
                showKeyBoard();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Inner class whose fields are injected from the inflated header view, not from the activity's
     * layout.
     */
    public class PostHeadView {
        @ViewInject(R.id.avatar)
        CircleImageView avatar;
        @ViewInject(R.id.identity_v)
        ImageView identity_v;
        @ViewInject(R.id.name)
        TextView name;
        @ViewInject(R.id.car_icon)
        ImageView car_icon;
        @ViewInject(R.id.gender)
        ImageView gender;
        @ViewInject(R.id.time)
        TextView time;
        @ViewInject(R.id.content)
        EmoticonsTextView content;
        @ViewInject(R.id.imgs_gv)
        NoScrollGridView imgs_gv;
        @ViewInject(R.id.praise_num)
        TextView praise_num;
        @ViewInject(R.id.comm_num)
        TextView comm_num;
        @ViewInject(R.id.location)
        TextView location;
        @ViewInject(R.id.post_cover_rl)
        RelativeLayout post_cover_rl;

        /**
         * Injecting with the header view looks up the ids inside that view only.
         */
        public PostHeadView(View view) {
            ViewUtils.inject(this, view);
        }
    }

    /**
     * Called by the swipe gesture and by parseCommRes after a reply. The spinner is turned on only
     * when it is off, so a swipe keeps its spinner and a call from code shows one; the dataRequest
     * cleanup turns it off either way.
     */
    @Override
    public void onRefresh() {
        try {
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }
            dataRequest();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 编辑框获取焦点，并显示软件盘
     */
    protected void showKeyBoard() {
        // The emote panel is hidden first so it and the keyboard are never both open; focus has to
        // come before the keyboard is asked for.
        if (chat_eiv_inputview.isShown()) {
            chat_eiv_inputview.setVisibility(View.GONE);
        }

        qst_content_et.requestFocus();
        cn.prinovia.app.utils.ViewUtils.setKeyboardVisible(qst_content_et, true);
    }

    /**
     * 隐藏软键盘
     */
    protected void hideKeyBoard() {
        // Only hides the keyboard; the emote panel's visibility is left to the caller.
        cn.prinovia.app.utils.ViewUtils.setKeyboardVisible(qst_content_et, false);
    }


    /**
     * Back while the emote panel is open only closes the panel and consumes the key. Otherwise the
     * activity finishes and the key still goes on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (chat_eiv_inputview.isShown()) {
                chat_eiv_inputview.setVisibility(View.GONE);
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
