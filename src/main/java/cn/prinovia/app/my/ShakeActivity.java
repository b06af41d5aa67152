/*
 * Shake-to-draw screen: a shake vibrates, slides the two image halves apart and back, plays a
 * sound and, one second later, sends a signed draw request. initView loads four sounds on a
 * background thread and registers the ShakeListener that drives this. A success reply stores the
 * user's coins and shows a prize or no-prize dialog whose buttons start listening again. The
 * listener is started in onResume and stopped in onPause and onDestroy, so shakes are only sensed
 * while the screen is in front.
 */
package cn.prinovia.app.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.User;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.ShakeListener;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.XutilsHttp;

import com.fasterxml.jackson.core.JsonParseException;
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
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeActivity extends BaseActivity {

	@ViewInject(R.id.shakeImgUp)RelativeLayout mImgUp;
	@ViewInject(R.id.shakeImgDown)RelativeLayout mImgDn;
	@ViewInject(R.id.pb_rl)RelativeLayout pb;
	private String TAG = this.getClass().getSimpleName();
	private User user = User.getInstance();
	private SoundPool sndPool;
	/**
	 * Written by the loading thread and read on shake, hence the concurrent map. Keys 0 to 3 hold
	 * SoundPool sound ids; an entry appears only once its load call returns, and a failed openFd
	 * skips every later key.
	 */
	private ConcurrentHashMap<Integer, Integer> soundPoolMap = new ConcurrentHashMap<Integer, Integer>();
	private Vibrator mVibrator;
	private ShakeListener mShakeListener = null;
	/**
	 * Draw id sent with the request; onCreate replaces a missing intent extra with "1".
	 */
	private String shake_id = "";
	private Dialog mDialog;
	private String path;
	/**
	 * Set just before shakeResDialog and decides which buttons that dialog gets.
	 */
	private boolean isPrize = false;

	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.shake);
		ViewUtils.inject(this);
		shake_id = this.getIntent().getStringExtra("shake_id");
		if (shake_id == null) {
			shake_id = "1";
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Pairs with the stop in onPause, so sensing resumes each time the screen returns to the
		// foreground.
		if (mShakeListener != null) mShakeListener.start();
	}

	@Override
	public void initView() {
		mVibrator = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);
		loadSound();
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				startVibrato();
				startAnim();
				// Stopped at once so further shakes during the animation and the request do not
				// start another draw.
				if(mShakeListener != null){
					mShakeListener.stop();
				}
				// Sound key 0 is the shake sound, played at 1.2x speed. Key 1 is played when the
				// request is sent. A sound not loaded yet is not played.
				if (soundPoolMap.containsKey(0)) sndPool.play(soundPoolMap.get(0), 1, 1, 0, 0, 1.2f);
				// One second matches the animation length, 500 ms out plus 500 ms back.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (soundPoolMap.containsKey(1)) sndPool.play(soundPoolMap.get(1), 1, 1, 0, 0, 1);
						try {
							dataRequest();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Cancelling at one second cuts the vibration pattern short; see
						// startVibrato.
						mVibrator.cancel();
					}
				}, 1000);
			}
		});
	}

	@Override
	public void dataRequest() throws IOException {
		pb.setVisibility(View.VISIBLE);
		// The listener stays stopped while the request is in flight. Its reply or failure starts
		// it again; a draw stops it until its result dialog is closed.
		String url = URLManager.shakeURL;
		HashMap<String, String> map = new HashMap<String, String>();
		// Values are turned into strings by concatenation because the map holds only strings.
		map.put("user_id", "" + user.getId());
		map.put("shake_id", "" + shake_id);
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp", time_stamp);
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_APP_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);
		
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, responseInfo.result);
				// Progress is hidden and the listener started before parsing, so a parse error
				// still leaves the screen ready for another shake.
				pb.setVisibility(View.GONE);
				if(mShakeListener != null){
					mShakeListener.start();
				}
				if (responseInfo.result != null) {
					try {
						JSONObject info = new JSONObject(responseInfo.result);
						parseResponseInfo(info);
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
			public void onFailure(HttpException arg0, String errMsg) {
				Log.i(TAG, errMsg);
				pb.setVisibility(View.GONE);
				if(mShakeListener != null){
					mShakeListener.start();
				}
			}
		});
	}
	
	@Override
	public void parseResponseInfo(JSONObject info) throws
	IOException, JSONException {
		// Status 1 is success; any other value shows the tip for error_code and leaves the
		// listener running.
		int return_status = info.getInt("return_status");
		if (return_status != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code,this);
		} else {
			// Stopped again so no draw starts while the result dialog is open; its buttons restart
			// it.
			if(mShakeListener != null){
				mShakeListener.stop();
			}
			// Coins are stored before the draw result is checked. An "info" other than "1" or "0"
			// updates coins but shows no dialog.
			String coins = info.getString("coins");
			user.setCoins(coins);
			String data = info.getString("info");
			if (data.equals("1")) {
				isPrize = true;
				shakeResDialog("恭喜您！摇到奖品");
			} else if (data.equals("0")) {
				isPrize = false;
				shakeResDialog("很遗憾，您没有中奖");
			}
		}
	}
	
	/**
	 * A prize gets a claim button that opens MyPrize and a cancel button; no prize gets one
	 * confirm button. Every button starts the listener before dismissing, and a touch outside the
	 * dialog does not close it.
	 */
	private void shakeResDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("摇奖结果");
		builder.setMessage(msg);
		if (isPrize) {
			builder.setPositiveButton("去兑奖", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(mShakeListener != null){
						mShakeListener.start();
					}
					dialog.dismiss();
					Intent it = new Intent(ShakeActivity.this, MyPrize.class);
					startActivity(it);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(mShakeListener != null) mShakeListener.start();
					dialog.dismiss();
				}
			});
		} else {
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(mShakeListener != null) mShakeListener.start();
					dialog.dismiss();
				}
			});
		}
		Dialog dialog = builder.create();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.AnimationFade);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	@Override
	public boolean filter() {
		return false;
	}

	private void loadSound() {
		// At most four sounds play at once, on the system audio stream.
		sndPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 5);
		// Asset descriptors are opened and loaded off the UI thread.
		new Thread() {
			@Override
			public void run() {
				try {
					soundPoolMap.put(0, sndPool.load(getAssets().openFd(
							"sound/shake_sound_male.mp3"), 1));
					soundPoolMap.put(1, sndPool.load(getAssets().openFd(
							"sound/shake_match.mp3"), 1));
					soundPoolMap.put(2, sndPool.load(getAssets().openFd(
							"sound/shake_congrats_m.mp3"), 1));
					soundPoolMap.put(3, sndPool.load(getAssets().openFd(
							"sound/shake_congrats_w.mp3"), 1));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Each half moves 70% of its own height over 500 ms, the upper one up and the lower one down;
	 * a second translation, offset by 500 ms, moves it back, so the whole effect takes about one
	 * second.
	 */
	public void startAnim() { // 定义摇一摇动画动画
		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -0.7f);
		mytranslateanimup0.setDuration(500);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, +0.7f);
		mytranslateanimup1.setDuration(500);
		mytranslateanimup1.setStartOffset(500);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mImgUp.startAnimation(animup);
		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, +0.7f);
		mytranslateanimdn0.setDuration(500);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -0.7f);
		mytranslateanimdn1.setDuration(500);
		mytranslateanimdn1.setStartOffset(500);
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mImgDn.startAnimation(animdn);
	}

	public void startVibrato() {
		// The first value is a wait: off 500 ms, on 200 ms, off 500 ms, on 200 ms, with -1 meaning
		// no repeat. The second pulse would start at 1200 ms, so the cancel one second after the
		// shake drops it.
		long[] pattern = { 500, 200, 500, 200 };
		mVibrator.vibrate(pattern, -1);
	}
	
	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if(mShakeListener != null){
			mShakeListener.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mShakeListener != null){
			mShakeListener.stop();
		}
		// The pool was created in initView during onCreate, so it exists here; releasing it frees
		// all four loaded sounds.
		sndPool.release();
	}
}
