/*
 * Shows the details of one service, fetched by the "service_id" extra, and lets a customer book it
 * or open its provider's profile. onCreate injects the views, reads the extras, runs initView and
 * then dataRequest, which sends a signed GET behind a loading dialog. A successful response goes
 * to parseResponseInfo, which fills the views and sets model and the string fields. The order and
 * ask buttons only act once model is set, and order_btn forwards those fields to
 * OrderServiceActivity.
 */
package cn.prinovia.app.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.UserUtil;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.TechServeModel;
import cn.prinovia.app.model.User;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.ObjectMapperUtil;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.ToastUtil;
import cn.prinovia.app.utils.XutilsHttp;
import cn.prinovia.app.view.LineBreakLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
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

import org.json.JSONException;
import org.json.JSONObject;

public class TechServeDetailActivity extends BaseActivity{

	private String TAG = getClass().getSimpleName();
	private User user = User.getInstance();
	private Context context;
	/**
	 * These four strings stay empty until parseResponseInfo copies them from the model; order_btn
	 * passes them on as extras unchanged.
	 */
	private String service_id = "";
	private String shopAddr = "";
	private String isToGate = "";
	private String isToShop = "";
	private String service_type;
	private String from;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions serveImgOptions = ImageDisplayOptionFactory.getInstance(12);
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
	
	private Dialog mDialog;
	/**
	 * Null until a response has been parsed, so both buttons check it before building an Intent.
	 */
	private TechServeModel model;
	
	@ViewInject(R.id.serve_img)
	ImageView serve_img;
	@ViewInject(R.id.price)
	TextView price;
	@ViewInject(R.id.order_num)
	TextView order_num;
	@ViewInject(R.id.title_serve)
	TextView title_serve;
	@ViewInject(R.id.shop_name)
	TextView shop_name;
	@ViewInject(R.id.shop_addr)
	TextView shop_addr;
	@ViewInject(R.id.describetion)
	TextView describetion;
	@ViewInject(R.id.tag_to_gate)
	TextView tag_to_gate;
	@ViewInject(R.id.tag_to_shop)
	TextView tag_to_shop;
	@ViewInject(R.id.tag_laout_1)
	LineBreakLayout tag_laout_1;
	@ViewInject(R.id.tag_laout_2)
	LineBreakLayout tag_laout_2;
	@ViewInject(R.id.bottom_layout)
	LinearLayout bottom_layout;
	@ViewInject(R.id.control_layout)
	LinearLayout control_layout;
	@ViewInject(R.id.control_btn)
	ImageView control_btn;
	@ViewInject(R.id.control_text)
	TextView control_text;

	
	@OnClick(value={R.id.header_back})
	public void back(View view){
		finish();
	}
	
	/**
	 * Booking goes ahead only when login passes, the user and its type are non-null and the type
	 * equals "1". A null user, a null type or any other type shows the same toast. A null model
	 * does nothing, and failing the login check shows nothing from this method.
	 */
	@OnClick(value={R.id.order_btn})
	public void order_btn(View view){
		if(UserUtil.isUserLogin(this)){
			if(user != null){
				if(user.getUser_type() != null){
					if(user.getUser_type().equals("1")){
						if(model != null){
							Intent it = new Intent(this, OrderServiceActivity.class);
							it.putExtra("model", model);
							it.putExtra("isToGate", isToGate);
							it.putExtra("isToShop", isToShop);
							it.putExtra("service_type", service_type);
							it.putExtra("shopAddr", shopAddr);
							startActivity(it);
						}
					}
					else{
						ToastUtil.toastShort(this, "技师身份不能预约服务");
					}
				}
				else{
					ToastUtil.toastShort(this, "技师身份不能预约服务");
				}
			}
			else{
				ToastUtil.toastShort(this, "技师身份不能预约服务");
			}
		}
	}
	
	@OnClick(value={R.id.to_ask_btn})
	public void to_ask_btn(View view){
		// A tap before the detail response has arrived is ignored.
		if(model == null){
			return;
		}
		Intent it = new Intent(this, TechManProfileTheThirdView.class);
		it.putExtra("engineer_id", model.getUser_id());
		startActivity(it);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tech_serve_detail_layout);
		context = this;
		ViewUtils.inject(this);
		
