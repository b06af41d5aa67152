/*
 * Registers a new account by phone in two steps: the user asks for an SMS verification code, then
 * submits the phone number, code and password. Each request builds a parameter map with a time
 * stamp in Unix seconds, signs it with SignatureAlgorithm and sends it through XutilsHttp. The
 * code request sends its fields as a query string and the registration sends them as a form body.
 * A loading dialog, created once by getDialog, is dismissed in each callback. A TimeCount
 * countdown locks the code button for 60 seconds; it is created on the first code tap and
 * cancelled after a successful registration or when the activity is destroyed.
 */
package cn.prinovia.app.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.BaseApp;
import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.User;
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
 * 注册
 *
 */
public class RegisterActivity extends BaseActivity {
	/**
	 * Button for requesting a code; TimeCount rewrites its text, background and clickability while
	 * the countdown runs.
	 */
	@ViewInject(R.id.get_ver_code)
	TextView get_ver_code;
	private User user = User.getInstance();
	/**
	 * Labels for the single-choice identity dialog; identityIndex holds the selected position and
	 * starts on the first entry.
	 */
	private CharSequence[] identityArray = { "车主", "技师" };
	private int identityIndex = 0;
	@OnClick(R.id.identity_layout)
	public void identity_layout(View view) {
	}
	@ViewInject(R.id.phone)
	EditText phone;
	@ViewInject(R.id.ver_code)
	EditText ver_code;
	@ViewInject(R.id.passoword)
	EditText passoword;
	@ViewInject(R.id.confirm_psd)
	EditText confirm_psd;

