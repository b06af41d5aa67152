/*
 * Resets a forgotten password by phone. The user requests an SMS code, then submits the phone
 * number, code and new password. As in registration, each request carries a time stamp in seconds
 * and a SignatureAlgorithm signature and is sent through XutilsHttp: the code request as query
 * parameters, the reset as body fields. A TimeCount countdown created on the first code tap locks
 * the code button for 60 seconds. It is cancelled when the reset succeeds or the activity is
 * destroyed, and one lazily created dialog is closed in every callback.
 */
package cn.prinovia.app.my;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.StringUtil;
import cn.prinovia.app.utils.ToastUtil;
import cn.prinovia.app.utils.XutilsHttp;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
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
 * 重置密码
 */
public class ResetPassword extends BaseActivity  {
	/**
	 * Code button whose text, background and clickability TimeCount controls during the countdown.
	 */
	@ViewInject(R.id.get_ver_code)
	TextView get_ver_code;
	private String TAG = getClass().getSimpleName();
	@ViewInject(R.id.phone)
	EditText phone;
	@ViewInject(R.id.ver_code)
	EditText ver_code;
	@ViewInject(R.id.new_psd)
	EditText new_psd;
	private Dialog mDialog;
	@OnClick(R.id.back)
	public void back(View view){
		finish();
	}
	/**
	 * Submit button that runs dataRequest, which sends nothing unless filter passes.
	 */
	@OnClick(R.id.right)
	public void right(View view){
   		try {
			dataRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The timer is created once and reused; getVerCode starts it without a null check, so it must
	 * be built first.
	 */
	@OnClick(R.id.get_ver_code)
	public void get_ver_code(View view){
		if(timer == null){
			timer = new TimeCount(60000, 1000); 
		}
		try {
			getVerCode();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		
		   // Runs after setContentView so the annotated views and click handlers can bind.
		   ViewUtils.inject(ResetPassword.this); //注入view和事件
		   initView();
	}
	
	@Override
	public void initView() {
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
		if(filter()){
		    String resetUrl = URLManager.resetPasswordByVerifyCodeURL;//忘记密码
		    HashMap<String,String> resetMap = new HashMap<String, String>();
		    // Whole seconds since the epoch, e.g. 1700000000999 ms becomes "1700000000".
		    String time_stamp=String.valueOf(System.currentTimeMillis()/1000);
		    resetMap.put("time_stamp",time_stamp);
		    // The empty-string prefixes force String concatenation of each field's text.
		    resetMap.put("phone", "" + phone.getText().toString());
		    resetMap.put("password","" + new_psd.getText().toString());
		    resetMap.put("ver_code","" + ver_code.getText().toString());
            // Fields go in the body; the signature is computed over the map before "sign" is
            // added.
            RequestParams resetParams = SignatureAlgorithm.getBodyParams(resetMap);
            String signature = SignatureAlgorithm.getSignature(resetMap, "YOUR_SIGNATURE_KEY");
            resetParams.addBodyParameter("sign", signature);
            // The logged copy replaces the password with asterisks; the real value stays in the
            // request and signature.
            HashMap<String,String> resetLogMap = new HashMap<String, String>(resetMap);
            resetLogMap.put("password", "******");
            Log.getRequestUrlByParams(TAG, resetUrl, resetLogMap, signature);
			XutilsHttp.uploadFile(resetParams, resetUrl, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The dialog is closed only if it is showing, so repeated callbacks do no
					// harm.
					Log.i(TAG, responseInfo.result);
					if(getDialog().isShowing()){
						getDialog().dismiss();
					}
					// This unbraced if governs the whole try block, so a null body skips parsing
					// entirely.
					if(responseInfo.result !=null)
					try {
						JSONObject resultJson = new JSONObject(responseInfo.result);
						parseResponseInfo(resultJson);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Log.i(TAG, msg);
					if(getDialog().isShowing()){
						getDialog().dismiss();
					}
				}
			});
		}
		
	}
	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException {
		//服务器返回状态码
        int return_status = info.getInt("return_status");
            // A return_status of 1 is success; any other value passes error_code to
            // ErrorCodeUtils, which shows a tip.
            if(return_status != 1){
            	String error_code =info.getString("error_code");
            	ErrorCodeUtils.getErrorTipByCode(error_code, this);
            }else{
            	// Cancelling and nulling the timer makes the next code tap build a fresh
            	// countdown.
            	if(timer!=null){
            		timer.cancel();
            		timer = null;
            	}
	    		String infoText = info.getString("info");
	    		// Info must equal "ok" exactly; only then does the toast show and the screen
	    		// close.
	    		if(infoText.equals("ok")){
	    			ToastUtil.toastShort(ResetPassword.this, "密码已重置");
	    			finish();
	    		}
            }
		
	}
	/**
	 * The phone number is validated before anything is sent; an empty or malformed number only
	 * shows a toast.
	 */
	private void getVerCode() throws IOException {
		if(TextUtils.isEmpty(phone.getText().toString())){
			ToastUtil.toastShort(this, "请输入手机号");
		}else if(!StringUtil.isMobile(phone.getText().toString())){
			ToastUtil.toastShort(this, "请输入正确的手机号");
		}else{
			// The countdown starts before the request goes out, so the button locks for 60 seconds
			// whatever the reply.
			timer.start();
			// Closes any loading dialog still open from an earlier request.
			if(getDialog().isShowing()){
				getDialog().dismiss();
			}
			String getVerCodeUrl =URLManager.getVerCodeURL;//忘记密码获取验证码
			HashMap<String,String> getVerCodeMap = new HashMap<String,String>();
			String time_stamp=String.valueOf(System.currentTimeMillis()/1000);
			getVerCodeMap.put("time_stamp",time_stamp);
			getVerCodeMap.put("phone", "" + phone.getText().toString());
			getVerCodeMap.put("reset_method", "phone");
			// Query parameters carry time_stamp, phone and reset_method, and the signature
			// covering them is added last as "sign".
			RequestParams verCodeParams = SignatureAlgorithm.getRequestParams(getVerCodeMap);
			String signature = SignatureAlgorithm.getSignature(getVerCodeMap, "YOUR_SIGNATURE_KEY");
			verCodeParams.addQueryStringParameter("sign", signature);
			Log.getRequestUrlByParams(TAG, getVerCodeUrl, getVerCodeMap, signature);
			XutilsHttp.get(verCodeParams, getVerCodeUrl, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i(TAG, responseInfo.result);
					if(getDialog().isShowing()){
						getDialog().dismiss();
					}
					if(responseInfo.result!=null){
						try {
							JSONObject resultJson = new JSONObject(responseInfo.result);
							handleVerCodeRes(resultJson);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					Log.i(TAG, msg);
					if(getDialog().isShowing()){
						getDialog().dismiss();
					}
				}
			});	
		}
	    
	}
	/**
	 * Handles the code reply. Non-1 statuses show an error tip; a missing key throws
	 * JSONException, which the callback catches.
	 */
	private void handleVerCodeRes(JSONObject resultJson) throws JSONException {
		//服务器返回状态码
        int return_status = resultJson.getInt("return_status");
            if(return_status != 1){
            	String error_code = resultJson.getString("error_code");
            	ErrorCodeUtils.getErrorTipByCode(error_code, this);
            }else{
            	String infoText = resultJson.getString("info");
            	// Only info exactly equal to "success" shows the sent toast; any other value stays
            	// silent.
            	if(infoText.equals("success")){
            		ToastUtil.toastShort(this, "验证码已发送，请注意查收短信");
            	}
            }
	}

	@Override
	public boolean filter() {
		if(TextUtils.isEmpty(phone.getText().toString())){
   		 ToastUtil.toastShort(this,"请输入手机号");
			return false;
		}else if(!StringUtil.isMobile(phone.getText().toString())){
			ToastUtil.toastShort(this, "请输入正确的手机号");
			return false;
		}else
		if(TextUtils.isEmpty(ver_code.getText().toString())){
			ToastUtil.toastShort(this, "请输入验证码");
			return false;
		}
		else if(TextUtils.isEmpty(new_psd.getText().toString())){
			ToastUtil.toastShort(this, "请设置密码");
			return false;
		}
		else{
			if(new_psd.getText().toString().length()<6||new_psd.getText().toString().length()>18){
				ToastUtil.toastShort(this, "请设置6-18位的密码");
				return false;
			}else{
				return true;
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its callbacks do not update views after destruction.
		if(timer !=null){
			timer.cancel();
			timer = null;
		}
	}
	/**
	 * Null until the first code tap and reset to null whenever it is cancelled.
	 */
	private TimeCount timer;
	 /**
	  * With 60000 ms total and 1000 ms steps, each tick shows whole seconds left and keeps the
	  * button unclickable. onFinish restores the retry text, background and click.
	  */
	 class TimeCount extends CountDownTimer {        
	     public TimeCount(long millisInFuture, long countDownInterval) {            
	     super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔        
		}        
	     @Override        
	     public void onFinish() {//计时完毕时触发            
	     get_ver_code.setText("重新验证");
	     get_ver_code.setClickable(true);//重新获得点击            
	    	 get_ver_code.setBackgroundResource(R.drawable.yanzhengma);
	    	 }        
	     @Override        
	     public void onTick(long millisUntilFinished){//计时过程显示            
	    	 // Integer division drops the fraction, e.g. 1500 ms shows "1秒".
	    	 get_ver_code.setText(millisUntilFinished /1000+"秒");            
	    	 get_ver_code.setBackgroundResource(R.drawable.get_prize_unenable_btn);            
	    	 get_ver_code.setClickable(false);        
	    	 }
	    }
	 /**
	  * Returns the single loading dialog, creating it on first use.
	  */
	 private Dialog getDialog(){
			if(mDialog == null){
				mDialog = AlertDialogUtil.loading(this);
			}
			return mDialog;
	 }



}
