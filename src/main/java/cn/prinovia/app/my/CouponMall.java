/*
 * Coupon mall screen. A list header shows the user's coin balance plus back and my-coupon links.
 * The coupon list is fetched with a signed GET request. Each row's exchange button opens a
 * confirmation dialog. Confirming sends a signed exchange request with the user id and coupon id;
 * on success the server's message is shown as a toast and the list is fetched again. One lazily
 * created loading dialog covers both requests.
 */
package cn.prinovia.app.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.UserUtil;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.CouponModel;
import cn.prinovia.app.model.User;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.ObjectMapperUtil;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.ToastUtil;
import cn.prinovia.app.utils.XutilsHttp;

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

public class CouponMall extends BaseActivity{
	
	@ViewInject(R.id.listview)
	ListView listview;
	
	
	private ImageView ivLeftTitle;
	
	private TextView myCoupon, title;
	
	/**
	 * Replaced wholesale on each successful load; the adapter reads this field directly instead of
	 * keeping its own copy.
	 */
	private List<CouponModel> dataList;
	
	private View headView;
	
	private User mUser = User.getInstance();
	
	private String TAG = this.getClass().getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_mall);
		ViewUtils.inject(this);
		initView();
		try {
			dataRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void initView() {
		headView = LayoutInflater.from(this).inflate(R.layout.coupon_header_view, null);
		ivLeftTitle = (ImageView) headView.findViewById(R.id.left_title);
		myCoupon = (TextView) headView.findViewById(R.id.right_title);
		title = (TextView) headView.findViewById(R.id.title);
		// The balance is read from User once, when the header is built, so an exchange does not
		// update it; only the list reloads.
		title.setText("我的元宝："+mUser.getCoins());
		ivLeftTitle.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				CouponMall.this.finish();
			}
			
		});
		
		myCoupon.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// When isUserLogin returns false, no MyCoupon screen is started here.
				if(UserUtil.isUserLogin(CouponMall.this)){
					Intent it = new Intent(CouponMall.this, MyCoupon.class);
					startActivity(it);
				}
				
			}
			
		});
		
		// The header is added in initView, before parseResponseInfo attaches any adapter, because
		// ListView expects headers to be added before setAdapter.
		listview.addHeaderView(headView);
	}

	@Override
	public void dataRequest() throws IOException {
		getDialog().show();
		String url = URLManager.couponMallList;
		HashMap<String, String> map = new HashMap<String, String>();
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp", time_stamp);
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		// Signed in the same way as the city request: parameter map, timestamp in seconds, and the
		// sign appended after the params are built.
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_API_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: "+responseInfo.result);
				// Dismissed before parsing, so a reply that cannot be parsed does not leave the
				// dialog open.
				getDialog().dismiss();
				if (responseInfo.result != null) {
					try {
						JSONObject info = new JSONObject(responseInfo.result);
						CouponMall.this.parseResponseInfo(info);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i(TAG, "onFailure: "+msg);
				getDialog().dismiss();

			}

		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException {
		int return_status = info.getInt("return_status");
		if (return_status != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, CouponMall.this);
		} else {
			// The coupon array comes under "list", unlike the "data" key used by the city reply.
			JSONArray dataArray = info.getJSONArray("list");
			ObjectMapperUtil.getInstance();
			dataList = ObjectMapperUtil.getObjects(dataArray.toString(), new TypeReference<List<CouponModel>>() {
			});
			if (dataList != null) {
				// A new adapter is created on every load. ListView wraps it with the header, so
				// getView receives positions that index dataList directly.
				CouponMallAdapter mAdapter = new CouponMallAdapter();
				listview.setAdapter(mAdapter);
			}
		}
	}

	@Override
	public boolean filter() {
		return false;
	}
	
	class CouponMallAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// dataList is non-null whenever this adapter is attached, because the adapter is only
			// created after the null check.
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Recycled rows keep their Holder in the view tag, so findViewById runs only when a
			// row is first inflated.
			if(convertView==null){
				holder = new Holder();
				convertView = LayoutInflater.from(CouponMall.this).inflate(R.layout.coupon_mall_item_layout, null);
				holder.value_text = (TextView) convertView.findViewById(R.id.value_text);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.yuanbao_value=(TextView) convertView.findViewById(R.id.yuanbao_value);
				holder.exchange = (TextView) convertView.findViewById(R.id.exchange);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			
			CouponModel model = dataList.get(position);
			if(model!=null){
				holder.value_text.setText(model.getName());
				holder.name.setText(model.getName());
				holder.yuanbao_value.setText(model.getValue());
				
				// Captured as final for the listener. The listener is replaced on every bind, so a
				// recycled row exchanges its current coupon, not an earlier one.
				final String id = model.getId();
				holder.exchange.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						exchangeDialog(id);
					}
					
				});
			}
			
			return convertView;
		}
		
		class Holder{
			TextView value_text;
			TextView name;
			TextView exchange;
			TextView yuanbao_value;
		}
		
	}
	
	public void exchangeDialog(final String id){
		AlertDialog.Builder builder = new AlertDialog.Builder(CouponMall.this);
		builder.setTitle("提示");
		builder.setMessage("将扣除相应元宝，是否确认兑换？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			// exchangeCoupon only starts an asynchronous request, so this dialog closes right away
			// while the exchange is still running.
			public void onClick(DialogInterface dialog, int which) {
				try {
					CouponMall.this.exchangeCoupon(id);
				} catch (IOException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	public void exchangeCoupon(String id) throws IOException{
		getDialog().show();
		String url = URLManager.exchangeCoupon;
		HashMap<String, String> map = new HashMap<String, String>();
		// The user id comes from the singleton and is sent, together with the coupon id, as part
		// of the signed parameters.
		map.put("user_id",mUser.getId());
		map.put("id", id);
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp", time_stamp);
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_API_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: "+responseInfo.result);
				getDialog().dismiss();
				if (responseInfo.result != null) {
					try {
						JSONObject info = new JSONObject(responseInfo.result);
						// Exchange replies go to handleExchangeResult, not to parseResponseInfo,
						// because the two replies have different shapes.
						CouponMall.this.handleExchangeResult(info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i(TAG, "onFailure: "+msg);
				getDialog().dismiss();

			}

		});
		
	}
	
	public void handleExchangeResult(JSONObject info) throws JSONException{
		int return_status = info.getInt("return_status");
		if (return_status != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, CouponMall.this);
		} else {
			// The success message is nested under result.msg. getString throws JSONException if it
			// is missing, and the caller prints that exception.
			JSONObject result = info.getJSONObject("result");
			String msg = result.getString("msg");
			ToastUtil.toastShort(this, msg);
			// Reload the list after a successful exchange
			try {
				// Reloading shows the same shared loading dialog again and replaces dataList and
				// the adapter.
				dataRequest();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Created on first use and shared by the list load and the exchange request, so one
	 * show/dismiss cycle can follow another on the same instance.
	 */
	private Dialog mDialog;
    private Dialog getDialog(){
    	if(mDialog == null){
    		mDialog = AlertDialogUtil.loading(this);
    	}
    	return mDialog;
    }
	
}
