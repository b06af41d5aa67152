/*
 * Fetches one job's details by the job_id passed in the starting intent and fills the page's text
 * fields from the reply. onCreate reads the id, then dataRequest shows a shared loading dialog,
 * sends a signed GET and hands the parsed JSON to parseResponseInfo, which either reports the
 * server's error code or writes the job and company values into the views. The dialog from
 * getDialog is dismissed on both success and failure.
 */
package cn.prinovia.app.home;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.BaseApp;
import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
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

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 招聘详情页面
 * 
 */
public class RecruitmentDetailActivity extends BaseActivity {

	private String TAG = this.getClass().getSimpleName();
	
	@ViewInject(R.id.job_title)
	TextView job_title;
	
	@ViewInject(R.id.salary)
	TextView salary;
	
	@ViewInject(R.id.time)
	TextView time;
	
	@ViewInject(R.id.company_introduction)
	TextView company_introduction;
	
	@ViewInject(R.id.address)
	TextView address;
	
	@ViewInject(R.id.people_num)
	TextView people_num;
	
	@ViewInject(R.id.post_introduction)
	TextView post_introduction;
	
	@ViewInject(R.id.post_name)
	TextView post_name;
	
	@ViewInject(R.id.is_verify)
	TextView is_verify;
	
	@ViewInject(R.id.distance)
	TextView distance;
	
	@ViewInject(R.id.welfare)
	TextView welfare;
	
	@ViewInject(R.id.apply_layout)
	RelativeLayout apply_layout;
	
	@ViewInject(R.id.call_layout)
	RelativeLayout call_layout;
	
	
	@ViewInject(R.id.scrollview)
	ScrollView scrollview;
	
	private String job_id;
	
	@OnClick(R.id.call_layout)
	public void call(View view){
		
	}
	
	@OnClick(R.id.apply_layout)
	public void apply(View view){
		
	}
	
	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recruitment_detail_layout);
		ViewUtils.inject(this);
        initView();
		try {
			dataRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//初始化视图
	public void initView() {
		// getStringExtra gives null when the starter sent no job_id; that value goes into the
		// request map as is.
		job_id = getIntent().getStringExtra("job_id");
	}

	public void dataRequest() throws IOException {
		getDialog().show();
		String url = URLManager.jobDetailURL;
		
		// 将参数与密钥一同加密
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// The time stamp is in whole seconds: 12345678 ms becomes 12345.
		String time_stamp = String.valueOf(System.currentTimeMillis()/1000);
		paramMap.put("job_id", job_id);
		paramMap.put("time_stamp", time_stamp);
		// Coordinates come from BaseApp with an empty string as the default when none are stored.
		paramMap.put("longitude", BaseApp.get("longitude", ""));
		paramMap.put("latitude", BaseApp.get("latitude", ""));
		
		RequestParams requestParams = SignatureAlgorithm.getRequestParams(paramMap);
		// 计算签名
		String signString = SignatureAlgorithm.getSignature(paramMap, "YOUR_SIGN_SECRET");
		// sign is added after the map is turned into request params and is never put into
		// paramMap, so it is not part of its own input.
		requestParams.addQueryStringParameter("sign",signString);
		
		Log.i(TAG,url + "job_id="+job_id + "&time_stamp="+time_stamp + "&sign="+signString);
		
		XutilsHttp.get(requestParams, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG,"onSuccess: " + responseInfo.result);
				// Both callbacks check isShowing before dismissing, and getDialog returns the same
				// instance shown at the start, so the check sees that dialog.
				if(getDialog().isShowing()){getDialog().dismiss();}
				// A null body is skipped silently; a body that is not valid JSON, or that lacks a
				// key read in parseResponseInfo, ends in a printed stack trace.
				if(responseInfo.result != null){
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
				Log.i(TAG,"onFailure: " + msg);
				if(getDialog().isShowing()){getDialog().dismiss();}
			}
		});
	}


	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
		int return_status = info.getInt("return_status");
		// Any status other than 1 counts as failure, and error_code is then required.
		if(return_status != 1){
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
			return;
		}else{
			JSONObject job = info.getJSONObject("job");
			JSONObject company = info.getJSONObject("company");
					
			// Because each getString throws on a missing key, fields set before the missing one
			// keep their new text and the rest stay as laid out.
			job_title.setText(job.getString("title")+""); 
			salary.setText(job.getString("salary")+""); 
			time.setText(job.getString("create_time")+""); 
			address.setText(job.getString("address")+""); 
			// The headcount gets 人 appended, so 5 shows as 5人.
			people_num.setText(job.getString("number")+"人"); 
			post_introduction.setText(job.getString("requirement")+""); 
			company_introduction.setText(job.getString("company_intro")+""); 
			post_name.setText(job.getString("post_name")+""); 
			is_verify.setText(company.getString("is_verify")+""); 
			distance.setText(job.getString("distance")+""); 
			welfare.setText(job.getString("insurance")+""); 
		}
	}
	
	private Dialog mDialog;

	/**
	 * Created lazily on first use and then reused, so one loading dialog serves the whole
	 * activity.
	 */
	private Dialog getDialog(){
		if(mDialog == null){
			mDialog = AlertDialogUtil.loading(RecruitmentDetailActivity.this);
		}
		return mDialog;
	}
	public boolean filter() {
		return false;
	}
}
