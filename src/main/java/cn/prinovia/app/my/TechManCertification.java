/*
 * Collects step 1 of technician certification: real name, ID card number and a personal photo
 * taken with the camera or picked from the gallery. onActivityResult turns either source into
 * afterCompressFile_photo and previews it. submit checks the text fields and the photo, and
 * uploadImageRequestHeader then posts a file derived from that photo. handleUploadImageData builds
 * photoURL from the upload response and only then calls dataRequest, so the details go out with
 * the stored photo path. parseResponseInfo opens TechManCertificationNextStep with the returned id
 * and closes this screen.
 */
package cn.prinovia.app.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.User;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;
import cn.prinovia.app.utils.ImageUtils;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.MyTime;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.ToastUtil;
import cn.prinovia.app.utils.XutilsHttp;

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
 * Technician certification, step 1: real name, ID card number and a personal photo. The photo is
 * uploaded, the details are sent with step 1, and the id the server gives back opens step 2,
 * TechManCertificationNextStep.
 */
public class TechManCertification extends BaseActivity {
	private String TAG = this.getClass().getSimpleName();

	/** Gallery pick; the camera uses 1. */
	public static final int REQUEST_CODE_LOCAL = 0x13;

	@ViewInject(R.id.real_name)
	EditText real_name;

	@ViewInject(R.id.id_card)
	EditText id_card;

	@ViewInject(R.id.photo_img)
	ImageView photo_img;

