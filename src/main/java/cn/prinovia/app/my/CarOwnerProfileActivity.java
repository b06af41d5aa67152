/*
 * Shows and edits a car owner's profile: avatar, nickname, gender, signature, region and
 * certification state, filled from the shared User object in initView after the injected views are
 * bound. Each edit opens either another activity for a result or a dialog, and onActivityResult
 * routes the answers by request code. Gender, signature and region changes end in dataRequest,
 * which sends a signed GET of the editable profile fields. Avatar edits run a chain: camera or
 * gallery, the system crop activity, local compression, a multipart upload, then a second signed
 * request that stores the uploaded path. All requests share one lazily built loading dialog from
 * getDialog, and the crop and camera path fields carry state between the steps of the avatar
 * chain.
 */
package cn.prinovia.app.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.BaseApp;
import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.AreaModel;
import cn.prinovia.app.model.CarModel;
import cn.prinovia.app.model.CertificateModel;
import cn.prinovia.app.model.User;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;
import cn.prinovia.app.utils.ImageUtils;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.MyTime;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.StringUtil;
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

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request codes used with startActivityForResult are 1 for camera capture, 2 for gallery pick, 0
 * for crop, 262 for car choice, 263 for region, 264 for signature, 272 for certification and 275
 * for nickname; onActivityResult matches on these values, so a new screen needs a code not already
 * in this list.
 */
public class CarOwnerProfileActivity extends BaseActivity {
	public static final int REQUEST_CODE_LOCAL = 19;
	private String TAG = this.getClass().getSimpleName();
	/**
	 * Read once at construction; initView and the request builders read from this object, and the
	 * response handlers write gender and avatar back into it.
	 */
	private User user = User.getInstance();

	@ViewInject(R.id.avatar)
	CircleImageView avatar;
	@ViewInject(R.id.nickname)
	TextView nickname;
	@ViewInject(R.id.gender)
	TextView gender;
	@ViewInject(R.id.signature)
	TextView signature;
	@ViewInject(R.id.address)
	TextView address;
	// the region picked last, sent with every profile change
	AreaModel area;
	@ViewInject(R.id.gender_img)
	ImageView gender_img;
	@ViewInject(R.id.certificate)
	TextView certificate;
	@ViewInject(R.id.certificate_icon)
	ImageView certificate_icon;
	@ViewInject(R.id.car_logo)
	ImageView car_logo;
	@ViewInject(R.id.car_type)
	TextView car_type;
	@ViewInject(R.id.certificate_layout)
	RelativeLayout certificate_layout;
	@ViewInject(R.id.car_layout)
	RelativeLayout car_layout;
	@ViewInject(R.id.photo_0)
	ImageView photo_0;
	@ViewInject(R.id.photo_1)
	ImageView photo_1;
	@ViewInject(R.id.photo_2)
	ImageView photo_2;
	@ViewInject(R.id.photo_3)
	ImageView photo_3;
	@ViewInject(R.id.photo_4)
	ImageView photo_4;
	@ViewInject(R.id.photo_5)
	ImageView photo_5;
	@ViewInject(R.id.photo_6)
	ImageView photo_6;
	@ViewInject(R.id.photo_7)
	ImageView photo_7;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions avatarOptions = ImageDisplayOptionFactory
			.getInstance(10);
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory
			.getInstance(14);
	private ImageLoadingListener listener = ImageAnimateDisplayFactory
			.getInstance(1);
	/**
	 * Index 0 maps to gender code 1 and index 1 to code 2, because dataRequest sends
	 * genderSelectedIndex + 1 and initView sets the index from the stored code minus 1, so the
	 * array order must match the server codes.
	 */
	private CharSequence[] genderArray = { "男", "女" };
	private int genderSelectedIndex = 0;

	private boolean isEditAvatar = false;
	@OnClick(R.id.avatar)
	public void avatar(View v) {
		selectPicDilog();
	}
	@OnClick(R.id.signture_layout)
	public void signture_layout(View v) {
		Intent it = new Intent(CarOwnerProfileActivity.this,
				ModifySignatureActivity.class);
		if(user != null){
			it.putExtra("signature", user.getSlogan()+"");
		}
		// The edited text comes back under 264; onActivityResult shows it on the label and then
		// calls dataRequest.
		startActivityForResult(it, 264);
	}
	
