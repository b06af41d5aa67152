/*
 * Shows and edits a technician's profile held in the shared User instance: avatar, nickname,
 * gender, certification status, position, start date and skills. initView fills the views once
 * after injection and gives the certification row a click action chosen by the audit status.
 * Gender and start date are edited in place through dialogs, and each edit sends a signed GET
 * request. Nickname and skills are edited in other screens started for a result. Both requests
 * share one lazily created loading dialog, which their callbacks dismiss, and a reply counts as
 * success only when return_status is 1.
 */
package cn.prinovia.app.my;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.BaseApp;
import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.CertificateModel;
import cn.prinovia.app.model.User;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.DateTimeFormatUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.ToastUtil;
import cn.prinovia.app.utils.XutilsHttp;
import cn.prinovia.app.view.CircleImageView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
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
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TechProfileActivity extends BaseActivity {
    private String TAG = getClass().getSimpleName();
    
    private User user = User.getInstance();
    @ViewInject(R.id.avatar)
    CircleImageView avatar;
    @ViewInject(R.id.nickname)
    TextView nickname;
    @ViewInject(R.id.certificate)
    TextView certificate;
    @ViewInject(R.id.certificate_layout)
    RelativeLayout certificate_layout;
    @ViewInject(R.id.certificate_icon)
    ImageView certificate_icon;
    @ViewInject(R.id.gender)
    TextView gender;
    
    @ViewInject(R.id.tech)
    TextView tech;
  
    @ViewInject(R.id.post)
    TextView post;
    @ViewInject(R.id.time)
    TextView time;
    
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Display presets are picked by number from the factory; carLogoOptions is not read in this
     * class.
     */
    private DisplayImageOptions avatarOptions = ImageDisplayOptionFactory.getInstance(10); 
    private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(14); 
    private ImageLoadingListener listener = ImageAnimateDisplayFactory.getInstance(1);
    
    private CharSequence[] genderArray = { "男", "女" };
    /**
     * Zero-based index into genderArray; the server and User use the one-based codes "1" and "2",
     * so this value is always converted with plus or minus one.
     */
    private int genderSelectedIndex = 0;
    
    private Dialog mDialog;
    /**
     * Holds the last date picked in the dialog, as yyyy-MM-dd.
     */
    private StringBuilder sb;
   
    
    @OnClick(R.id.back)
    public void back(View v) {
        this.finish();
    }
    
    @OnClick(R.id.nickname_layout)
    public void nickname_layout(View v) {
       Intent nit = new Intent(this,ModifyNickname.class);
       // Request code 275 is checked in onActivityResult to restore the nickname text.
       startActivityForResult(nit, 275);
    }
    @OnClick(R.id.gender_layout)
    public void gender_layout(View v) {
        genderSelectDialog();
    }
    @OnClick(R.id.time_layout)
    public void time_layout(View v) {
        dateSettingDialog();
    }
    
    @OnClick(R.id.tech_layout)
    public void tech_layout(View v) {
        Intent it = new Intent(this,ModifyTechManSkills.class);
        // The current skills text is passed along so that the editing screen can start from it.
        it.putExtra("skills", tech.getText().toString());
        // Request code 279 is checked in onActivityResult to restore the skills text.
        startActivityForResult(it,279);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tech_profile_layout);
        ViewUtils.inject(this);
        initView();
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
        if (user != null) {
            if(user.getSigned_info()!=null&&user.getSigned_info().getPersonal_photo()!=null){
                imageLoader.displayImage((URLManager.URL_IMAGE_BASE + user.getSigned_info().getPersonal_photo()), avatar,avatarOptions, listener);
            }else{
                // With no photo path, an empty URI is passed so that the avatar options decide
                // what is shown.
                imageLoader.displayImage("", avatar,avatarOptions, listener);
            }
            if (user.getGender().equals("1")) {
                gender.setText("男");
            } else {
                gender.setText("女");
            }
            // Converts the one-based gender code to the dialog index; for example, gender "2"
            // gives index 1, which preselects "女".
            genderSelectedIndex = Integer.valueOf(user.getGender())-1;
            nickname.setText(user.getUser_name());
            // Audit codes: "0" and "-2" both show the under-review text with a toast, "1" opens
            // the certificate details, and "2" and "-1" open the certification form for result
            // 272; any other code leaves the row without a click action.
            String authStr = user.getAudit_status();
            if (authStr.equals("0")) {
                certificate_icon.setVisibility(View.GONE);
                certificate.setText("认证信息审核中");
                certificate_layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ToastUtil.toastShort(TechProfileActivity.this, "审核中，请耐心等待");
                    }
                });
            } else if (authStr.equals("1")) {
                certificate.setText("已认证");
                certificate_icon.setVisibility(View.VISIBLE);
                certificate_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent cit = new Intent(TechProfileActivity.this,TechManCertificationInfoShow.class);
                        startActivity(cit);
                    }
                });
            } else if (authStr.equals("2")) {
                certificate_icon.setVisibility(View.GONE);
                certificate.setText("认证失败，请重新认证");
                certificate_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent cit = new Intent(TechProfileActivity.this,TechManCertification.class);
                        startActivityForResult(cit, 272);
                    }
                });
            } else if (authStr.equals("-1")) {
                certificate_icon.setVisibility(View.GONE);
                certificate.setText("未认证");
                certificate_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent cit = new Intent(TechProfileActivity.this,TechManCertification.class);
                        startActivityForResult(cit, 272);
                    }
                });
            } else if (authStr.equals("-2")) {
                certificate_icon.setVisibility(View.GONE);
                certificate.setText("认证信息审核中");
                certificate_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.toastShort(TechProfileActivity.this, "审核中，请耐心等待");
                    }
                });
            }
            CertificateModel signed_info = user.getSigned_info();
            if (signed_info != null){
            	// Concatenating with an empty string turns a null position into the text "null"
            	// instead of throwing.
            	post.setText(""+signed_info.getPosition());
            	String timeStr = signed_info.getStart_time();
            	// Empty and "0" both mean no start time; otherwise the value is parsed as a long
            	// timestamp and formatted for display.
            	if(timeStr != null&&!timeStr.equals("")&&!timeStr.equals("0")){
            		String formatTime = DateTimeFormatUtil.startTimeShow(Long.valueOf(timeStr));
                	time.setText(formatTime);
            	}else{
            		time.setText("");
            	}
            	String prof = signed_info.getAbout();
            	if(prof != null&&!prof.equals("")){
            	    tech.setText(prof);
            	}else{
            	    tech.setText("");
            	}
            }
        }
    }
    
    
    private void genderSelectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(genderArray, genderSelectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index is stored before dataRequest runs, because the request sends
                // genderSelectedIndex+1 as the new gender code.
                genderSelectedIndex = which;
                if (which == 0) {
                    gender.setText("男");
                } else {
                    gender.setText("女");
                }
                try {
                    dataRequest();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
            
        });
        builder.setTitle("选择性别");
        builder.create().show();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the child screen returns without RESULT_OK, the views are reloaded from the values
        // kept in BaseApp, so the shown text matches the stored nickname or skills.
        if (resultCode != RESULT_OK) {
            if(requestCode == 275){//修改昵称
                nickname.setText(BaseApp.get("user_name", ""));
            }else if(requestCode == 279){
                tech.setText(BaseApp.get("user_skills", ""));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    //设置入职时间  
    public void dateSettingDialog(){
        Calendar calendar=Calendar.getInstance();
        DatePickerDialog dialog=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month,
                    int day) {
                sb = new StringBuilder(String.valueOf(year));
                sb.append("-");
                // DatePicker months are zero-based, so one is added, and month and day are
                // zero-padded to two digits; for example, month 2 and day 5 become "03" and "05".
                if((month+1)<10){
                    sb.append("0");
                    sb.append(String.valueOf(month+1));
                }else{
                    sb.append(String.valueOf(month+1)); 
                }
                sb.append("-");
                if(day<10){
                    sb.append("0");  
                    sb.append(String.valueOf(day));
                }else{
                    sb.append(String.valueOf(day));  
                }
                // setStartTime reads the date back from this view, so the text must be set before
                // that call.
                time.setText(sb.toString());
                
                try {
                    setStartTime();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle("设置日期");
        dialog.show();
    }
    
    /**
     * Sends the chosen start date, converted from the time view's yyyy-MM-dd text to seconds,
     * together with a timestamp in seconds and the user id. The parameters are signed, and the
     * sign is added as an extra query parameter.
     */
    public void setStartTime() throws IOException{
        getDialog().show();
        String url = URLManager.startTimeURL;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // Whole seconds; for example, 1500000000123 ms becomes 1500000000.
        String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
        paramsMap.put("time_stamp", time_stamp);
        paramsMap.put("user_id", "" + user.getId());
        String dateStr = time.getText().toString();
        long start_time = DateTimeFormatUtil.dateStringToStampSecondDate(dateStr);
        paramsMap.put("start_time", ""+String.valueOf(start_time));
        RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
        String sign = SignatureAlgorithm.getSignature(paramsMap, "YOUR_API_SECRET");
        params.addQueryStringParameter("sign", sign);
        Log.getRequestUrlByParams(TAG, url, paramsMap, sign);
        XutilsHttp.get(params, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, responseInfo.result);
                // The loading dialog is dismissed in both callbacks so that it cannot stay on
                // screen after the request ends.
                if (getDialog().isShowing())getDialog().dismiss();
                if(null!=responseInfo.result){
                    try {
                        JSONObject info= new JSONObject(responseInfo.result);
                        handleStartTime(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(HttpException e, String msg) {
                Log.i(TAG, msg);
                if (getDialog().isShowing())getDialog().dismiss();
            }
        });
    }
    

    /**
     * A return_status other than 1 is turned into an error tip from error_code. On status 1, the
     * success toast shows only when info is "success".
     */
    public void handleStartTime(JSONObject info) throws JSONException {
        if (info.getInt("return_status") != 1) {
            String error_code = info.getString("error_code");
            ErrorCodeUtils.getErrorTipByCode(error_code, TechProfileActivity.this);
        } else {
            if (info.getString("info").equals("success")) {
                ToastUtil.toastShort(TechProfileActivity.this, "设置成功");
            }
        }
    }
    @Override
    public void dataRequest() throws IOException {
     // 调接口修改
        getDialog().show();
        String url = URLManager.modifyUserInfoURL;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
        paramsMap.put("time_stamp", time_stamp);
        paramsMap.put("user_id", "" + user.getId());
        paramsMap.put("user_name", "" + nickname.getText());
        paramsMap.put("email", "");
        // Index 0 is sent as "1" and index 1 as "2".
        paramsMap.put("gender", ""+(genderSelectedIndex+1));
        RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
        String sign = SignatureAlgorithm.getSignature(paramsMap, "YOUR_API_SECRET");
        params.addQueryStringParameter("sign", sign);
        Log.getRequestUrlByParams(TAG, url, paramsMap, sign);
        XutilsHttp.get(params, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, responseInfo.result);
                if (getDialog().isShowing())getDialog().dismiss();
                if(null!=responseInfo.result){
                    try {
                        JSONObject info= new JSONObject(responseInfo.result);
                        parseResponseInfo(info);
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
            public void onFailure(HttpException e, String msg) {
                Log.i(TAG, msg);
                if (getDialog().isShowing())getDialog().dismiss();
            }
        });
    }

    @Override
    public void parseResponseInfo(JSONObject info) throws IOException,
            JSONException {
        if (info.getInt("return_status") != 1) {
            String error_code = info.getString("error_code");
            ErrorCodeUtils.getErrorTipByCode(error_code, TechProfileActivity.this);
        } else {
            // This endpoint reports success as "ok", unlike the start-time endpoint. The shared
            // User gender is updated only then, so a failed request leaves the stored value
            // unchanged even though the gender view already shows the new choice.
            if (info.getString("info").equals("ok")) {
                user.setGender("" + (genderSelectedIndex + 1));
                ToastUtil.toastShort(TechProfileActivity.this, "修改成功");
            }
        }
    }

    @Override
    public boolean filter() {
        return false;
    }

    /**
     * Creates the loading dialog on first use and reuses it, so both requests show and dismiss the
     * same instance.
     */
    public Dialog getDialog() {
        if (mDialog == null) {
            mDialog = AlertDialogUtil.loading(this);
        }
        return mDialog;
    }
}
