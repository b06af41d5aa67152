/*
 * Shows the technician's certification details once. onCreate sets the layout, binds the
 * @ViewInject fields through ViewUtils, then calls initView. initView copies the texts of the
 * CertificateModel held by the User singleton into four TextViews and starts three image loads
 * with shared options and a shared fade-in listener. The data is read only at creation, so later
 * changes to the User are not shown until the screen is opened again. onResume and onPause report
 * the screen to the analytics agent, and the request and parse hooks of BaseActivity are left
 * empty.
 */
package cn.prinovia.app.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.CertificateModel;
import cn.prinovia.app.model.User;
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

/**
 * Read-only view of the technician's certification, filled from the User singleton with no
 * request of its own.
 */
public class TechManCertificationInfoShow extends BaseActivity {

	@ViewInject(R.id.real_name)
	TextView real_name;

	@ViewInject(R.id.comp)
	TextView comp;

	@ViewInject(R.id.post)
	TextView post;

	@ViewInject(R.id.title_tv)
	TextView title_tv;

	@ViewInject(R.id.photo_img)
	ImageView photo_img;

	@ViewInject(R.id.qc_img)
	ImageView qc_img;

	@ViewInject(R.id.work_img)
	ImageView work_img;

	private User mUser = User.getInstance();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Type 9 is not 10, so the factory gives the default_img stub for loading, empty and failed
	 * images.
	 */
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(9);
	private ImageLoadingListener listener = ImageAnimateDisplayFactory.getInstance(1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tech_man_certification_info_show_layout);
		// Must run after setContentView and before initView, or the annotated views are still
		// null.
		ViewUtils.inject(this);
		initView();
	}

	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}

	@Override
	public void initView() {
		CertificateModel certificateModel = mUser.getSigned_info();
		// With no signed_info the views keep what the layout gives them, and no image is
		// requested.
		if (certificateModel != null) {
			real_name.setText(certificateModel.getReal_name());
			comp.setText(certificateModel.getCompany());
			post.setText(certificateModel.getPosition());
			title_tv.setText(certificateModel.getTitle());
			// Each image URL is the base address followed by the path stored in the model.
			imageLoader.displayImage(URLManager.URL_IMAGE_BASE + certificateModel.getPersonal_photo(), photo_img,
					options, listener);
			imageLoader.displayImage(URLManager.URL_IMAGE_BASE + certificateModel.getCertificates_image(), qc_img,
					options, listener);
			imageLoader.displayImage(URLManager.URL_IMAGE_BASE + certificateModel.getEmployee_card_image(), work_img,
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
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
	}

	@Override
	public boolean filter() {
		return false;
	}
}
