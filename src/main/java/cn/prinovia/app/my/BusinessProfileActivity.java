/*
 * An empty activity that keeps the base activity's contract: setup, request and response hooks do
 * nothing, and its input check always returns false.
 */
package cn.prinovia.app.my;

import cn.prinovia.app.BaseActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessProfileActivity extends BaseActivity
{

	@Override
	public void initView()
	{

	}

	@Override
	public boolean filter()
	{
		return false;
	}

	@Override
	public void dataRequest() throws IOException
	{

	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException
	{

	}
}