	/**
	 * The timer is built only once, and getVerCodeRequest calls timer.start() without a null
	 * check, so it must exist before that call.
	 */
	@OnClick(R.id.get_ver_code)
	public void get_ver_code(View view) {
		if(timer == null){
			timer = new TimeCount(60000, 1000); 
		}
		try {
			getVerCodeRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Log tag taken from the runtime class name.
	 */
	private String TAG = getClass().getSimpleName();
	private Dialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// Must run after setContentView so the annotated fields and click handlers can bind to the
		// inflated views.
		ViewUtils.inject(RegisterActivity.this); // 注入view和事件
		initView();
	}
	
	@Override
	public void initView() {
		
	}
	
	/** 选择身份对话框 */
	private void identitySelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(identityArray, identityIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Storing the chosen position makes a reopened dialog preselect the
						// previous choice.
						identityIndex = which;
						dialog.dismiss();
					}
				});
		builder.setTitle("选择身份");
		builder.create().show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Opens the analytics session for this screen; onPause closes it.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Null until the first code tap; it is set back to null after each cancel, so the next tap
	 * builds a fresh countdown.
	 */
	private TimeCount timer;
	private void getVerCodeRequest() throws IOException{
  		String verCodeUrl = URLManager.getVerCodeURL;//注册获取验证码
		if(TextUtils.isEmpty(phone.getText().toString())){
	   		 ToastUtil.toastShort(this,"请输入手机号");
		}else if(!StringUtil.isMobile(phone.getText().toString())){
			ToastUtil.toastShort(this, "请输入正确的手机号");
		}else{
  			// The countdown starts before the request is sent, so the button stays locked for 60
  			// seconds even if the request then fails.
  			timer.start();
			  getDialog().show();
	        	HashMap<String,String> paraMap = new HashMap<String, String>();
	        	paraMap.put("reset_method", "phone");
	        	paraMap.put("phone", phone.getText().toString());
	        	// Milliseconds are divided down to whole seconds, e.g. 1700000000123 becomes
	        	// "1700000000".
	        	String time_stamp=String.valueOf(System.currentTimeMillis()/1000);
	        	paraMap.put("time_stamp", time_stamp);
	        	// The signature is computed over the map without "sign", then appended as an extra
	        	// query field, so it covers reset_method, phone and time_stamp.
	        	RequestParams verCodeParams = SignatureAlgorithm.getRequestParams(paraMap);
	        	String signature = SignatureAlgorithm.getSignature(paraMap, "YOUR_SIGNATURE_KEY");
	        	verCodeParams.addQueryStringParameter("sign", signature);
	        	Log.getRequestUrlByParams(TAG, verCodeUrl, paraMap, signature);
				XutilsHttp.get(verCodeParams, verCodeUrl, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A null body is ignored, and malformed JSON is only printed, so the user
						// sees no message in either case.
						getDialog().dismiss();
						Log.i(TAG, responseInfo.result);
						if(responseInfo.result !=null){
							try {
								JSONObject resultJson = new JSONObject(responseInfo.result);
								handleVerCodeResult(resultJson);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Guarded because the dialog may already be closed.
						if(getDialog().isShowing()){
							getDialog().dismiss();
						}
						Log.i(TAG, msg);
					}
				});
		}
       
    }
	/**
	 * 处理验证码返回数据
	 * @param resultJson
	 * @throws JSONException
	 */
	private void handleVerCodeResult(JSONObject resultJson) throws JSONException {
		//服务器返回状态码
        int return_status = resultJson.getInt("return_status");
            // A return_status of 1 means success; any other value hands error_code to
            // ErrorCodeUtils to show a tip. A missing key throws JSONException, which the caller
            // catches.
            if(return_status != 1){
            	String error_code = resultJson.getString("error_code");
            	ErrorCodeUtils.getErrorTipByCode(error_code, this);
            }else{
            	String infoText = resultJson.getString("info");
            	// Any info ending in "success" counts; other info values show nothing.
            	if(infoText.endsWith("success")){
            		ToastUtil.toastShort(this, "发送成功，请注意查收！");
            	}
            }
            
	}

	@OnClick(R.id.back)
	public void back(View view){
		finish();
	}
	
	@OnClick(R.id.register_submit)
	public void registerSubmit(View view) {
   		try {
			dataRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void dataRequest() throws IOException { 
		// filter shows its own toast on invalid input, so a false result sends no request.
		if(filter()){
			getDialog().show();
			String registerUrl = URLManager.userRegister;// 注册
			HashMap<String, String> registerMap = new HashMap<String, String>();
	            registerMap.put("phone", phone.getText().toString());
	            registerMap.put("password", passoword.getText().toString());
	            // user_type is always sent as "1".
	            registerMap.put("user_type","1");
	            // The empty-string prefix forces String concatenation of the code text.
	            registerMap.put("ver_code", "" + ver_code.getText().toString());
	            // City comes from the app-wide "city_code" setting and falls back to an empty
	            // string.
	            registerMap.put("city_id", BaseApp.get("city_code", ""));
	            String time_stamp=String.valueOf(System.currentTimeMillis()/1000);
	            registerMap.put("time_stamp", time_stamp);
	            // Unlike the code request, these fields go in the request body, and the sign is
	            // added as a body field.
	            RequestParams registerParams = SignatureAlgorithm.getBodyParams(registerMap);
	            String signature = SignatureAlgorithm.getSignature(registerMap, "YOUR_SIGNATURE_KEY");
	            registerParams.addBodyParameter("sign", signature);
	            // The log copy masks the password, while the signature above was computed over the
	            // real password.
	            HashMap<String, String> registerLogMap = new HashMap<String, String>(registerMap);
	            registerLogMap.put("password", "******");
	            Log.getRequestUrlByParams(TAG, registerUrl, registerLogMap, signature);
				XutilsHttp.uploadFile(registerParams, registerUrl, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						getDialog().dismiss();
						Log.i(TAG, responseInfo.result);
						if(responseInfo.result !=null){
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
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if(getDialog().isShowing()){
							getDialog().dismiss();
						}
						Log.i(TAG, msg);
					}
				});
			}
	}
	@Override
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
	//服务器返回状态码
        int return_status = info.getInt("return_status");
            // On success the countdown is cancelled so the code button is no longer driven by it.
            // Only info ending in "ok" shows the toast and closes the screen; any other info
            // leaves the form open.
            if(return_status != 1){
            	String error_code =info.getString("error_code");
            	ErrorCodeUtils.getErrorTipByCode(error_code, this);
            }else{
            	if(timer!=null){
            		timer.cancel();
            		timer = null;
            	}
            	String infoText = info.getString("info");
            	if(infoText.endsWith("ok")){
            		ToastUtil.toastShort(this, "注册成功，请登录");
            		finish();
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
		}else if(TextUtils.isEmpty(ver_code.getText().toString())){
			ToastUtil.toastShort(this, "请输入验证码");
			return false;
		}	
		else if(TextUtils.isEmpty(passoword.getText().toString())){
			ToastUtil.toastShort(this, "请输入密码");
			return false;
		}
		else if(TextUtils.isEmpty(confirm_psd.getText().toString())){
			ToastUtil.toastShort(this, "请确认密码");
			return false;
		}else if(passoword.getText().toString().length()<6||passoword.getText().toString().length()>18){
			ToastUtil.toastShort(this, "请输入6-18位的密码");
			return false;
		}
		else{
			if(passoword.getText().toString().equals(confirm_psd.getText().toString())){
				 return true;
			}else{
				ToastUtil.toastShort(this,"密码确认不一致");
				return false;
			}
			}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching views after the activity is gone.
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
	}
	/* 定义一个倒计时的内部类 */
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
	    	 get_ver_code.setText(millisUntilFinished /1000+"秒");            
	    	 get_ver_code.setBackgroundResource(R.drawable.get_prize_unenable_btn);            
	    	 get_ver_code.setClickable(false);        
	    	 }
	    }
	 /**
	  * Lazily creates one loading dialog and reuses it, so show and dismiss always act on the same
	  * instance.
	  */
	 private Dialog getDialog(){
			if(mDialog == null){
				mDialog = AlertDialogUtil.loading(this);
			}
			return mDialog;
	 }
	 
	 

}