	private User user = User.getInstance();
	private Dialog mDialog;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(9);
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);

	private String orignPath; // 拍照原图
	private File afterCompressFile_photo; // 个人照片：压缩后的拍照或相册原图
	private File currentThumbFile; // 上传用的缩略图
	/**
	 * Empty until an upload succeeds, and set just before dataRequest is called.
	 */
	private String photoURL = "";

	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}

	@OnClick(R.id.photo_layout)
	public void photo_layout(View v) {
		selectPicDilog();
	}

	@OnClick(R.id.submit)
	public void submit(View v) {
		if (filter()) {
			// The photo is required. No file, or a file deleted since it was chosen, stops the
			// submit with a tip.
			if (afterCompressFile_photo != null && afterCompressFile_photo.exists()) {
				try {
					uploadImageRequestHeader();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.toastShort(this, "请添加个人照片");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tech_man_certification_layout);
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
	}

	private void selectPicDilog() {
		// Index 0 opens the camera. Any other choice opens the gallery.
		CharSequence[] items = { "相机拍摄", "手机相册" };
		AlertDialog dlg = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					startActionCamera();
				} else {
					startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
							REQUEST_CODE_LOCAL);
				}
			}
		}).create();
		dlg.setTitle("选择");
		dlg.show();
	}

	private void startActionCamera() {
		Uri orignUri = null;
		// A target file is made only when external storage is mounted. Otherwise the camera intent
		// still starts, with a null output Uri.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			new File(ImageUtils.getTmpImgPath()).mkdirs();
			// The capture path is new for each shot, so an earlier capture is not overwritten.
			orignPath = ImageUtils.getTmpImgPath() + "camera_" + MyTime.getTimStamp() + ".jpg";
			orignUri = Uri.fromFile(new File(orignPath));
		} else {
			ToastUtil.toastShort(this, "无法保存上传的图片，请检查SD卡");
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, orignUri);
		// 1 is the camera request code checked in onActivityResult.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick leaves the current photo unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		// The camera original is compressed into a new file, with 720 and 80 passed to
		// createImageThumbnail. The original stays at orignPath.
		if (requestCode == 1 && orignPath != null) {
			String compressPath = ImageUtils.getTmpImgPath() + "compress_" + MyTime.getCurTime() + ".jpg";
			try {
				ImageUtils.createImageThumbnail(this, orignPath, compressPath, 720, 80);
				// Set only if createImageThumbnail does not throw. On IOException the previous
				// photo stays.
				afterCompressFile_photo = new File(compressPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (requestCode == REQUEST_CODE_LOCAL && data != null && data.getData() != null) {
			// A gallery pick is used as is, with no compression at this point.
			sendPicByUri(data.getData());
		}
		// Runs for both sources. After a failed pick it shows the earlier photo again, if one
		// exists.
		if (afterCompressFile_photo != null && afterCompressFile_photo.exists()) {
			imageLoader.displayImage("file:///" + afterCompressFile_photo.getAbsolutePath(), photo_img, options,
					animateFirstListener);
		}
	}

	/** The file behind a gallery Uri: the media store's _data, or the Uri's own path. */
	private void sendPicByUri(Uri selectedImage) {
		Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
		String picturePath = selectedImage.getPath();
		if (cursor != null) {
			// Only the first row is read.
			cursor.moveToFirst();
			picturePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			cursor.close();
		}
		// A path that is null or names no existing file leaves afterCompressFile_photo as it was.
		if (picturePath == null || !new File(picturePath).exists()) {
			ToastUtil.toastShort(this, getResources().getString(R.string.cant_find_pictures));
			return;
		}
		afterCompressFile_photo = new File(picturePath);
	}

	private void uploadImageRequestHeader() throws IOException {
		// The file from getUploadThumbFileForCertificate is what gets posted, and it is deleted
		// once the upload succeeds.
		currentThumbFile = ImageUtils.getUploadThumbFileForCertificate(this, afterCompressFile_photo, 0, 6);
		if (!getDialog().isShowing()) {
			getDialog().show();
		}
		// A multipart body: the signature covers only time_stamp, not the media file.
		RequestParams params = new RequestParams();
		// The same timestamp string goes into the body and into the signed map, so the two match.
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		params.addBodyParameter("time_stamp", time_stamp);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("time_stamp", time_stamp);
		params.addBodyParameter("sign", SignatureAlgorithm.getSignature(paramsMap, "YOUR_SIGN_KEY"));
		params.addBodyParameter("media", currentThumbFile, "image/jpeg");
		XutilsHttp.uploadFile(params, URLManager.uploadImageURL, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "upload image res: " + responseInfo.result);
				try {
					// The dialog stays up on success. handleUploadImageData either closes it on an
					// error code or leaves it for dataRequest.
					handleUploadImageData(new JSONObject(responseInfo.result));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i(TAG, msg);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
			}
		});
	}

	private void handleUploadImageData(JSONObject info) throws JSONException, IOException {
		if (info.getInt("return_status") != 1) {
			if (getDialog().isShowing()) {
				getDialog().dismiss();
			}
			ErrorCodeUtils.getErrorTipByCode(info.getString("error_code"), this);
		} else {
			// The upload copy is deleted only on the success path.
			ImageUtils.deleteFile(currentThumbFile);
			JSONObject mediaObj = info.getJSONObject("info").getJSONObject("media");
			// savepath and savename are joined as is, so "/uploads/" and "a.jpg" give
			// "/uploads/a.jpg".
			photoURL = mediaObj.getString("savepath") + mediaObj.getString("savename");
			// In this file dataRequest is called only here, after photoURL is set, so step 1 is
			// sent with the uploaded photo's path.
			dataRequest();
		}
	}

	@Override
	public void dataRequest() throws IOException {
		// The dialog is normally still open from the upload. The check keeps it from being shown
		// twice.
		if (!getDialog().isShowing()) {
			getDialog().show();
		}
		String url = URLManager.techManCertificateInfoSubmitURL;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
		map.put("user_id", user.getId() + "");
		// step is fixed at "1" for this screen.
		map.put("step", "1");
		map.put("real_name", real_name.getText().toString());
		map.put("id_card", id_card.getText().toString());
		map.put("personal_photo", photoURL);
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");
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
						parseResponseInfo(new JSONObject(responseInfo.result));
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
			}
		});
	}

	/** Success gives the id of the technician's details, which step 2 sends back. */
	@Override
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
		if (info.getInt("return_status") != 1) {
			ErrorCodeUtils.getErrorTipByCode(info.getString("error_code"), this);
		} else {
			Intent it = new Intent(this, TechManCertificationNextStep.class);
			it.putExtra("id", info.getString("id"));
			startActivity(it);
			// finish removes step 1 from the back stack, so going back from step 2 does not return
			// here.
			finish();
		}
	}

	@Override
	public boolean filter() {
		// Only emptiness is checked, name first, so the tip names the first missing field.
		if (TextUtils.isEmpty(real_name.getText())) {
			ToastUtil.toastShort(this, "请填写真实姓名");
			return false;
		} else if (TextUtils.isEmpty(id_card.getText())) {
			ToastUtil.toastShort(this, "请填写身份证号");
			return false;
		}
		return true;
	}

	/**
	 * Created on first use and shared by the upload, the details request and their callbacks.
	 */
	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}
}
