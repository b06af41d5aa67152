/*
 * Shows the job-seek publishing layout, opened from JobActivity's publish button while the
 * job-seek page is selected, and offers only a back button that closes the screen.
 */
package cn.prinovia.app.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PubJobSeekActivity extends BaseActivity{

	private String TAG = this.getClass().getSimpleName();
	
	private Context context;
	
	@OnClick(R.id.back)
	public void back(View view){
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_job_seek_layout);
		context = this;
		// Injection has to follow setContentView, since the back button's click binding is
		// resolved against the inflated layout.
		ViewUtils.inject(this);
        initView();
	}

	//初始化视图
	public void initView() {
	}


	public void dataRequest() throws IOException {
		
		
	}


	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
	}


	
	public boolean filter() {
		return false;
	}
}
