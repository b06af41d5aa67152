/*
 * Shows another user's profile as a car owner. The user id comes from the "user_id" extra, and a
 * signed request fetches the profile while a loading dialog is shown. The response fills the name,
 * signature, avatar and a detail text. initView, avatarOf and detailOf are the hooks that the
 * technician profile overrides. onCreate finds the views before calling initView and then starts
 * the request, so the title is set by the time data arrives.
 */
package cn.prinovia.app.circle;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.BusinessUser;
import cn.prinovia.app.model.CertificateModel;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.ObjectMapperUtil;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.XutilsHttp;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Another user's profile, a car owner's, loaded by the "user_id" extra.
 */
public class OtherView_CarOwer_Profile_Activity extends BaseActivity {
	private String TAG = getClass().getSimpleName();

	// Found by id, not injected: injection sees only the fields of the class itself, and the
	// technician's profile extends this one.
	TextView title;
	ImageView avatar;
	TextView name;
	TextView slogan;
	TextView detail;

	/**
	 * Created lazily by getDialog, so showing and dismissing always act on the same dialog.
	 */
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_view_profile);
		// The views must be found before initView, because the overriding initView writes to
		// title.
		title = (TextView) findViewById(R.id.title);
		avatar = (ImageView) findViewById(R.id.avatar);
		name = (TextView) findViewById(R.id.name);
		slogan = (TextView) findViewById(R.id.slogan);
		detail = (TextView) findViewById(R.id.detail);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
		try {
			// The profile request starts as soon as the screen is built.
			dataRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initView() {
		title.setText("车主资料");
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
	public boolean filter() {
		return true;
	}

	@Override
	public void dataRequest() throws IOException {
		// The dialog shows before the request; the success and failure callbacks both dismiss it.
		getDialog().show();
		String url = URLManager.userInfoURL;
		HashMap<String, String> map = new HashMap<String, String>();
		// Concatenating with "" turns a missing extra into the text "null" instead of a null map
		// value.
		map.put("user_id", "" + getIntent().getStringExtra("user_id"));
		map.put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
		// The query is built from the map and the signature over that same map with the key, then
		// appended as "sign".
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				getDialog().dismiss();
				Log.i(TAG, responseInfo.result);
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
				getDialog().dismiss();
				Log.i(TAG, msg);
			}
		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
		// For any status other than 1, the error code's tip is shown and no field is filled.
		if (info.getInt("return_status") != 1) {
			ErrorCodeUtils.getErrorTipByCode(info.getString("error_code"), this);
			return;
		}
		// Jackson maps the "data" object onto BusinessUser.
		BusinessUser user = ObjectMapperUtil.getInstance().readValue(info.getJSONObject("data").toString(),
				BusinessUser.class);
		name.setText(user.getUser_name());
		slogan.setText(user.getSlogan());
		// The path from avatarOf is appended to the image base as it is, with no empty check.
		ImageLoader.getInstance().displayImage(URLManager.URL_IMAGE_BASE + avatarOf(user), avatar,
				ImageDisplayOptionFactory.getInstance(10), ImageAnimateDisplayFactory.getInstance(1));
		detail.setText(detailOf(user));
	}

	protected String avatarOf(BusinessUser user) {
		return user.getAvatar();
	}

	protected String detailOf(BusinessUser user) {
		CertificateModel signed = user.getSigned_info();
		// "1" maps to 男 and "2" to 女; anything else, null included, maps to 未填写.
		String gender = "1".equals(user.getGender()) ? "男" : "2".equals(user.getGender()) ? "女" : "未填写";
		// The car shows 未认证 when there is no certificate or it has no vehicle model. The result
		// has two lines, for example "性别：男" and "爱车：…".
		return "性别：" + gender + "\n爱车：" + (signed == null || signed.getVehicle_model() == null ? "未认证" : signed.getVehicle_model());
	}

	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}
}
