/*
 * Lists the cities of one province and returns the one the user taps. onCreate reads province_id
 * from the intent, installs the row click handler and starts a signed GET request. The callback
 * turns the JSON reply into AreaModel objects and attaches an AreaAdapter. A tap returns the
 * chosen AreaModel under the "area" extra with result code 263, then closes the screen. One lazily
 * created loading dialog is shown when the request starts and dismissed on every outcome path.
 */
package cn.prinovia.app.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.adapter.AreaAdapter;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.AreaModel;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.ObjectMapperUtil;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.XutilsHttp;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityActivity extends BaseActivity{
	
	@ViewInject(R.id.listview)
	ListView listview;
	
	private List<AreaModel> dataList;
    
	private AreaAdapter mAdapter;
    
    private String TAG = this.getClass().getSimpleName();
    
    private Dialog mDialog;
    
    /**
     * onCreate replaces this empty default with the intent extra, which is null if the caller
     * omitted it; the "" + concatenation below then sends the text "null".
     */
    private String province_id = "";
    
    @OnClick(R.id.back)
    public void back(View view){
    	finish();
    }
    @Override
   	protected void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);
   		setContentView(R.layout.province);
   		ViewUtils.inject(this);
   		// Read before dataRequest because the request includes it.
   		province_id = getIntent().getStringExtra("province_id");
   		initView();
   		try {
   			dataRequest();
   		} catch (IOException e) {
   			e.printStackTrace();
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
	public void initView() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent it = new Intent();
				// Position indexes dataList with no offset, so rows must map one-to-one to the
				// list. Putting the model in an extra requires AreaModel to be Serializable or
				// Parcelable.
				it.putExtra("area", dataList.get(position));
				setResult(263, it);
				finish();
			}
			
		});
	}
	
	@Override
	public void dataRequest() throws IOException {
		getDialog().show();
		String url = URLManager.cityInfoURL;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Whole seconds since the epoch: 123456789 ms becomes "123456".
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		paramsMap.put("time_stamp", time_stamp);
		paramsMap.put("province_id", ""+province_id);
		// The params are built before the signature exists, so "sign" is added afterwards and is
		// not part of its own input.
		RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
		// Sign the request parameters with the API secret
		String sign = SignatureAlgorithm.getSignature(paramsMap,
				"YOUR_API_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, paramsMap, sign);
		// The request is asynchronous: dataRequest returns at once, and the callback runs later
		// with the reply.
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, responseInfo.result);
				// The dialog is dismissed here too, so a reply that cannot be read does not leave
				// it open.
				if(CityActivity.this.getDialog().isShowing()){
					CityActivity.this.getDialog().dismiss();
				}
				// A parse or mapping failure is only printed, so the list keeps whatever it showed
				// before.
				if (responseInfo.result != null) {
					try {
						JSONObject info = new JSONObject(responseInfo.result);
						CityActivity.this.parseResponseInfo(info);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i(TAG, msg);
				if(CityActivity.this.getDialog().isShowing()){
        			CityActivity.this.getDialog().dismiss();
        		}
			}

		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException {
		// getInt throws JSONException when the key is absent; onSuccess catches and prints it.
		int return_status = info.getInt("return_status");
		// Only status 1 counts as success. Any other value dismisses the dialog and shows the tip
		// mapped from error_code.
		if (return_status != 1) {
			if(CityActivity.this.getDialog().isShowing()){
				CityActivity.this.getDialog().dismiss();
    		}
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, CityActivity.this);
		} else {
			JSONArray data = info.getJSONArray("data");
			ObjectMapperUtil.getInstance();
			// If mapping yields null, no adapter is set and the list stays as it was.
			dataList = ObjectMapperUtil.getObjects(data.toString(), new TypeReference<List<AreaModel>>() {
			});
			if (dataList != null) {
				mAdapter = new AreaAdapter(CityActivity.this, CityActivity.this, dataList, 1);
				listview.setAdapter(mAdapter);
			}
			if(CityActivity.this.getDialog().isShowing()){
       			CityActivity.this.getDialog().dismiss();
       		}
		}
	}

	@Override
	public boolean filter() {
		return false;
	}
	
	/**
	 * Creates the dialog on first use and reuses that single instance for every later show and
	 * dismiss.
	 */
	public Dialog getDialog(){
    	if(mDialog == null){
    		mDialog = AlertDialogUtil.loading(this);
    	}
    	return mDialog;
    }
}
