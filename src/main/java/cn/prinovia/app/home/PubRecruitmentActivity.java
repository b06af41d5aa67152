/*
 * First step of publishing a recruitment post, reached from JobActivity's publish button when the
 * recruitment page is selected; its next button moves on to PubRecruitment_2_Activity and back
 * closes it.
 */
package cn.prinovia.app.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PubRecruitmentActivity extends BaseActivity{

	private String TAG = this.getClass().getSimpleName();
	
	private Context context;
	
	@OnClick(R.id.back)
	public void back(View view){
		finish();
	}
	
	@OnClick(R.id.next_step)
	public void next_step(View view){
		// The next step is started on top of this one rather than replacing it, so back from step
		// two returns here.
		Intent intent = new Intent(PubRecruitmentActivity.this,PubRecruitment_2_Activity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_recruitment_layout);
		context = this;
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
