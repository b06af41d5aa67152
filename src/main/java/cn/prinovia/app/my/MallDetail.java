/*
 * Shows one mall item passed in through the launching Intent and lets the user go on to exchange
 * it. onCreate reads the serialized MallModel under the key "mall", and initView fills the image,
 * title, description and price from it. Nothing is fetched from the network, so dataRequest and
 * parseResponseInfo stay empty. Tapping the shake view opens ExchangeMall with the item's id and
 * price and the type "mall".
 */
package cn.prinovia.app.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.MallModel;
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

public class MallDetail extends BaseActivity {

	private String TAG = getClass().getSimpleName();
	private User user = User.getInstance();
	private Dialog mDialog;
	private MallModel model;

	@ViewInject(R.id.img)
	ImageView img;
	@ViewInject(R.id.name)
	TextView title;
	@ViewInject(R.id.description)
	TextView description;
	@ViewInject(R.id.gold_num)
	TextView gold_num;
	@ViewInject(R.id.shake)
	TextView shake;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Image display settings and the load listener both come from project factories, and initView
	 * passes both to the single image load.
	 */
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(12);
	private ImageLoadingListener listener = ImageAnimateDisplayFactory.getInstance(1);

	/**
	 * 返回
	 * @param view
	 */
	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}

	/**
	 * 摇一摇兑换
	 * @param view
	 */
	@OnClick(R.id.shake)
	public void shake(View view) {
		// Passes the item's id and price to ExchangeMall under the keys "mall_id" and "price",
		// with "type" set to "mall".
		Intent it = new Intent(MallDetail.this,ExchangeMall.class);
		it.putExtra("type", "mall");
		it.putExtra("mall_id", model.getId());
		it.putExtra("price", model.getPrice());
		startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_detail);
		ViewUtils.inject(this);
		// model is null when the extra is absent, and initView checks for that before filling any
		// view.
		model = (MallModel)getIntent().getSerializableExtra("mall");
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
		if(model!=null){
			// The full image address is the base URL followed directly by the model's image value.
			imageLoader.displayImage(URLManager.URL_IMAGE_BASE+model.getImage(), img, options,listener);
			title.setText(model.getGift_title());
			description.setText(model.getDescription());
			// The price is shown with the unit 两 appended, so a price of 30 becomes "30两".
			gold_num.setText(model.getPrice()+"两");
			// Sets a listener on the shake view that starts the same ExchangeMall Intent as
			// shake(View).
			shake.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(MallDetail.this,ExchangeMall.class);
					it.putExtra("type", "mall");
					it.putExtra("mall_id", model.getId());
					it.putExtra("price", model.getPrice());
					startActivity(it);
				}
			});
		}
	}

	/**
	 * No request is made here because all content comes from the Intent extra.
	 */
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

	/**
	 * The loading dialog is created on the first call and reused afterwards.
	 */
	public Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}

}
