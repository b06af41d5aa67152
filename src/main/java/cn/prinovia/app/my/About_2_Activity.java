package cn.prinovia.app.my;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.BaseApp;
import cn.prinovia.app.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务说明: how the app is used, and its version.
 */
public class About_2_Activity extends BaseActivity {

	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.content)
	TextView content;

	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void initView() {
		title.setText("服务说明");
		String version = "";
		try {
			version = BaseApp.getVersionName();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		content.setText(getString(R.string.app_name) + "  版本 " + version
				+ "\n\n1. 在首页选择城市，浏览技师的服务，登录后预约上门或到店。\n2. 预约后在“我的订单”中付款、使用代金券、确认完成并评价。\n3. 积分可在钱包中兑换礼品，元宝可摇奖或兑换代金券。");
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
	public boolean filter() {
		return true;
	}

	@Override
	public void dataRequest() throws IOException {
	}

	@Override
	public void parseResponseInfo(JSONObject result) throws IOException, JSONException {
	}
}
