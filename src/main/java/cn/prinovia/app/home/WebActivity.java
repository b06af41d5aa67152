/*
 * Shows a page in a WebView, titled from the intent, and makes no server request of its own.
 * finish is overridden rather than the back button. Any exit that calls finish, including the back
 * button here, therefore starts MainActivity when the launch flag is set.
 */
package cn.prinovia.app.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.MainActivity;
import cn.prinovia.app.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the page of the "url" extra under the "title" extra. Opened from the splash ad
 * (launch="true"), it goes on to MainActivity when left.
 */
public class WebActivity extends BaseActivity {

	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.webview)
	WebView webview;

	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void initView() {
		title.setText(getIntent().getStringExtra("title"));
		// A plain WebViewClient keeps tapped links loading inside this view instead of opening a
		// separate browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void finish() {
		// Only the exact string "true" counts. A missing extra just closes the screen and returns
		// to whatever opened it.
		if ("true".equals(getIntent().getStringExtra("launch"))) {
			startActivity(new Intent(this, MainActivity.class));
		}
		super.finish();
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
