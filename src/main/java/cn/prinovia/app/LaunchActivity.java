/*
 * Splash screen that decides where the app starts. On first use it goes straight to the guide
 * screen. Otherwise it shows a launch image, fetching a signed ad when online, and starts a Timer
 * that after LAUNCH_TIME posts to a main-thread Handler, which opens MainActivity and records that
 * the app has been launched. Tapping a loaded ad with a valid URL opens it in WebActivity instead.
 * Each exit path cancels the timer before finishing, so the later startToMain does not open a
 * second screen.
 */
package cn.prinovia.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.home.Guide;
import cn.prinovia.app.home.WebActivity;
import cn.prinovia.app.model.AdModel;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.ObjectMapperUtil;
import cn.prinovia.app.utils.ScreenUtils;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.StringUtil;
import cn.prinovia.app.utils.XutilsHttp;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends Activity{
	
	private static final String TAG = LaunchActivity.class.getSimpleName();
	private static final int TIMER_START_ACTIVITY_CODE = 0x01;
	/**
	 * Delay in milliseconds before the timer moves on to MainActivity.
	 */
	private static int LAUNCH_TIME = 3000;// 启动时间为N秒
	
	@ViewInject(R.id.top)
	RelativeLayout top;
	@ViewInject(R.id.launch_img)
	ImageView launchImg;
	private Context context;
	
	private Intent intent;
	private Timer timer;
	
	private DisplayImageOptions options;
	private AdModel adModel;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	 private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	        /**
	         * Static and synchronized, so it is shared by every listener and kept for the life of
	         * the process: each URI fades in only the first time it is shown.
	         */
	        static final List displayedImages = Collections.synchronizedList(new LinkedList());

	        @Override
	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	            if (loadedImage != null) {
	                ImageView imageView = (ImageView) view;
	                boolean firstDisplay = ! displayedImages.contains(imageUri);
	                if (firstDisplay) {
	                    // Fades the loaded bitmap in over 800 ms; repeat displays of the same URI
	                    // appear without animation.
	                    FadeInBitmapDisplayer.animate(imageView, 800);
	                    displayedImages.add(imageUri);
	                }
	            }
	        }
	    }

	/**
	 * TimerTask runs on the Timer's background thread, so it posts here to bring startToMain back
	 * to the thread this Handler was created on.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIMER_START_ACTIVITY_CODE:
				startToMain();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch);
		ViewUtils.inject(this);
		baseInitConfig();
		initLaunchAdSize();
		// isFirstUseApp is true until startToMain stores "false", so the guide is shown until one
		// launch reaches MainActivity.
		if (isFirstUseApp()) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			Intent intent = new Intent(this, Guide.class);
			startActivity(intent);
			finish();
		} else {
			if(BaseApp.isNetworkConnected(this)){
				launchImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// adModel is null until an ad response with return_status 1 arrives, so
						// taps before that, or after a failed request, do nothing.
						if(adModel != null && StringUtil.isUrl(adModel.getUrl())){
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
							Intent intent = new Intent(LaunchActivity.this,WebActivity.class);
							intent.putExtra("launch", "true");
							intent.putExtra("title", adModel.getTitle());
							intent.putExtra("url", adModel.getUrl());
							startActivity(intent);
							finish();
						}
					}
				});
				try {
					initData();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				LAUNCH_TIME = 3000;
				launchImg.setBackgroundResource(R.drawable.default_launch);
			}
			// Scheduled in both the online and offline cases; the ad request and image load run
			// while this delay counts down.
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(TIMER_START_ACTIVITY_CODE);
				}
			}, LAUNCH_TIME);
		}
	}
	
	public void startToMain() {
		// Storing a non-empty value makes isFirstUseApp return false on later launches.
		BaseApp.set("is_first_launch", "false");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/** 项目配置初始化 */
	private void baseInitConfig() {
		// Overwrites the 800 by 480 defaults in BaseApp; the screen level computed here later
		// picks the ad image type in initData.
		BaseApp.H = ScreenUtils.getScreenHeight(this);
		BaseApp.W = ScreenUtils.getScreenWidth(this);
		BaseApp.screenTypes = ScreenUtils.getLevel(BaseApp.W, BaseApp.H);
		if(BaseApp.isNetworkConnected(this)){
			try {
				Log.i(TAG, "begin auto login!");
				UserUtil.autoLogin();	
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	//取得广告位 
	private void initLaunchAdSize() {
		RelativeLayout.LayoutParams pagerParams = (RelativeLayout.LayoutParams) top
				.getLayoutParams();
		// The top area takes 87% of the screen height: on an 800 px screen, (int) (800 * 0.87) =
		// 696.
		pagerParams.height = (int) (BaseApp.H * 0.87);
		top.setLayoutParams(pagerParams);
	}
	
	/**
	 * A stored null or empty value, including the empty default, counts as first use.
	 */
	private boolean isFirstUseApp(){
		String isFirst = BaseApp.get("is_first_launch", "");
		if((isFirst == null) || (isFirst.equals(""))){
			return true;
		}
		return false;
	}
	private void initData() throws IOException {
		String url = URLManager.splashAdURL;
		HashMap<String, String> map = new HashMap<String, String>();
		
		// Seconds since the epoch: 1234567890123 ms becomes "1234567890".
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000L);
		map.put("type", ScreenUtils.getAdImgType(BaseApp.screenTypes));
		map.put("time_stamp", time_stamp);
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		// The signature covers the type and time_stamp entries in the map; "sign" itself is added
		// only to the query string, so it is not part of what is signed.
		String sign = SignatureAlgorithm.getSignature(map,"YOUR_SIGNATURE_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG,responseInfo.result);
				if (responseInfo.result != null) {
					try {
						JSONObject result;
						result = new JSONObject(responseInfo.result);
						handleAdResponseInfo(result);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException e,

			String msg) {
				Log.i(TAG, msg);
			}
		});
	}
	/**
	 * Only return_status 1 is treated as success. adModel is replaced by a blank model first, then
	 * by the first element of "data" if there is one; the loop reads only index 0 and breaks. Any
	 * other status reads error_code as a string and passes it to ErrorCodeUtils; if that key is
	 * missing, getString throws JSONException to the caller.
	 */
	private void handleAdResponseInfo(JSONObject result) throws JSONException, IOException{
		if(result.getInt("return_status") == 1){
			adModel = new AdModel();
			if (result.has("data")) {
				JSONArray dataArray = result.getJSONArray("data");
				for (int i = 0; i < dataArray.length(); i++) {
					if(i == 0){
						JSONObject jsonObject = dataArray.getJSONObject(i);
						adModel = ObjectMapperUtil.getInstance().readValue(jsonObject.toString(), AdModel.class);
						break;
					}
				}
				loadAdImage(adModel.getImage());
			}
		 }else{
			String error_code = result.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		 }
	}
	
	/**
	 * Options are built once per activity and reused. default_launch is shown while loading, for
	 * an empty URI and on failure, and the image is cached in memory and on disk. The ad's image
	 * path is appended to URL_IMAGE_BASE.
	 */
	public void loadAdImage(String url) {
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.default_launch)         // Display Stub Image
                    .showImageForEmptyUri(R.drawable.default_launch)     // If Empty image found
                    .showImageOnFail(R.drawable.default_launch)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();
        }
        ImageLoader.getInstance()
                .displayImage(URLManager.URL_IMAGE_BASE + url,launchImg,options,
                        animateFirstListener);
    }

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause paired in every activity it measures.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override 
	public  boolean onKeyDown(int keyCode, KeyEvent event) { 
		// The first back press is consumed, so the user cannot leave the splash screen with back;
		// repeated key events still go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
		 return true; 
		} else { 
		 return super.onKeyDown(keyCode, event); 
		} 
	} 
}