		// Any non-empty "from" hides the bottom bar in initView; a missing or empty one shows it.
		from = getIntent().getStringExtra("from");
		service_id = getIntent().getStringExtra("service_id");
		
		// Runs after injection and after reading "from", because it reads both bottom_layout and
		// from.
		initView();
		
		try {
			dataRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initView() {
		if(from != null && !from.equals("")){
			bottom_layout.setVisibility(View.GONE);
		}else{
			bottom_layout.setVisibility(View.VISIBLE);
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
	public void dataRequest() throws IOException {
		// The loading dialog is shown here and dismissed in both callbacks, so it cannot stay up
		// after a response or a failure.
		getDialog().show();

		String url = URLManager.techServeDetailURl;
		HashMap<String, String> map = new HashMap<String, String>();
		// Seconds, not milliseconds: 12345678 ms becomes "12345".
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp", time_stamp);
		map.put("service_id", service_id);
		
		// The params and the signature are both built from the same map, so every field must be in
		// it before these lines. The sign then goes in as an extra query parameter.
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "SIGN_KEY_PLACEHOLDER");
		params.addQueryStringParameter("sign", sign);
		Log.i(TAG, url + "service_id=" + service_id + "&time_stamp=" + time_stamp + "&sign=" + sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				if (getDialog().isShowing())
					getDialog().dismiss();
				// A null body is skipped and JSON errors are only logged, so the screen keeps its
				// empty layout.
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
				if (getDialog().isShowing())
					getDialog().dismiss();
			}
		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
		
		// A status other than 1 shows the tip for its error_code, then execution falls through to
		// read "data".
		if(info.getInt("return_status") != 1){
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		}
		
		JSONObject data = info.getJSONObject("data");
		model = ObjectMapperUtil.getInstance().readValue(data.toString(), TechServeModel.class);
		if (model != null) {
			imageLoader.displayImage(URLManager.URL_IMAGE_BASE + model.getImage_1(),
					serve_img, serveImgOptions, animateFirstListener);
			// The price is shown after a space and a yuan sign, e.g. 88 becomes " ¥88".
			price.setText(" ¥" + model.getPrice());
			order_num.setText(model.getOrder_number() + "人已预约");
			title_serve.setText(model.getTitle());
			shop_name.setText(model.getShop_name());
			shop_addr.setText(model.getShop_address());
			// strip HTML tags from the detail text; a missing one shows as empty
			String detail = model.getDetail() == null ? "" : model.getDetail().replaceAll("</?[^<]+>", "");
			describetion.setText("" + detail);
			isToGate = model.getIsvisit();
			isToShop = model.getIstostore();
			service_type = model.getService_type();
			shopAddr = model.getShop_address();
			// Only the exact value "0" hides a tag. Any other value, including an empty string or
			// a missing one, shows it.
			if("0".equals(model.getIstostore())){
				tag_to_shop.setVisibility(View.GONE);
			}else{
				tag_to_shop.setVisibility(View.VISIBLE);
			}
			if("0".equals(model.getIsvisit())){
				tag_to_gate.setVisibility(View.GONE);
			}else{
				tag_to_gate.setVisibility(View.VISIBLE);
			}
			
			// Each vehicle entry inflates one tag view and appends it to tag_laout_1, which is not
			// cleared first.
			if(model.getVehicle_support() != null){
				for(int i = 0 ; i < model.getVehicle_support().size() ; i++){
					View tagView = LayoutInflater.from(this).inflate(R.layout.tech_serve_detail_head_view_layout, null);
					TextView tagChild = (TextView) tagView.findViewById(R.id.tag);
					tagChild.setText("" + model.getVehicle_support().get(i));
					tag_laout_1.addView(tagView);
				}
			}
		}
	}

	@Override
	public boolean filter() {
		return true;
	}

	/**
	 * Builds the dialog on first use and hands back the same instance for every later show,
	 * isShowing and dismiss call.
	 */
	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}
	
}