	@OnClick(R.id.addr_layout)
	public void addr_layout(View v) {
		Intent it = new Intent(CarOwnerProfileActivity.this,
				ProvinceActivity.class);
		// The chosen AreaModel comes back as the serializable extra "area" under 263.
		startActivityForResult(it, 263);
	}
	@OnClick(R.id.nickname_layout)
	public void nickname_layout(View v) {
		
		Intent nit = new Intent(this, ModifyNickname.class);
		 // No extras are passed; on return the label is filled from the app's stored user_name
		 // value, not from the result Intent.
		 startActivityForResult(nit, 275);
	}
	@OnClick(R.id.gender_layout)
	public void gender_layout(View v) {
		genderSelectDialog();
	}
	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_owner_profile_layout);
		// Injection must run after setContentView so the @ViewInject fields and @OnClick handlers
		// bind to the inflated layout, and before initView, which writes into those fields.
		ViewUtils.inject(this);
		initView();
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(CarOwnerProfileActivity.this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(CarOwnerProfileActivity.this);
	}
	
	/**
	 * Non-cancelable prompt shown when the car row is tapped before certification; the positive
	 * button starts the certification screen without asking for a result, so nothing on this
	 * screen refreshes when that screen closes.
	 */
	private void goCertificationDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您还没有认证，是否去认证？").setCancelable(
				false);
		builder.setPositiveButton("认证",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						Intent it = new Intent();
						it.setClass(CarOwnerProfileActivity.this,
								CarOwnerCertification.class);
						startActivity(it);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}
	@Override
	public void initView() {
		if (user != null) {
			// The avatar is loaded only when the stored value is non-null; it is a path relative
			// to URL_IMAGE_BASE, the same form that handleAvatarRes writes back.
			if (user.getAvatar() != null) {
				imageLoader.displayImage(URLManager.URL_IMAGE_BASE + user.getAvatar(), avatar,
						avatarOptions, listener);	
			}
			nickname.setText(user.getUser_name());
			if (user.getGender().equals("1")) {
				gender.setText("男");
			} else if (user.getGender().equals("2")) {
				gender.setText("女");
			}
			// Example: a stored gender of "2" gives index 1, so the gender dialog opens with its
			// second entry checked.
			genderSelectedIndex = Integer.valueOf(user.getGender()) - 1;
			signature.setText(user.getSlogan());
			// The region is shown only when a province name exists; trim drops the trailing space
			// when the city part is empty.
			if (user.getProvince_name() != null && user.getProvince_name().length() > 0) {
				address.setText((user.getProvince_name() + " " + user.getCity_name()).trim());
			}
			String authStr = user.getAudit_status();
			/**
			 *审核状态，0未审/待审核，1已审核，2认证未通过，-1:用户未提交认证， -2：用户申诉提交，待结果
			 */
			if(authStr.equals("0")){//0未审/待审核
				certificate.setText("认证信息审核中");
				car_type.setText("审核中");
				certificate_layout.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						ToastUtil.toastShort(CarOwnerProfileActivity.this, "审核中，请耐心等待");
					}
					
				});
				car_layout.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						ToastUtil.toastShort(CarOwnerProfileActivity.this, "审核中，请耐心等待");
					}
					
				});
			}else if(authStr.equals("1")){//1已审核
				certificate.setText("已认证");
				certificate_layout.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						Intent cit = new Intent(CarOwnerProfileActivity.this, CarOwnerCertificationInfoShow.class);
						startActivity(cit);
					}
					
				});
				// With a null listener the car row does nothing once the owner is certified.
				car_layout.setOnClickListener(null);
				
				CertificateModel cModel = user.getSigned_info();
				// The car type and logo are filled only when the signed info carries a vehicle
				// model; the logo path is appended to the car-logo base URL.
				if(cModel != null){
					if(cModel.getVehicle_model() != null){
						car_type.setText(cModel.getVehicle_model());
						imageLoader.displayImage(URLManager.URL_IMAGE_CAR_LOGO_BASE + cModel.getVehicle_logo(),
								car_logo, carLogoOptions, listener);
					}
				}
			}else if(authStr.equals("2") || authStr.equals("-1")){
				//2认证未通过,-1:用户未提交认证
				certificate.setText("未认证");
				certificate_layout.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						Intent cit = new Intent(CarOwnerProfileActivity.this, CarOwnerCertification.class);
						// Opened for a result under 272.
						startActivityForResult(cit, 272);
					}
					
				});
				car_layout.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						goCertificationDialog();
					}
					
				});
			}else if(authStr.equals("-2")){
				// Status -2 shows the same waiting text and toasts as status 0, but it leaves
				// car_type unchanged.
				certificate.setText("认证信息审核中");
				certificate_layout.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						ToastUtil.toastShort(CarOwnerProfileActivity.this, "审核中，请耐心等待");
					}
					
				});
				car_layout.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						ToastUtil.toastShort(CarOwnerProfileActivity.this, "审核中，请耐心等待");
					}
					
				});
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera, crop and gallery branches run only with RESULT_OK; the 263, 264, 262 and 275
		// branches sit in the else chain, so they are reached only when the result code is not
		// RESULT_OK.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				try {
					// The camera wrote its picture to orignUri, which getCameraTempFile set before
					// the capture started, so the crop starts from that field and not from the
					// result Intent.
					startActionCrop(orignUri);
				} catch (Exception e) {
					e.printStackTrace();
					
				}

			} else if (requestCode == 0) {
				// Crop result: the cropped file at cropPath is recompressed into a new timestamped
				// file under the temp image path, with 720 and 80 passed to createImageThumbnail;
				// this local compressName shadows the field of the same name.
				String compressName = "compress_"
						+ MyTime.getCurTime() + ".jpg";
				compressPath = ImageUtils.getTmpImgPath() + compressName;
				afterCropCompressFile_avatar = new File(compressPath);
				try {
					if(!StringUtil.empty(cropPath)){
						ImageUtils.createImageThumbnail(this, cropPath,
								compressPath, 720,
								80);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The new image is displayed and uploaded only if the compressed file was actually
				// written, so a skipped or failed compression leaves the old avatar and sends
				// nothing.
				if (afterCropCompressFile_avatar != null
						&& afterCropCompressFile_avatar.exists()) {
					String afterCropCompressPath = "file:///" + compressPath;
					imageLoader.displayImage(afterCropCompressPath, this.avatar,
							avatarOptions, listener);
					try {
						uploadImageRequestHeader();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} else if (requestCode == 2) {
				try {
					// Gallery result: the picked content Uri goes straight to the crop step.
					startActionCrop(data.getData());
				} catch (Exception e) {
					e.printStackTrace();
					
				}
			}

		}else if(requestCode == 263 && data != null){

			// Only a result with a province name updates the region; it is kept in area so that
			// this request and later dataRequest calls include it.
			AreaModel model = (AreaModel)data.getSerializableExtra("area");

			if(model != null && model.getProvince_name() != null){
				area = model;
				if(model.getCity_name() != null){
					// Example: province A with city B shows "A B", and a missing city shows the
					// province alone.
					address.setText(model.getProvince_name() + " " + model.getCity_name());
				}else{
					address.setText(model.getProvince_name());
				} 
				try {
					dataRequest();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else if(requestCode == 264 && data != null){

			if(data.getStringExtra("signature") != null){
				// Only the label changes here; dataRequest does not put the signature text into
				// its parameters.
				signature.setText(data.getStringExtra("signature"));
				try {
					dataRequest();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else if(requestCode == 262 && data != null){
			// A chosen car updates only the displayed type and logo; nothing is sent to the server
			// from this branch.
			CarModel model = (CarModel) data.getSerializableExtra("car");
			if(model != null){
				car_type.setText(model.getLevel0_title() + " " + model.getTitle());
				String url = model.getLogo();
				imageLoader
				.displayImage(URLManager.URL_IMAGE_CAR_LOGO_BASE + url, car_logo,
						carLogoOptions, listener);
			}
			
		}else if(requestCode == 275){
			nickname.setText(BaseApp.get("user_name", ""));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void dataRequest() throws IOException {
		// Shown before the request and dismissed in both callbacks if it is still showing.
		getDialog().show();
		String url = URLManager.modifyUserInfoURL;
		HashMap<String, String> paramsMap = new HashMap<String, String>();

		// Seconds since the epoch, truncated; for example 98765 ms gives "98". The same map feeds
		// both the query parameters and the signature, so every entry added below is covered by
		// sign.
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		paramsMap.put("time_stamp", time_stamp);
		paramsMap.put("user_id", "" + user.getId());
		// Nickname and gender are always taken from the current screen state, so a region change
		// also resends them; email always goes as an empty string.
		paramsMap.put("user_name", ""+nickname.getText());
		paramsMap.put("email", "");
		paramsMap.put("gender", "" + (genderSelectedIndex + 1));
		// Region keys are included only after a region has been picked in this activity; a missing
		// city goes as an empty string.
		if (area != null) {
			paramsMap.put("province_name", area.getProvince_name());
			paramsMap.put("city_name", area.getCity_name() == null ? "" : area.getCity_name());
		}
		RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
		String sign = SignatureAlgorithm.getSignature(paramsMap,
				"SIGN_KEY_PLACEHOLDER");
		// sign is added after getRequestParams has built params from the map, so it is not part of
		// its own input.
		params.addQueryStringParameter("sign", sign);

		Log.getRequestUrlByParams(TAG, url, paramsMap, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, responseInfo.result);

				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				if (responseInfo.result != null) {
					try {
						JSONObject info = new JSONObject(responseInfo.result);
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
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
			}
		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException {
		// A non-1 status is reported through ErrorCodeUtils using the server's error_code; on
		// success with info "ok", gender is the only field written back to the user object.
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		} else {
			if (info.getString("info").equals("ok")) {
				user.setGender(""+(genderSelectedIndex+1));
				ToastUtil.toastShort(this, "修改成功");
			}
		}
	}

	@Override
	public boolean filter() {
		return false;
	}

	private void genderSelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog opens with genderSelectedIndex checked; picking any entry, even the one
		// already checked, sets the index, updates the label and calls dataRequest at once.
		builder.setSingleChoiceItems(genderArray, genderSelectedIndex,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						genderSelectedIndex = which;
						if(which == 0){
							gender.setText("男");
						}else{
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
	
	/**
	 * Select picture from camera or local
	 */
	private void selectPicDilog() {
		CharSequence[] items = { "相机拍摄",
				"手机相册" };
		// Entry 0 starts the camera and entry 1 the gallery; both answers come back to
		// onActivityResult and continue into startActionCrop.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						// 拍照
						case 0:
							startActionCamera();
							break;
						case 1:
							selectPicFromLocal();
							break;
						}
					}
				}).create();
		dialog.setTitle("选择");
		dialog.show();
	}
	
	// ############ 拍照 ################
	private String cropPath;
	/**
	 * 上传用的临时图片文件路径
	 */
	private File cropFile;
	/**
	 * cropPath, cropFile and cropUri are set together by getUploadTempFile, and the crop-result
	 * branch reads cropPath, so all three must come from the same crop request.
	 */
	private Uri cropUri;

	/**
	 * 拍摄照片的原始图片相框文件路径
	 */
	private String orignPath;
	private File orignFile;
	/**
	 * Set by getCameraTempFile and read when the camera result arrives under request code 1.
	 */
	private Uri orignUri;

	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// When external storage is not mounted, getCameraTempFile returns null and the capture
		// starts without an output Uri.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, 1);
	}

	private void startActionCrop(Uri data) {
		// The crop is forced to a 1:1 square scaled to 300 by 300 pixels and written to the Uri
		// from getUploadTempFile, whose cropPath the crop-result branch later compresses.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		// 裁剪图片保存路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
		intent.putExtra("crop", "true");

		// 该参数可以不设定用来规定裁剪区的宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪输出图片的宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("noFaceDetection", true); // no face detection 不识别人脸
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);

		startActivityForResult(intent, 0);
	}

	/**
	 * 获得裁剪图片的临时文件Uri，SD卡未挂载时返回null
	 * 
	 * @return
	 */
	private Uri getUploadTempFile(Uri uri) {
		// The temp directory is created on demand; without mounted external storage the method
		// shows a toast and returns null, and cropPath keeps whatever an earlier crop stored
		// there.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 如果sdcard存在
			File savedir = new File(ImageUtils.getTmpImgPath());
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			ToastUtil.toastShort(this, "无法保存上传的图片，请检查SD卡是否挂载");
			return null;
		}
		// The source path only decides the extension: a non-standard Uri lookup comes first, then
		// the standard image path lookup if that gave nothing; a source ending in .png yields
		// crop_<time>.png, and a source with no extension yields a .jpg name.
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
		// 如果是标准Uri
		if (StringUtil.empty(thePath)) {
			thePath = ImageUtils.getAbsoluteImagePath(this, uri);
		}
		String ext = StringUtil.getFileFormat(thePath);
		ext = StringUtil.empty(ext) ? "jpg" : ext;
		// 照片命名
		String cropFileName = "crop_" + MyTime.getCurTime()
				+ "." + ext;
		// 裁剪图片的绝对路径
		cropPath = ImageUtils.getTmpImgPath() + cropFileName;
		cropFile = new File(cropPath);
		cropUri = Uri.fromFile(cropFile);

		return this.cropUri;
	}

	private Uri getCameraTempFile() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 如果sdcard存在
			File savedir = new File(ImageUtils.getTmpImgPath());
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			ToastUtil.toastShort(this, "无法保存上传的图片，请检查SD卡");
			return null;
		}

		// 照片命名
		String tempFileName = "camera_" + MyTime.getTimStamp() + ".jpg";
		// 拍摄照片的绝对路径
		orignPath = ImageUtils.getTmpImgPath() + tempFileName;
		// The camera writes to this timestamped file, and orignUri is what the camera-result
		// branch hands to the crop.
		orignFile = new File(orignPath);
		orignUri = Uri.fromFile(orignFile);

		return this.orignUri;
	}

	// ################ 选择本地照片 #################
	public void selectPicFromLocal() {
		Intent intent;
		// Below KitKat a generic image content picker is used, and from KitKat on the media store
		// image picker; both report under request code 2.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, 2);
	}

	// ######################### 上传图片 ##########################
	private String compressPath, compressName = "";
	private File afterCropCompressFile_avatar;

	private void uploadImageRequestHeader() throws IOException {
		// Shown only if it is not already showing, so one dialog stays up through the upload and
		// the follow-up avatar request.
		if (!getDialog().isShowing()) {
			getDialog().show();
		}
		String url = URLManager.uploadImageURL;
		RequestParams params = new RequestParams();

		// Only time_stamp goes into the signed map; the media file part is added as a body
		// parameter outside it.
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		params.addBodyParameter("time_stamp", time_stamp);

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("time_stamp", time_stamp);

		// 获得签名
		String sign = SignatureAlgorithm.getSignature(paramsMap, "SIGN_KEY_PLACEHOLDER");
		params.addBodyParameter("sign", sign);

		params.addBodyParameter("media", afterCropCompressFile_avatar,
				"image/jpeg");

		uploadImageOperate(params, url);
	}

	private void uploadImageOperate(RequestParams params, String url) {
		XutilsHttp.uploadFile(params, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			// The loading dialog is not dismissed here; handleUploadImageData either dismisses it
			// on an error status or continues into updateAvatarData, whose callbacks dismiss it.
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "upload image res: " + responseInfo.toString());
				if (responseInfo.result != null
						&& !responseInfo.result.equals("")) {
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						handleUploadImageData(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i(TAG, msg.toString());
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
			}

		});
	}

	private String avatar_url = "";

	private void handleUploadImageData(JSONObject info) throws JSONException {
		if (info.getInt("return_status") != 1) {
			if (getDialog().isShowing()) {
				getDialog().dismiss();
			}
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		} else {
			// The avatar path joins savepath and savename; for example "a/" and "b.jpg" give
			// "a/b.jpg", the relative form that initView later prefixes with URL_IMAGE_BASE.
			JSONObject mediaObj = info.getJSONObject("info")
					.getJSONObject("media");
			avatar_url = mediaObj.getString("savepath")
					+ mediaObj.getString("savename");
			try {
				updateAvatarData();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void updateAvatarData() throws IOException {
		if (!getDialog().isShowing()) {
			getDialog().show();
		}
		String url = URLManager.setAvatarURL;
		HashMap<String, String> map = new HashMap<String, String>();
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		// Signed like dataRequest: the map holding the time stamp, the new avatar path and the
		// user id is both the query input and the signature input.
		map.put("time_stamp", time_stamp);
		map.put("avatar", "" + avatar_url);
		map.put("user_id", "" + user.getId());
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "SIGN_KEY_PLACEHOLDER");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);

		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				if (responseInfo.result != null) {
					try {
						JSONObject info = new JSONObject(responseInfo.result);
						handleAvatarRes(info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
			}
		});
	}

	public void handleAvatarRes(JSONObject info) throws JSONException {
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		} else {
			// Only a success whose info is "ok" updates the user object and the stored user_avatar
			// value, so a failed save keeps the old path in both even though the new image is
			// already displayed.
			if (info.getString("info").equals("ok")) {
				ToastUtil.toastLong(this, "已修改");
				user.setAvatar(avatar_url);
				BaseApp.set("user_avatar", "" + avatar_url);
				isEditAvatar = false;
			}
		}

	}
	private Dialog mDialog;
	/**
	 * Created on first use and then reused, so every request shows and dismisses the same dialog,
	 * and the isShowing checks keep it from being shown or dismissed twice.
	 */
	public Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(CarOwnerProfileActivity.this);
		}
		return mDialog;
	}
}
