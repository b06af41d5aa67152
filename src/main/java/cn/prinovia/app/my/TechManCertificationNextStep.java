/*
 * Collects the second step of a technician qualification application (employer, job type and
 * title), plus photos of a qualification certificate and a work ID, and sends them to the server.
 * Each photo comes from the camera or the gallery into a per-slot file, and currentUploadStep
 * tells which of the two slots a pick or an upload belongs to. On submit, filter checks the text
 * fields and the certificate image is uploaded. Its success callback uploads the work image, and
 * that success calls dataRequest with both returned paths. One lazily built loading dialog spans
 * this chain and is closed on failure or on the final response.
 */
package cn.prinovia.app.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.CarModel;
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
 * 个人技师资格申请下一步页面
 * 
 */
public class TechManCertificationNextStep extends BaseActivity {
	private String TAG = this.getClass().getSimpleName();

	@ViewInject(R.id.comp)
	EditText comp; // 单位\工作单位名称

	@ViewInject(R.id.post)
	EditText post; // 职业工种

	@ViewInject(R.id.title_tv)
	TextView title_tv; // 技师称号填写职称

	@ViewInject(R.id.title_et)
	EditText title_et; // 技师称号手动填写职称

	@ViewInject(R.id.qc_img)
	ImageView qc_img; // 资格证书照片

	@ViewInject(R.id.work_img)
	ImageView work_img; // 工作证件照片

	@ViewInject(R.id.drive_arrow_tech_level)
	ImageView drive_arrow_tech_level; // 技师职称选择箭头

	@ViewInject(R.id.tech_title_layout)
	RelativeLayout tech_title_layout; // 技师职称选择按钮

	private User user = User.getInstance();
	private InputMethodManager imm;

	private String stepId = ""; // 上一步提交返回的个人资料id，用于附加属性的更新

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory
			.getInstance(9); // 技师图片默认显示
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
			.getInstance(1); // 加载图片时的动画渐变
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory
			.getInstance(14); // 品牌图片默认显示
	/**
	 * 0 targets the qualification certificate and 1 the work ID. The photo layouts set it before
	 * picking, submit resets it to 0, and handleUploadImageData advances it from 0 to 1 and back
	 * to 0 during the upload chain.
	 */
	private int currentUploadStep = 0; // 当前正在操作的哪个步骤提交

	private CarModel carModel;


	/**
	 * Gallery request code; camera captures use the literal 1, so onActivityResult can tell the
	 * two results apart.
	 */
	public static final int REQUEST_CODE_LOCAL = 0x13; // 本地图库上传

	private String compressName = "";

	private Dialog mDialog;

	private String cropPath; // 剪切图片的地址

	private Uri cropUri; // 剪切图片的URI

	private String orignPath; // 源文件地址

	private Uri orignUri; // 拍照原图的URI

	private String compressPath; // 压缩图片地址

	private File cropFile; // 剪切图片

	private File orignFile; // 拍照原图

	/**
	 * Holds the chosen certificate image: either a compressed camera shot or, for gallery picks,
	 * the picked file itself. submit requires it to exist.
	 */
	private File afterCropCompressFile_qc; // 剪切和压缩后的图片文件资格证书图片文件

	private File afterCropCompressFile_work; // 剪切和压缩后的图片文件工作证图片文件

	/**
	 * Filled from savepath plus savename when the certificate upload succeeds, and sent as
	 * certificates_image.
	 */
	private String qcImageURL = ""; // 资格证书图片URL

	private String workImageURL = ""; // 工作证件图片URL

	private File currentThumbFile_1; // 当前正在操作的上传缩略图片文件
	private File currentThumbFile_2; // 当前正在操作的上传缩略图片文件

	/**
	 * Six choices are shown by techLevelSelectedDialog, and the last one switches the title to
	 * free-text entry, so it must stay last.
	 */
	private String[] techLevelArray = { "初级", "中级", "高级", "技师", "高级技师",
			"手动填写" };

	/**
	 * Preselected entry when the dialog opens again, so the previous choice stays checked.
	 */
	private int techLevelSelectedIndex = 0; // 技师职称选择索引

