/*
 * Abstract base for activities: onCreate drops the title bar, then runs xUtils view injection;
 * subclasses supply view setup, a boolean filter, a data request and JSON response parsing.
 */
package cn.prinovia.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.lidroid.xutils.ViewUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract  class BaseActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before any content is added to the window.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
	}
	
	public abstract void initView();
	
	public abstract boolean filter();
	
	public abstract void dataRequest() throws IOException;
	
	public abstract void parseResponseInfo(JSONObject result) throws IOException, JSONException; 
}
