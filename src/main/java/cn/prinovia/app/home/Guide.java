/*
 * Shows the guide layout. The start button stores is_first_launch as "false" in BaseApp, opens
 * MainActivity, and closes this screen so Back does not return to it. It makes no server request,
 * and its BaseActivity hooks are empty.
 */
package cn.prinovia.app.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.BaseApp;
import cn.prinovia.app.MainActivity;
import cn.prinovia.app.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown on the first launch only: it marks is_first_launch, so LaunchActivity skips it later.
 */
public class Guide extends BaseActivity {

	@OnClick(R.id.start)
	public void start(View view) {
		// Stored as the string "false", so readers must compare strings.
		BaseApp.set("is_first_launch", "false");
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		ViewUtils.inject(this);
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
