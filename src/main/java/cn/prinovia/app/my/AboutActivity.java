/*
 * Shows a page title and a body built from the app name, its version and a paragraph. The title
 * and paragraph come from pageTitle and pageText, which About_2_Activity overrides to show other
 * wording on the same layout. onCreate looks up both views and wires the back button before
 * calling initView, so the views exist when the text is applied. dataRequest and parseResponseInfo
 * are empty, and page resume and pause are reported to MobclickAgent.
 */
package cn.prinovia.app.my;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.BaseApp;
import cn.prinovia.app.R;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于我们: the app's name and version.
 */
public class AboutActivity extends BaseActivity {

	// Found by id, not injected: injection sees only the fields of the class itself, and
	// About_2_Activity extends this one.
	TextView title;
	TextView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}

	@Override
	public void initView() {
		title.setText(pageTitle());
		// Stays empty if the version lookup fails, so the body then shows the name and 版本 with
		// nothing after them.
		String version = "";
		try {
			version = BaseApp.getVersionName();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		content.setText(getString(R.string.app_name) + "  版本 " + version + "\n\n" + pageText());
	}

	protected String pageTitle() {
		return "关于我们";
	}

	protected String pageText() {
		return "车主在这里找到身边的技师，预约上门或到店的汽车服务；技师在这里展示技能、接单。";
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
