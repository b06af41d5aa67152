/*
 * Loads one question and its answers from askDetailURL. The question is drawn in a list header
 * (AskHeadView) above rows from AnswerAdapter. Every request, whether a load, a follow-up or an
 * acceptance, goes through send, which stamps the time, signs the parameters, shows a shared
 * loading dialog and passes the JSON reply to parseResponseInfo. That method sorts replies by
 * content: a status other than 1 shows an error, a body with "ask" is a full load, and anything
 * else counts as a confirmed action, which is toasted and followed by a fresh load.
 */
package cn.prinovia.app.home;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.adapter.AnswerAdapter;
import cn.prinovia.app.adapter.UrlCoverImageAdapter;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.AnswerModel;
import cn.prinovia.app.model.AskModel;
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
import cn.prinovia.app.view.EmoticonsTextView;
import cn.prinovia.app.view.NoScrollGridView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A question ("ask_id") with its answers. The asker can follow up on an answer and accept one as
 * the best; AnswerAdapter offers both on the rows.
 */
public class AskDetailActivity extends BaseActivity {

	private String TAG = getClass().getSimpleName();
	/**
	 * The id sent as user_id with a follow-up or an acceptance comes from this instance.
	 */
	private User user = User.getInstance();
	private Dialog mDialog;
	private String ask_id;
	/**
	 * Created on the first full load; later loads pass new rows and the accepted id to it through
	 * setDataChanged.
	 */
	private AnswerAdapter mAdapter;
	/** The answer being followed up on, while the follow-up box shows. */
	private AnswerModel continueModel;

	@ViewInject(R.id.listview)
	ListView listview;
	@ViewInject(R.id.continue_layout)
	LinearLayout continue_layout;
	@ViewInject(R.id.continue_et)
	EditText continue_et;

