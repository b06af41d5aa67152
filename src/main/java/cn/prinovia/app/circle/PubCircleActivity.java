/*
 * Composes a circle post from typed text and gallery pictures. Each picked picture is copied to a
 * cache file and uploaded at once. The server path returned is stored in images and shown as a
 * thumbnail. Publishing requires a logged-in user and some content, and sends the text, the
 * comma-joined paths and the saved city. On success the activity sets result 273 and finishes. One
 * lazily created loading dialog covers both uploads and publishing.
 */
package cn.prinovia.app.circle;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.BaseApp;
import cn.prinovia.app.R;
import cn.prinovia.app.UserUtil;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.User;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.ScreenUtils;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a new circle post: text and pictures from the gallery, each uploaded as it is picked.
 * Once posted it returns 273, so the list that opened it reloads.
 */
public class PubCircleActivity extends BaseActivity {

	private String TAG = getClass().getSimpleName();
	private User user = User.getInstance();
	private Dialog mDialog;
	/**
	 * Holds server paths in upload order. Only successful uploads are added, and the list is
	 * joined with commas when publishing.
	 */
	private List<String> images = new ArrayList<String>();

	@ViewInject(R.id.content)
	EditText content;
	@ViewInject(R.id.pics_layout)
	LinearLayout pics_layout;

	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}

	@OnClick(R.id.add_pic)
	public void add_pic(View view) {
		Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 1 is the one onActivityResult checks.
		startActivityForResult(it, 1);
	}

	@OnClick(R.id.pub_btn)
	public void pub_btn(View view) throws IOException {
		// The content check runs only for a logged-in user.
		if (UserUtil.isUserLogin(this) && filter()) {
			dataRequest();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_circle);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without a URI is ignored.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				uploadImage(copyToCache(data.getData()));
			} catch (IOException e) {
				// Any failure to open or copy the picture ends in a toast and no upload.
				ToastUtil.toastShort(this, getString(R.string.cant_find_pictures));
			}
		}
	}

	/** The picked picture as a file to upload. */
	private File copyToCache(Uri uri) throws IOException {
		// A millisecond-based name gives each pick its own cache file. It is named .jpg and
		// uploaded as image/jpeg whatever the source format.
		File file = new File(getCacheDir(), "pub_" + System.currentTimeMillis() + ".jpg");
		InputStream in = getContentResolver().openInputStream(uri);
		// The content resolver may return null for a URI; that case becomes the same IOException
		// as a read failure.
		if (in == null) {
			throw new IOException("no picture at " + uri);
		}
		// Try-with-resources closes the output, and the finally block closes the input. Bytes are
		// copied in 8192-byte chunks until read returns -1.
		try (OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return file;
	}

	private void uploadImage(File file) throws IOException {
		getDialog().show();
		String url = URLManager.uploadImageURL;
		RequestParams params = new RequestParams();
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		params.addBodyParameter("time_stamp", time_stamp);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Only time_stamp goes into the signed map, so the signature covers the timestamp but not
		// the file.
		paramsMap.put("time_stamp", time_stamp);
		params.addBodyParameter("sign", SignatureAlgorithm.getSignature(paramsMap, "YOUR_SIGN_KEY"));
		// Sent as a multipart body part along with the time_stamp and sign fields.
		params.addBodyParameter("media", file, "image/jpeg");
		XutilsHttp.uploadFile(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "upload image res: " + responseInfo.result);
				getDialog().dismiss();
				try {
					JSONObject info = new JSONObject(responseInfo.result);
					if (info.getInt("return_status") != 1) {
						ErrorCodeUtils.getErrorTipByCode(info.getString("error_code"), PubCircleActivity.this);
					} else {
						JSONObject media = info.getJSONObject("info").getJSONObject("media");
						// The stored path is savepath followed by savename, so "a/" and "b.jpg"
						// give "a/b.jpg".
						addPicture(media.getString("savepath") + media.getString("savename"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				getDialog().dismiss();
			}
		});
	}

	private void addPicture(String path) {
		images.add(path);
		// Thumbnails are 72 dp squares with an 8 dp right margin.
		int size = ScreenUtils.dip2px(this, 72);
		ImageView pic = new ImageView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.rightMargin = ScreenUtils.dip2px(this, 8);
		// Inserting at childCount - 1 places each thumbnail before the layout's last child, which
		// stays last.
		pics_layout.addView(pic, pics_layout.getChildCount() - 1, lp);
		ImageLoader.getInstance().displayImage(URLManager.URL_IMAGE_BASE + path, pic,
				ImageDisplayOptionFactory.getInstance(9));
	}

	@Override
	public boolean filter() {
		// A post is rejected only when the trimmed text is empty and no picture was uploaded. A
		// post with pictures only is allowed.
		if (TextUtils.isEmpty(content.getText().toString().trim()) && images.isEmpty()) {
			ToastUtil.toastShort(this, "请输入内容");
			return false;
		}
		return true;
	}

	@Override
	public void dataRequest() throws IOException {
		getDialog().show();
		String url = URLManager.pubPostURL;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
		map.put("user_id", user.getId() + "");
		// The content is sent untrimmed.
		map.put("content", content.getText().toString());
		// For example, ["a.jpg", "b.jpg"] gives "a.jpg,b.jpg", and an empty list gives "".
		map.put("images", TextUtils.join(",", images));
		// Falls back to "" when no city is saved.
		map.put("location", BaseApp.get("city", ""));
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				getDialog().dismiss();
				try {
					parseResponseInfo(new JSONObject(responseInfo.result));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				getDialog().dismiss();
			}
		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws JSONException {
		if (info.getInt("return_status") != 1) {
			ErrorCodeUtils.getErrorTipByCode(info.getString("error_code"), this);
		} else {
			ToastUtil.toastShort(this, "发布成功");
			// 273 is the result code that tells the opening list to reload.
			setResult(273);
			finish();
		}
	}

	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}
}