	private String techLevelString = "初级"; // 技师职称

	@OnClick(R.id.tech_title_layout)
	public void tech_title_layout(View v) {
		techLevelSelectedDialog();
	}

	@OnClick(R.id.drive_arrow_tech_level)
	public void drive_arrow_tech_level(View v) {
		techLevelSelectedDialog();
	}

	@OnClick(R.id.back)
	public void back(View v) {
		// Returns RESULT_OK to the caller even when nothing was submitted.
		setResult(RESULT_OK);
		this.finish();
	}

	@OnClick(R.id.qc_layout)
	public void qc_layout(View v) {
		currentUploadStep = 0;
		selectPicDilog();
	}

	@OnClick(R.id.work_layout)
	public void work_layout(View v) {
		currentUploadStep = 1;
		selectPicDilog();
	}

	@OnClick(R.id.submit)
	public void submit(View v) {
		if (filter()) {
			// Uploads always start from the certificate; handleUploadImageData then moves on to
			// the work image. Both image files must exist before the chain starts, and a missing
			// one only shows a toast.
			currentUploadStep = 0;
			if (afterCropCompressFile_qc != null
					&& afterCropCompressFile_qc.exists()) {
				if (afterCropCompressFile_work != null
						&& afterCropCompressFile_work.exists()) {
					try {
						uploadImageRequestHeader();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.toastShort(TechManCertificationNextStep.this,
							"请添加工作证照片");
				}
			} else {
				ToastUtil.toastShort(TechManCertificationNextStep.this,
						"请添加资格证书照片");
			}

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tech_man_certification_next_layout);
		ViewUtils.inject(this);
		stepId = getIntent().getStringExtra("id"); // 上一步返回的id，提交时需要用到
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

	/**
	 * 技师职称选择提示窗
	 */
	private void techLevelSelectedDialog() {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(techLevelArray, techLevelSelectedIndex,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						techLevelSelectedIndex = which; // 当前选择的条目索引
						// Any entry but the last (index 5 of 6) shows its label in title_tv and
						// clears the typed text; for example, index 2 shows the third label. The
						// last entry hides title_tv and shows title_et for typing.
						if (which != (techLevelArray.length - 1)) {
							title_et.setVisibility(View.GONE);
							title_tv.setVisibility(View.VISIBLE);
							title_tv.setText(techLevelArray[which]);
							title_et.setText("");
						} else {
							title_et.setVisibility(View.VISIBLE);
							title_tv.setVisibility(View.GONE);
							title_tv.setText("");

							title_et.setFocusable(true);
							title_et.setFocusableInTouchMode(true);
						}
						dialog.dismiss();
					}
				});
		builder.setTitle("选择");
		builder.create().show();
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		// The input manager is fetched once and cached in imm.
		if (imm == null) {
			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		}
		// Without a focused view holding a window token there is no keyboard to hide, so nothing
		// is done.
		if (this.getCurrentFocus() != null
				&& this.getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 选择拍照、打开手机相册dialog
	 */
	private void selectPicDilog() {
		// Index 0 opens the camera and 1 the gallery. Both results return to onActivityResult,
		// which uses currentUploadStep to pick the slot.
		final CharSequence[] items = { "相机拍摄", "手机相册" };
		AlertDialog dlg = new AlertDialog.Builder(this).setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							startActionCamera();
							break;
						case 1:

							selectPicFromLocal();

							break;
						default:
							break;
						}
					}
				}).create();
		dlg.setTitle("选择");
		dlg.show();
	}

	/**
	 * 启动手机相机拍摄程序
	 */
	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// getCameraTempFile also records orignPath, which onActivityResult later compresses. When
		// storage is not mounted the extra is null.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, 1);
	}

	/**
	 * 相机拍照时存储原图文件的时的临时文件
	 * 
	 * @return
	 */
	private Uri getCameraTempFile() {
		Uri orignUri = null;
		// A file path is made only when external storage is mounted; otherwise a toast is shown
		// and null is returned.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File savedir = new File(ImageUtils.getTmpImgPath());
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			// A timestamped name keeps each capture in its own file in the temp image folder.
			String tempFileName = "camera_" + MyTime.getTimStamp() + ".jpg";
			orignPath = ImageUtils.getTmpImgPath() + tempFileName;
			orignFile = new File(orignPath);
			orignUri = Uri.fromFile(orignFile);
			this.orignUri = orignUri;

		} else {
			ToastUtil.toastShort(this, "无法保存上传的图片，请检查SD卡");
		}
		return orignUri;
	}

	/**
	 * 本地选择图片
	 */
	public void selectPicFromLocal() {
		Intent intent;
		// Below KITKAT a GET_CONTENT chooser filtered to images is used. From KITKAT on, a PICK on
		// the external media store is used, and sendPicByUri can query its URIs for a file path.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Cancelled or failed results are ignored, leaving the slot's earlier image in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 拍照
			case 1:
				if (currentUploadStep == 0) {
					// The shot at orignPath is compressed into a new timestamped file by
					// createImageThumbnail (called with 720 and 80), and that file becomes the
					// certificate image. It is displayed only if the compression actually wrote
					// it.
					compressName = "compress_" + MyTime.getCurTime() + ".jpg";
					compressPath = ImageUtils.getTmpImgPath() + compressName;
					afterCropCompressFile_qc = new File(compressPath);

					try {

						// An empty orignPath means no capture file was set up, so nothing is
						// written and the exists check below fails.
						if (!StringUtil.empty(orignPath)) {
							ImageUtils.createImageThumbnail(this, orignPath,
									compressPath, 720, 80);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (afterCropCompressFile_qc != null
							&& afterCropCompressFile_qc.exists()) {
						// The prefix makes the image loader load the compressed image as a local
						// file.
						String afterCropCompressPath = "file:///"
								+ compressPath;
						imageLoader.displayImage(afterCropCompressPath,
								qc_img, options, animateFirstListener); // 本地资源
						if (!getDialog().isShowing()) {
							getDialog().isShowing();
						}

					}
				} else if (currentUploadStep == 1) {
					// Same steps as the certificate branch, but the result becomes the work ID
					// image.
					compressName = "compress_" + MyTime.getCurTime() + ".jpg";
					compressPath = ImageUtils.getTmpImgPath() + compressName;
					afterCropCompressFile_work = new File(compressPath);

					try {
						if (!StringUtil.empty(orignPath)) {
							ImageUtils.createImageThumbnail(this, orignPath,
									compressPath, 720, 80);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (afterCropCompressFile_work != null
							&& afterCropCompressFile_work.exists()) {
						String afterCropCompressPath = "file:///"
								+ compressPath;
						imageLoader.displayImage(afterCropCompressPath,
								work_img, options, animateFirstListener); // 本地资源
						if (!getDialog().isShowing()) {
							getDialog().isShowing();
						}

					}
				}

				break;
			case REQUEST_CODE_LOCAL:

				// Gallery picks are not compressed here. sendPicByUri points the slot's file at
				// the picked image, and the upload copy is made later in uploadImageRequestHeader.
				if (data != null) {
					Uri uri = data.getData();

					if (uri != null) {
						this.sendPicByUri(uri);

						// If sendPicByUri found no file, it has already shown a toast and left the
						// slot unchanged, so whatever earlier file the slot holds is shown again.
						if (currentUploadStep == 0) {
							if (afterCropCompressFile_qc != null
									&& afterCropCompressFile_qc.exists()) {
								imageLoader.displayImage("file:///"
										+ afterCropCompressFile_qc
												.getAbsolutePath(), qc_img,
										options, animateFirstListener); // 本地资源
							}

						} else {
							if (afterCropCompressFile_work != null
									&& afterCropCompressFile_work.exists()) {
								imageLoader.displayImage("file:///"
										+ afterCropCompressFile_work
												.getAbsolutePath(), work_img,
										options, animateFirstListener); // 本地资源
							}
						}
					}

				}
				break;

			}
		}
	}

	/**
	 * 根据手机图库图片URI获取本地图片文件
	 * 
	 * @param selectedImage
	 */
	private void sendPicByUri(Uri selectedImage) {
		// A content URI is resolved to a file path through the media DATA column. A null cursor
		// falls back to treating the URI's path as a file path.
		Cursor cursor = this.getContentResolver().query(selectedImage, null,
				null, null, null);
		String cantFindPictures = getResources().getString(R.string.cant_find_pictures);
		if (cursor != null) {
			cursor.moveToFirst();
			int columnIndex = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			// Both a null path and the literal text null count as not found; the toast is centred
			// and the slot is left unchanged.
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(this, cantFindPictures, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// currentUploadStep 0 stores the certificate; any other value stores the work ID.
			if (currentUploadStep == 0) {
				afterCropCompressFile_qc = new File(picturePath);
			} else {
				afterCropCompressFile_work = new File(picturePath);
			}
		} else {

			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, cantFindPictures, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			if (currentUploadStep == 0) {
				afterCropCompressFile_qc = file;
			} else {
				afterCropCompressFile_work = file;
			}

		}

	}

	/**
	 * 请求服务器上传图片处理
	 */
	private void uploadImageRequestHeader() throws Exception {
		// The loading dialog is shown on the first upload and stays up across the chain; the
		// second upload finds it already showing.
		if (!getDialog().isShowing()) {
			getDialog().show();
		}

		String url = URLManager.uploadImageURL;
		RequestParams params = new RequestParams();
		// 获取签名
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		params.addBodyParameter("time_stamp", time_stamp);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("time_stamp", time_stamp);
		String sign = SignatureAlgorithm.getSignature(paramsMap,
				"YOUR_SIGN_KEY");
		params.addBodyParameter("sign", sign);

		// A smaller upload file is made from the slot's image by getUploadThumbFileForCertificate
		// (with the step and 6). It is kept in currentThumbFile_1 or currentThumbFile_2 so it can
		// be deleted once the server accepts it.
		if (currentUploadStep == 0) {
			currentThumbFile_1 = ImageUtils.getUploadThumbFileForCertificate(
					this, afterCropCompressFile_qc, currentUploadStep, 6);
			params.addBodyParameter("media", currentThumbFile_1,
					"image/jpeg");
		} else if (currentUploadStep == 1) {
			currentThumbFile_2 = ImageUtils.getUploadThumbFileForCertificate(
					this, afterCropCompressFile_work, currentUploadStep, 6);
			params.addBodyParameter("media", currentThumbFile_2,
					"image/jpeg");
		}
		uploadImageOperate(params, url);

	}

	/**
	 * 提交图片文件到服务器后的操作
	 * 
	 * @param params
	 * @param url
	 */
	private void uploadImageOperate(RequestParams params, String url) {
		// The response is parsed only on success with a non-empty body; parse failures and
		// transport failures both close the loading dialog.
		XutilsHttp.uploadFile(params, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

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
						if (getDialog().isShowing()) {
							getDialog().dismiss();
						}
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

	private void handleUploadImageData(JSONObject info) throws JSONException {
		// Any status other than 1 closes the dialog, shows the tip for error_code and stops the
		// chain, so the work image and the final request are not sent.
		int return_status = info.getInt("return_status");
		if (return_status != 1) {
			if (getDialog().isShowing()) {
				getDialog().dismiss();
			}
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code,
					TechManCertificationNextStep.this);
		} else {
			JSONObject mediaObj = info.getJSONObject("info").getJSONObject(
					"media");
			// 上传成功
			if (currentUploadStep == 0) {
				// The step moves to 1 before uploadImageRequestHeader runs again, so that call
				// uploads the work image.
				ImageUtils.deleteFile(currentThumbFile_1);
				currentUploadStep += 1; // 向下顺序上传图片，提交链接为一次单项
				// The two parts are joined directly, with no separator added between them.
				qcImageURL = mediaObj.getString("savepath")
						+ mediaObj.getString("savename");
				try {
					uploadImageRequestHeader();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else if (currentUploadStep == 1) {

				ImageUtils.deleteFile(currentThumbFile_2);
				// The step returns to 0 so a later submit or photo pick starts from the
				// certificate slot; the text data and both URLs then go out in dataRequest.
				currentUploadStep = 0;
				workImageURL = mediaObj.getString("savepath")
						+ mediaObj.getString("savename");
				// 发起提交通知服务数据
				try {
					dataRequest();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}
	}

	@Override
	public void dataRequest() throws IOException {
		if (!getDialog().isShowing()) {
			getDialog().show();
		}

		// Step 2 is sent as a signed GET. getRequestParams builds the parameters from the map, and
		// the signature over that same map is added as the sign query parameter, so every field
		// must be in the map before signing.
		String url = URLManager.techManCertificateInfoSubmitURL;
		HashMap<String, String> map = new HashMap<String, String>();
		// 时间戳
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp", time_stamp);
		map.put("user_id", user.getId() + "");
		map.put("id", stepId + "");
		map.put("step", "2");
		map.put("company", comp.getText().toString());
		map.put("position", post.getText().toString());
		String techTitle = "";
		// 显示选择列表结果时取选择结果，显示输入文本框时取输入内容
		if (title_tv.getVisibility() == View.VISIBLE
				&& title_et.getVisibility() == View.GONE) {
			techTitle = title_tv.getText().toString();

		} else if (title_et.getVisibility() == View.VISIBLE
				&& title_tv.getVisibility() == View.GONE) {
			techTitle = title_et.getText().toString();

		}

		map.put("title", techTitle + "");

		map.put("employee_card_image", workImageURL + "");
		map.put("certificates_image", qcImageURL + "");

		RequestParams params = SignatureAlgorithm.getRequestParams(map);

		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");

		params.addQueryStringParameter("sign", sign);

		Log.getRequestUrlByParams(TAG, url, map, sign); // 打印请求URL

		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				Log.i(TAG, "onSuccess: " + info.result);
				// The dialog is closed before parsing, which ends the chain whatever the outcome.
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				if (info.result != null) {
					try {

						JSONObject jsonObject = new JSONObject(info.result);
						parseResponseInfo(jsonObject);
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

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException {
		// Status 1 means the application was accepted for review, and the screen closes. Any other
		// status shows the tip mapped from error_code and keeps the screen open for another try.
		int return_status = info.getInt("return_status");
		if (return_status != 1) { // 失败
			String error_code = info.getString("error_code");
			ErrorCodeUtils
					.getErrorTipByCode(error_code, TechManCertificationNextStep.this);
		} else {
			ToastUtil.toastShort(TechManCertificationNextStep.this, "已提交，请等待审核通知");
			finish();

		}

	}

	@Override
	public boolean filter() {
		// Checks run in order: company, then title, then job type, and the first empty field stops
		// the check with a toast. The result is true only when all three are filled. The title
		// check reads title_et when it is visible, otherwise title_tv when that is visible.
		boolean isFilter = false;
		if (TextUtils.isEmpty(comp.getText().toString())) {
			ToastUtil.toastShort(TechManCertificationNextStep.this, "请填写单位名称");

		} else {
			if (title_et.getVisibility() == View.VISIBLE) {
				if (TextUtils.isEmpty(title_et.getText().toString())) {
					ToastUtil.toastShort(TechManCertificationNextStep.this, "请填写职称");
					return false;
				}

			} else if (title_tv.getVisibility() == View.VISIBLE
					&& TextUtils.isEmpty(title_tv.getText().toString())) {
				ToastUtil.toastShort(TechManCertificationNextStep.this, "请填写职称");
				return false;

			}
			if (TextUtils.isEmpty(post.getText().toString())) {
				ToastUtil.toastShort(TechManCertificationNextStep.this, "请填写职业工种");

			} else {
				isFilter = true;

			}
		}
		return isFilter;
	}

	/**
	 * 获取加载中dialog
	 */
	private Dialog getDialog() {
		// Created on first use and reused, so every show and dismiss in the upload chain acts on
		// the same dialog.
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}

}
