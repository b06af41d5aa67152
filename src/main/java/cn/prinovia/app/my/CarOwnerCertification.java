/*
 * Collects a vehicle owner's certification details (phone, plate number, car model, a
 * driving-permit photo and a car photo) and submits them to the server. The two photo slots share
 * one picker flow: tapping a slot sets currentUploadStep, the chosen camera or gallery image comes
 * back through onActivityResult, and it is stored in that slot's file field. Submitting first
 * validates the form. It then uploads the driving-permit image, and on success uploads the car
 * image. Once the server returns both saved paths, it sends the signed form request, whose success
 * response finishes the activity. One lazily created loading dialog spans this whole chain and is
 * dismissed on failure or on the final response.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.adapter.LicenseNumberProvincesChooseAdapter;
import cn.prinovia.app.config.AppConstants;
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
import cn.prinovia.app.view.CustomGridView;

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

public class CarOwnerCertification extends BaseActivity
{
	/**
	 * Log tag; it takes the runtime class's simple name, so a subclass would log under its own
	 * name.
	 */
	private String TAG = getClass().getSimpleName();
	/**
	 * Request code for the gallery pick; the camera uses 1 and the car model picker uses 262, and
	 * onActivityResult tells the three apart by these values.
	 */
	public final static int REQUEST_CODE_LOCAL = 19;

	/**
	 * Shared user singleton; initView takes the default phone from it, and dataRequest takes the
	 * user id from it.
	 */
	private User user = User.getInstance();

	/**
	 * Set only from the model picker result, and then dereferenced without a check by dataRequest,
	 * so submission relies on a model having been picked.
	 */
	private CarModel carModel;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory
			.getInstance(9);
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
			.getInstance(1);

	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory
			.getInstance(14);

	private Dialog mDialog;
	/* 选择的原始图片 */
	private String orignPath;

	/* 裁剪之后的路径 */
	private String cropPath;

	/* 等比例缩放之后的图片路径 */
	private String compressPath;

	private File orignFile;

	private Uri orignUri;

	private Uri cropUri;

	private File cropFile;

	/**
	 * The resized upload copies of the two photos, kept so that handleUploadImageData can delete
	 * each one after the server accepts it.
	 */
	private File currentThumbFile_1;

	private File currentThumbFile_2;

	/**
	 * Also drives the upload chain: submit resets it to 0, the first successful upload raises it
	 * to 1, and the second resets it to 0.
	 */
	private int currentUploadStep = 0;// 0.上传的是行驶证；1.上传的是车辆照片

	/**
	 * The image chosen for each slot: either the compressed camera output or, from the gallery,
	 * the original file itself. Their existence is what submit and the image taps check.
	 */
	private File afterCropCompressFile_drive;

	private File afterCropCompressFile_car;

	/**
	 * Built as "compress_" plus the current time plus ".jpg", so each camera capture gets its own
	 * compressed file name.
	 */
	private String compressName = "";

	private String image_url = "";

	/**
	 * The server path of each uploaded image, built as savepath plus savename; for example "img/"
	 * and "a.jpg" give "img/a.jpg". Both are sent in the form.
	 */
	private String driveCardImageURL = "";

	private String carImageURL = "";

	/**
	 * Returns RESULT_OK to the caller whether or not anything was submitted, the same as the
	 * hardware back key in onKeyDown.
	 */
	@OnClick(R.id.back)
	public void back(View view)
	{
		setResult(RESULT_OK);
		finish();
	}

	@ViewInject(R.id.phone)
	EditText phone;

	@ViewInject(R.id.car_logo)
	ImageView car_logo;

	@ViewInject(R.id.car_photo_img)
	ImageView car_photo_img;

	@ViewInject(R.id.travel_card_img)
	ImageView travel_card_img;

	@ViewInject(R.id.num_province)
	TextView num_province;

	@ViewInject(R.id.car_num)
	EditText car_num;

	@ViewInject(R.id.car_type)
	TextView car_type;

	@OnClick(R.id.submit)
	public void submit(View view)
	{
		// Text fields are validated first, and then both photos are checked in order (driving
		// permit before car photo), so only the first missing item is reported.
		if (filter())
		{
			// The upload chain always starts with the driving-permit image, whatever slot the
			// picker last used.
			currentUploadStep = 0;

			if (afterCropCompressFile_drive != null
					&& afterCropCompressFile_drive.exists())
			{
				if (afterCropCompressFile_car != null
						&& afterCropCompressFile_car.exists())
				{
					try
					{
						// Starts only the first upload; the second upload and the form submission
						// are triggered from the upload response handler.
						uploadImageRequestHeader();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					ToastUtil.toastShort(this, "请添加车型照片");
				}
			}
			else
			{
				ToastUtil.toastShort(this, "请添加行驶证照片");
			}
		}
	}

	@OnClick(R.id.cn_tag)
	public void cn_tag(View view)
	{

	}

	@OnClick(R.id.car_layout)
	public void car_layout(View view)
	{
		Intent carIntent = new Intent(this, CarModelsSelectActivity.class);
		// The result comes back to onActivityResult under request code 262, with the chosen model
		// in the "car" extra.
		startActivityForResult(carIntent, 262);
	}

	@OnClick(R.id.travel_card_layout)
	public void travel_card_layout(View view)
	{
		// Records which slot the picked image belongs to before the picker opens, because the
		// result callback reads this field to decide where to store the file.
		currentUploadStep = 0;
		selectPicDilog();
	}

	@OnClick(R.id.car_photo_layout)
	public void car_photo_layout(View view)
	{
		currentUploadStep = 1;
		selectPicDilog();
	}

	/**
	 * Reopens the picker only when no photo is set, for the slot of the image tapped.
	 */
	@OnClick(R.id.travel_card_img)
	public void travel_card_img(View view)
	{
		if (afterCropCompressFile_drive == null
				|| !afterCropCompressFile_drive.exists())
		{
			currentUploadStep = 0;
			selectPicDilog();
		}
	}

	@OnClick(R.id.car_photo_img)
	public void car_photo_img(View view)
	{
		// Same as for the driving permit: once a car photo exists, tapping the image does nothing,
		// and the layout tap is the way to replace it.
		if (afterCropCompressFile_car == null
				|| !afterCropCompressFile_car.exists())
		{
			currentUploadStep = 1;
			selectPicDilog();
		}
	}

	@OnClick(R.id.num_province)
	public void num_province(View view)
	{
		carNumberProvinceSelectDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_owner_certification_layout);
		// Injection has to run before initView, because initView writes to the injected phone
		// field.
		ViewUtils.inject(this);

		initView();
	}

	/**
	 * initialize the content of this view
	 */
	@Override
	public void initView()
	{
		// Leaves the phone field as laid out when there is no user or no stored phone.
		if (user != null && user.getPhone() != null)
		{
			phone.setText(user.getPhone());
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Starts and pauses analytics session tracking for this screen, in step with the
		// lifecycle.
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * select province of the car number
	 */
	public void carNumberProvinceSelectDialog()
	{
		// Builds a one-off dialog each time, showing a grid of province prefixes; picking one
		// writes it to num_province, which dataRequest later puts in front of the plate number.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View layout = getLayoutInflater().inflate(
				R.layout.car_number_province_select_dialog_layout, null);
		builder.setTitle("选择");
		builder.setView(layout);
		final Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		CustomGridView gridview = (CustomGridView) layout
				.findViewById(R.id.gridview);
		LicenseNumberProvincesChooseAdapter lpcAdapter = new LicenseNumberProvincesChooseAdapter(
				this, AppConstants.licenseNumberProvincesData);
		gridview.setAdapter(lpcAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id)
			{
				// The grid position indexes straight into the same array the adapter was built
				// from, so the text shown always matches the cell tapped.
				num_province
						.setText(AppConstants.licenseNumberProvincesData[position]);

				dialog.dismiss();
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Handles the model picker by request code 262 together with a result code other than
		// RESULT_OK, and reads the model from the "car" extra; the logo URL is the base URL plus
		// the model's logo value.
		if (resultCode != RESULT_OK && requestCode == 262)
		{
			carModel = (CarModel) data.getSerializableExtra("car");
			if (carModel != null)
			{
				car_type.setText(carModel.getLevel0_title() + " "
						+ carModel.getTitle());
				String url = carModel.getLogo();
				imageLoader.displayImage(URLManager.URL_IMAGE_CAR_LOGO_BASE
						+ url, car_logo, carLogoOptions,
						animateFirstListener);
			}
		}
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case 1:
				{
					// Camera result: the photo was written to orignPath by getCameraTempFile. It
					// is compressed into a new temporary file, which becomes the image of the
					// current slot.
					if (currentUploadStep == 0)
					{
						compressName = "compress_" + MyTime.getCurTime()
								+ ".jpg";
						compressPath = ImageUtils.getTmpImgPath()
								+ compressName;
						afterCropCompressFile_drive = new File(compressPath);
						try
						{
							// If orignPath is empty no thumbnail is created, the new File does not
							// exist, and nothing is displayed, although the slot field already
							// points to that missing file.
							if (!StringUtil.empty(orignPath))
							{
								ImageUtils.createImageThumbnail(this,
										orignPath, compressPath, 720, 80);
							}
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
						if (afterCropCompressFile_drive != null
								&& afterCropCompressFile_drive.exists())
						{
							// The universal image loader needs a file URI scheme to read a local
							// path.
							String afterCropCompressPath = "file:///"
									+ compressPath;
							imageLoader.displayImage(afterCropCompressPath,
									travel_card_img, options,
									animateFirstListener);

							if (getDialog().isShowing())
							{
								
							}
							else
							{
								
							}
						}
					}
					else if (currentUploadStep == 1)
					{
						compressName = "compress_" + MyTime.getCurTime()
								+ ".jpg";
						compressPath = ImageUtils.getTmpImgPath()
								+ compressName;
						afterCropCompressFile_car = new File(compressPath);
						try
						{
							if (!StringUtil.empty(orignPath))
							{
								ImageUtils.createImageThumbnail(this,
										orignPath, compressPath, 720, 80);
							}
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
						if (afterCropCompressFile_car != null
								&& afterCropCompressFile_car.exists())
						{
							String afterCropCompressPath = "file:///"
									+ compressPath;
							imageLoader.displayImage(afterCropCompressPath,
									car_photo_img, options,
									animateFirstListener);

							if (getDialog().isShowing())
							{
								
							}
							else
							{
								
							}
						}
					}
					break;
				}
				case REQUEST_CODE_LOCAL:
				{
					// 直接从相册获取
					if (data != null)
					{
						Uri selectedImage = data.getData();
						if (selectedImage != null)
						{
							// Resolves the gallery URI into the slot's file field; the display
							// below is skipped if the resolved file does not exist.
							sendPicByUri(selectedImage);
							// Any step other than 0 is treated as the car photo slot here.
							if (currentUploadStep == 0)
							{
								if (afterCropCompressFile_drive != null
										&& afterCropCompressFile_drive.exists())
								{
									imageLoader
											.displayImage(
													"file:///"
															+ afterCropCompressFile_drive
																	.getAbsolutePath(),
													travel_card_img, options,
													animateFirstListener);
								}
							}
							else
							{
								if (afterCropCompressFile_car != null
										&& afterCropCompressFile_car.exists())
								{
									imageLoader
											.displayImage(
													"file:///"
															+ afterCropCompressFile_car
																	.getAbsolutePath(),
													car_photo_img, options,
													animateFirstListener);
								}
							}
						}
					}
				}
					break;
				default:
					break;
			}
		}

	}

	private void sendPicByUri(Uri selectedImage)
	{
		// First tries the media store "_data" column to get a file path; if the query gives no
		// cursor, it falls back to treating the URI path as a file path.
		Cursor cursor = getContentResolver().query(selectedImage, null, null,
				null, null);
		String cantFindPictureMsg = getResources().getString(
				R.string.cant_find_pictures);
		if (cursor != null)
		{
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex("_data");
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			// A null path, or the literal text "null", counts as not found; a toast is shown, and
			// the slot keeps its previous file.
			if (picturePath == null || picturePath.equals("null"))
			{
				Toast toast = Toast.makeText(this, cantFindPictureMsg,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			else
			{
				if (currentUploadStep == 0)
				{
					afterCropCompressFile_drive = new File(picturePath);
				}
				else
				{
					afterCropCompressFile_car = new File(picturePath);
				}
			}

		}
		else
		{
			File file = new File(selectedImage.getPath());
			if (!file.exists())
			{
				Toast toast = Toast.makeText(this, cantFindPictureMsg,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;

			}
			else
			{
				if (currentUploadStep == 0)
				{
					afterCropCompressFile_drive = file;
				}
				else
				{
					afterCropCompressFile_car = file;
				}
			}
		}
	}

	/**
	 * select pic from the dialog
	 */
	private void selectPicDilog()
	{
		// Item 0 opens the camera and item 1 opens the gallery, matching the order of the labels.
		CharSequence[] items = { "相机拍摄", "手机相册" };
		Dialog dialog = new AlertDialog.Builder(CarOwnerCertification.this)
				.setItems(items, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int item)
					{
						switch (item)
						{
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

	/**
	 * 拍照获取图片
	 */
	private void startActionCamera()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes the full-size photo to this URI, and the result for request code 1
		// then compresses it from orignPath.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, 1);
	}

	/**
	 * 生成拍照保存的临时文件
	 */
	private Uri getCameraTempFile()
	{
		// The temporary directory is created only when external storage is mounted. Otherwise the
		// user is told, and null is returned without setting orignPath.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			File savedir = new File(ImageUtils.getTmpImgPath());
			if (!savedir.exists())
			{
				savedir.mkdirs();
			}
		}
		else
		{
			ToastUtil.toastShort(CarOwnerCertification.this,
					"无法保存上传的图片，请检查SD卡");
			return null;
		}
		// 原图
		String tempFileName = "camera_" + MyTime.getTimStamp() + ".jpg";
		// The timestamp in the name keeps each capture from overwriting an earlier one in the
		// temporary directory.
		orignPath = ImageUtils.getTmpImgPath() + tempFileName;
		orignFile = new File(orignPath);
		orignUri = Uri.fromFile(orignFile);
		return orignUri;
	}

	public void selectPicFromLocal()
	{
		Intent intent;
		// Below KitKat a generic image content picker is used; from KitKat on, the pick reads
		// directly from the external images collection. Both return to REQUEST_CODE_LOCAL.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
		{
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		}
		else
		{
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	private void uploadImageRequestHeader() throws Exception
	{
		// Shown only if not already showing, because the second upload runs while the dialog from
		// the first is still up.
		if (!getDialog().isShowing())
			getDialog().show();

		String url = URLManager.uploadImageURL;
		RequestParams params = new RequestParams();

		// 加入时间戳
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		// The timestamp is in seconds; for example 12345678 ms gives "12345". It is signed
		// together with the key, and the signature is sent as "sign".
		params.addBodyParameter("time_stamp", time_stamp);

		// 获取签名
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("time_stamp", time_stamp);
		String sign = SignatureAlgorithm.getSignature(paramsMap,
				"YOUR_SIGN_KEY");
		params.addBodyParameter("sign", sign);
		File currentThumbFile;
		// Picks the source file and the thumbnail field from currentUploadStep. The thumbnail is
		// kept in a field so it can be deleted after a successful upload.
		if (currentUploadStep == 0)
		{
			currentThumbFile_1 = ImageUtils.getUploadThumbFileForCertificate(
					CarOwnerCertification.this,
					afterCropCompressFile_drive, currentUploadStep, 5);
			currentThumbFile = currentThumbFile_1;
			params.addBodyParameter("media", currentThumbFile, "image/jpeg");

		}
		else if (currentUploadStep == 1)
		{
			currentThumbFile_2 = ImageUtils.getUploadThumbFileForCertificate(
					CarOwnerCertification.this, afterCropCompressFile_car,
					currentUploadStep, 5);
			currentThumbFile = currentThumbFile_2;

			params.addBodyParameter("media", currentThumbFile, "image/jpeg");

		}
		// Sends the request asynchronously; the result comes back through handleUploadImageData.
		uploadImageOperate(params, url);

	}

	private void uploadImageOperate(RequestParams params, String url)
	{
		// 上传文件
		XutilsHttp.uploadFile(params, url, new RequestCallBack<String>()
		{
			@Override
			public void onStart()
			{
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				Log.i(TAG, "upload image res: " + responseInfo.toString());
				// An empty or null response body leaves the dialog showing and stops the chain.
				if (responseInfo.result != null
						&& !responseInfo.result.equals(""))
				{
					try
					{
						JSONObject json = new JSONObject(responseInfo.result);

						handleUploadImageData(json);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						if (getDialog().isShowing())
						{
							getDialog().dismiss();
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				Log.i(TAG, msg.toString());
				if (getDialog().isShowing())
				{
					getDialog().dismiss();
				}
			}
		});
	}

	private void handleUploadImageData(JSONObject info) throws JSONException
	{
		// A return_status other than 1 ends the chain: the dialog is dismissed, and the error code
		// is turned into a user message.
		int return_status = info.getInt("return_status");
		if (return_status != 1)
		{
			if (getDialog().isShowing())
			{
				getDialog().dismiss();
			}
			final String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		}
		else
		{
			JSONObject mediaObj = info.getJSONObject("info").getJSONObject(
					"media");
			// Step 0 is the driving-permit upload: it deletes its thumbnail, saves its server
			// path, advances to step 1 and uploads the car photo, with the dialog still showing.
			if (currentUploadStep == 0)
			{
				// 删除临时文件
				ImageUtils.deleteFile(currentThumbFile_1);
				currentUploadStep++;
				driveCardImageURL = mediaObj.getString("savepath")
						+ mediaObj.getString("savename");
				try
				{
					uploadImageRequestHeader();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (currentUploadStep == 1)
			{
				// 删除临时文件
				ImageUtils.deleteFile(currentThumbFile_2);
				// Step 1 is the last upload; the step is reset to 0 before the form is submitted,
				// so that a later submit starts cleanly.
				currentUploadStep = 0;
				carImageURL = mediaObj.getString("savepath")
						+ mediaObj.getString("savename");
				try
				{
					dataRequest();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void dataRequest() throws IOException
	{
		// Also reached directly from the upload chain, in which case the dialog is already
		// showing.
		if (!getDialog().isShowing())
			getDialog().show();
		String url = URLManager.carOwnerCertificateInfoSubmitURL;

		HashMap<String, String> map = new HashMap<String, String>();

		// 加入时间戳
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp", time_stamp);
		// The plain string values in this map are both sent and signed, so the signature covers
		// every field of the request.
		map.put("user_id", "" + user.getId());

		map.put("vehicle_model_id", "" + carModel.getCcid());
		map.put("vehicle_model", carModel.getLevel0_title() + " "
				+ carModel.getTitle());
		map.put("phone", phone.getText().toString());
		map.put("driving_permit", driveCardImageURL);
		map.put("vehicle_photo", carImageURL);
		// The plate number is the chosen province prefix followed by the typed number.
		map.put("vehicle_code", num_province.getText().toString()
				+ car_num.getText().toString());

		map.put("vehicle_logo", carModel.getLogo() + "");
		// The signature is appended as a query parameter after the map has been turned into
		// parameters, so the sign value is not itself part of what is signed.
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		// 获取签名
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);

		XutilsHttp.get(params, url, new RequestCallBack<String>()
		{
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				Log.i(TAG, "onSuccess: " + responseInfo.result);

				// The dialog is dismissed before parsing, so it closes whether the response
				// succeeds or fails.
				if (getDialog().isShowing())
				{
					getDialog().dismiss();
				}

				if (responseInfo.result != null)
				{
					JSONObject info;
					try
					{
						info = new JSONObject(responseInfo.result);
						parseResponseInfo(info);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(HttpException e, String msg)
			{
				Log.i(TAG, "onFailure: " + msg);

				if (getDialog().isShowing())
				{
					getDialog().dismiss();
				}
			}
		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException
	{
		// Only return_status 1 with an info value of exactly "success" finishes the activity; any
		// other info value with status 1 leaves the screen open and shows no message.
		int return_status = info.getInt("return_status");
		// 返回状态失败
		if (return_status != 1)
		{
			final String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);

		}
		else
		{
			String resultInfo = info.getString("info");
			// 是否满足条件
			if (resultInfo.equals("success"))
			{
				ToastUtil.toastShort(CarOwnerCertification.this, "已提交，请等待审核通知");
				finish();
			}
		}
	}

	@Override
	public boolean filter()
	{
		// Checks car model, then plate number, then phone, and reports only the first empty one;
		// the photos are checked afterwards in submit.
		if (TextUtils.isEmpty(car_type.getText()))
		{
			ToastUtil.toastShort(this, "请选择车型");
			return false;
		}
		else if (TextUtils.isEmpty(car_num.getText()))
		{
			ToastUtil.toastShort(this, "请填写车牌号");
			return false;
		}
		else if (TextUtils.isEmpty(phone.getText()))
		{
			ToastUtil.toastShort(this, "请填写手机号");
			return false;
		}
		else
		{
			return true;
		}
	}

	private Dialog getDialog()
	{
		// Created once and reused, so every show and dismiss in the upload and submit flow acts on
		// the same dialog.
		if (mDialog == null)
		{
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the back key's down action closes the screen with RESULT_OK; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN)
		{
			setResult(RESULT_OK);
			finish();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

}
