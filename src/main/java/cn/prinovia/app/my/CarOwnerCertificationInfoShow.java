/*
 * Shows the signed-in user's vehicle certification details. onCreate inflates the layout, injects
 * the views and then calls initView. initView reads the certificate held on the shared User
 * singleton, fills the model, plate and phone text views, and loads the logo, driving permit and
 * vehicle photo through the shared ImageLoader. No request is sent, so the screen shows only what
 * User already holds when the activity is created.
 */
package cn.prinovia.app.my;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.CertificateModel;
import cn.prinovia.app.model.User;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CarOwnerCertificationInfoShow extends BaseActivity {
	
	@ViewInject(R.id.car_name)
	TextView car_name;
	
	@ViewInject(R.id.car_num)
	TextView car_num;
	
	@ViewInject(R.id.phone)
	TextView phone;
	
	@ViewInject(R.id.car_logo)
	ImageView car_logo;
	
	@ViewInject(R.id.car_photo_img)
	ImageView car_photo_img;
	
	@ViewInject(R.id.travel_card_img)
	ImageView travel_card_img;
	
	
	private String TAG = this.getClass().getSimpleName();
	
	/**
	 * Read once in initView, which only onCreate calls, so later changes to the certificate are
	 * not shown until the activity is recreated.
	 */
	private User mUser = User.getInstance();
	
	private Dialog mDialog;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Used for the permit and vehicle photos; the logo has its own option set, while this one
	 * listener serves all three loads.
	 */
	private DisplayImageOptions options = ImageDisplayOptionFactory
			.getInstance(9);
	
	private ImageLoadingListener listener = ImageAnimateDisplayFactory
			.getInstance(1);
	
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory
			.getInstance(14);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_owner_certification_info_show_layout);
		// Must run before initView, because the @ViewInject fields stay null until injection binds
		// them.
		ViewUtils.inject(this);
		initView();
	}
   
	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}
	
	@OnClick(R.id.travel_card_layout)
	public void travel_card_layout(View view) {

	}
	
	@OnClick(R.id.car_photo_layout)
	public void car_photo_layout(View view) {

	}
	
	@Override
	public void initView() {
		// When this is null, nothing is filled in and every view keeps its layout default.
		CertificateModel certificateModel = mUser.getSigned_info();
		if(certificateModel != null) {
			// The logo path goes on its own base URL, which differs from the base used for the two
			// photos below.
			imageLoader.displayImage(URLManager.URL_IMAGE_CAR_LOGO_BASE+certificateModel.getVehicle_logo(), car_logo,
					carLogoOptions, listener);
			car_name.setText(certificateModel.getVehicle_model());
			car_num.setText(certificateModel.getVehicle_code());
			phone.setText(certificateModel.getPhone());
			imageLoader.displayImage(URLManager.URL_IMAGE_BASE+certificateModel.getDriving_permit(), travel_card_img,
					options, listener);
			imageLoader.displayImage(URLManager.URL_IMAGE_BASE+certificateModel.getVehicle_photo(), car_photo_img,
					options, listener);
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

	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException {

	}

	@Override
	public boolean filter() {
		return false;
	}
	
	private Dialog getDialog(){
    	if(mDialog == null){
    		mDialog = AlertDialogUtil.loading(this);
    	}
    	return mDialog;
    }

}