	private AskHeadView head;

	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_detail_layout);
		ViewUtils.inject(this);
		// If the extra is missing this is null, and ask_id + "" then sends the text "null".
		ask_id = getIntent().getStringExtra("ask_id");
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
		View headView = LayoutInflater.from(this).inflate(R.layout.ask_detail_head_view, null);
		head = new AskHeadView(headView);
		// Added before any adapter is set, as ListView on older Android requires. The false flag
		// keeps the header from being selectable.
		listview.addHeaderView(headView, null, false);
	}

	@Override
	public void dataRequest() throws IOException {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ask_id", ask_id + "");
		send(URLManager.askDetailURL, map);
	}

	/** Sends the request with the time and signature; the answer goes to parseResponseInfo. */
	private void send(String url, HashMap<String, String> map) throws IOException {
		getDialog().show();
		// Seconds, not milliseconds: 1700000000123 becomes "1700000000". It goes into the map
		// before signing, so the signature covers it.
		map.put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		// The signature is computed over the same map and then added only to params, so sign
		// itself is not part of what is signed.
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);
		// The callbacks run later. The dialog is dismissed in both, and a parse error is only
		// printed.
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				getDialog().dismiss();
				try {
					parseResponseInfo(new JSONObject(responseInfo.result));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				getDialog().dismiss();
			}
		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
		// getInt throws JSONException if return_status is missing or not a number. On failure,
		// error_code goes to ErrorCodeUtils to show a tip.
		if (info.getInt("return_status") != 1) {
			ErrorCodeUtils.getErrorTipByCode(info.getString("error_code"), this);
		} else if (info.has("ask")) {
			AskModel ask = ObjectMapperUtil.getInstance().readValue(info.getJSONObject("ask").toString(), AskModel.class);
			head.bind(ask);
			// A reply with "ask" must also carry "answers", or getJSONArray throws.
			List<AnswerModel> answers = ObjectMapperUtil.getObjects(info.getJSONArray("answers").toString(),
					new TypeReference<List<AnswerModel>>() {
					});
			// The first load creates and attaches the adapter; later loads update the same one.
			if (mAdapter == null) {
				mAdapter = new AnswerAdapter(this, this, answers, ask.getAccept_answer());
				listview.setAdapter(mAdapter);
			} else {
				mAdapter.setDataChanged(answers, ask.getAccept_answer());
			}
		} else {
			// a follow-up or an acceptance went through: show the question as it is now
			ToastUtil.toastShort(this, info.getString("msg"));
			// This reload also runs through parseResponseInfo, so the detail reply must contain
			// "ask" or it would reload again.
			dataRequest();
		}
	}

	/** Opens the box for a follow-up question on the answer. */
	public void continueAskEventBegin(AnswerModel model) {
		// Kept until the box is sent; continue_btn reads its id, so this must run first.
		continueModel = model;
		continue_layout.setVisibility(View.VISIBLE);
		continue_et.setHint("追问 " + model.getUser().getUser_name());
		continue_et.requestFocus();
		cn.prinovia.app.utils.ViewUtils.setKeyboardVisible(continue_et, true);
	}

	@OnClick(R.id.continue_btn)
	public void continue_btn(View v) throws IOException {
		// filter rejects blank text: "  " shows a toast and sends nothing.
		if (filter()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ask_id", ask_id + "");
			map.put("answer_id", continueModel.getId());
			map.put("user_id", user.getId() + "");
			map.put("content", continue_et.getText().toString());
			// The box is hidden and cleared before the reply arrives, so the typed text is gone
			// even if the request fails.
			cn.prinovia.app.utils.ViewUtils.setKeyboardVisible(continue_et, false);
			continue_et.setText("");
			continue_layout.setVisibility(View.GONE);
			send(URLManager.continueAskURL, map);
		}
	}

	@Override
	public boolean filter() {
		// Trimmed, so whitespace alone counts as empty.
		if (TextUtils.isEmpty(continue_et.getText().toString().trim())) {
			ToastUtil.toastShort(this, "请输入追问内容");
			return false;
		}
		return true;
	}

	/** Accepts the answer as the best one. */
	public void acceptBestAnswer(AnswerModel model) throws IOException {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ask_id", ask_id + "");
		map.put("answer_id", model.getId());
		map.put("user_id", user.getId() + "");
		// The reply has no "ask", so parseResponseInfo toasts its msg and reloads, and the new
		// accept_answer reaches the adapter.
		send(URLManager.acceptAnswerURL, map);
	}

	private Dialog getDialog() {
		// One loading dialog serves all requests and is built on first use.
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}

	/** The question above the answers. */
	class AskHeadView {
		@ViewInject(R.id.avatar)
		CircleImageView avatar;
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.time)
		TextView time;
		@ViewInject(R.id.award_text)
		TextView award_text;
		@ViewInject(R.id.content)
		EmoticonsTextView content;
		@ViewInject(R.id.imgs_gv)
		NoScrollGridView imgs_gv;

		AskHeadView(View view) {
			ViewUtils.inject(this, view);
		}

		void bind(AskModel ask) {
			if (ask.getUser() != null) {
				name.setText(ask.getUser().getUser_name());
				// A user_type of "1" uses avatar; any other type uses personal_photo.
				String photo = "1".equals(ask.getUser().getUser_type()) ? ask.getUser().getAvatar()
						: ask.getUser().getPersonal_photo();
				// A null photo passes an empty address instead of the text "images/null".
				ImageLoader.getInstance().displayImage(photo == null ? "" : URLManager.URL_IMAGE_BASE + photo, avatar,
						ImageDisplayOptionFactory.getInstance(10), ImageAnimateDisplayFactory.getInstance(1));
			}
			// create_time is parsed as a long, so a missing or non-numeric value throws.
			time.setText(DateTimeFormatUtil.circleDetailTimeshow(Long.valueOf(ask.getCreate_time())));
			// An ask_type of "0" hides the reward line; any other value shows it with the charge.
			award_text.setVisibility("0".equals(ask.getAsk_type()) ? View.GONE : View.VISIBLE);
			award_text.setText("悬赏 " + ask.getCharge());
			content.setText(ask.getContent());
			String pics = ask.getImage();
			if (pics != null && !pics.equals("")) {
				// A comma-separated list of names: "a.jpg,b.jpg" gives two cells in a 3-column
				// grid of 70dp columns.
				String[] picsArray = pics.split(",");
				imgs_gv.setVisibility(View.VISIBLE);
				imgs_gv.setNumColumns(3);
				imgs_gv.setColumnWidth(ScreenUtils.dip2px(AskDetailActivity.this, 70));
				imgs_gv.setAdapter(new UrlCoverImageAdapter(AskDetailActivity.this, R.layout.faq_gv_item_three, picsArray));
			} else {
				imgs_gv.setVisibility(View.GONE);
			}
		}
	}
}
