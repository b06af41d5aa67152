/*
 * Process-wide application state, set up once in onCreate: the static instance and context,
 * emoticon tables, the ImageLoader configuration and the Alibaba IM kit. Other classes read the
 * static fields and call the static helpers (dialing, preferences, version info, network check)
 * through BaseApp. Helpers that go through getInstance() need onCreate to have run first, because
 * instance is only assigned there. Screen size fields start at 800 by 480 and are overwritten by
 * the launch screen once it measures the display.
 */
package cn.prinovia.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import cn.prinovia.app.utils.ScreenUtils;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.wxlib.util.SysUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseApp extends BaseApplication {
	
    public static BaseApp instance;

    public static Context context;

    public static YWIMCore imCore;

    public static int H = 800;

    public static int W = 480;
    
    public static ScreenUtils.ScreenTypes screenTypes= ScreenUtils.ScreenTypes.LEVEL_TWO;

    /**
     * Emoticon keys in order, 1 to 104, filled by initEmoticon; mEmoticonsId maps each key to its
     * drawable id.
     */
    public static List<String> mEmoticons = new ArrayList<String>();

    public static Map<String, Integer> mEmoticonsId = new HashMap<String, Integer>();

    public static YWIMKit mIMKit;
    
    /*阿里百川appkey*/
    public static final String APP_KEY_FOR_CAR_OWNER = "YOUR_CAR_OWNER_APP_KEY";        
    public static final String APP_KEY_FOR_TECH = "YOUR_TECH_APP_KEY";
    
    public SharedPreferences pref;
    public SharedPreferences.Editor editor;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init calls below, so static helpers that use getInstance() work from
        // here on.
        instance = this;
        context = this;

        initEmoticon();
        initImageLoader(this);
        initAliIM();
    }
    public void initAliIM() {
        SysUtil.setApplication(this);
     
        // In the TCMS service process the method returns here, so mIMKit and imCore stay null in
        // that process.
        if (SysUtil.isTCMSServiceProcess(this)) { 
            return;
        }
        /* 初始化SDK */
        YWAPI.init(this, APP_KEY_FOR_CAR_OWNER);
        mIMKit = (YWIMKit) YWAPI.getIMKitInstance();
        imCore = YWAPI.createIMCore();
        /* 开启消息提醒 */
        mIMKit.setEnableNotification(true);
        mIMKit.setAppName(getResources().getString(R.string.app_name));
        mIMKit.setResId(R.drawable.ic_launcher);
        YWAPI.enableSDKLogOutput(BuildConfig.DEBUG);
    }


    public static BaseApp getInstance() {
        return instance;
    }

    /**
     * Builds keys with the number zero-padded to three digits: 7 gives "[f_007]", 42 gives
     * "[f_042]", 104 gives "[f_104]". The drawable looked up has the same name without brackets,
     * such as f_042.
     */
    private void initEmoticon() {

        for (int i = 1; i <= 104; i++) {
            String key = null;

            if (i < 10) {
                key = "[f_00" + i + "]";
            } else if (i < 100) {
                key = "[f_0" + i + "]";
            } else if (i < 1000) {
                key = "[f_" + i + "]";
            }

            int id = 0;
            if (i < 10) {
                // getIdentifier returns 0 when no drawable has that name, so a missing image maps
                // its key to 0 instead of failing.
                id = getResources().getIdentifier("f_00" + i, "drawable",
                        this.getPackageName());
            } else if (i < 100) {
                id = getResources().getIdentifier("f_0" + i, "drawable",
                        this.getPackageName());
            } else if (i < 1000) {
                id = getResources().getIdentifier("f_" + i, "drawable",
                        this.getPackageName());
            }

            mEmoticons.add(key);
            BaseApp.mEmoticonsId.put(key, id);
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still has to place the
     * call.
     */
    public static void call(Activity act, String num) {
        Uri uri = Uri.parse("tel:" + num);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        act.startActivity(intent);
    }

    @TargetApi(11)
    public static SharedPreferences getPreferences(String prefName) {
        // MODE_PRIVATE keeps the preferences file readable only by this app.
        return BaseApp.context().getSharedPreferences(prefName,
                Context.MODE_PRIVATE);
    }

    /**
     * Throws NullPointerException if called before onCreate has set instance.
     */
    public static int getVersionCode() throws PackageManager.NameNotFoundException {
        PackageManager pm = BaseApp.getInstance().getPackageManager();
        PackageInfo pi = pm.getPackageInfo(
                BaseApp.getInstance().getPackageName(), 0);
        return pi.versionCode;
    }

    public static String getVersionName() throws PackageManager.NameNotFoundException {
        PackageManager pm = BaseApp.getInstance().getPackageManager();
        PackageInfo pi = pm.getPackageInfo(
                BaseApp.getInstance().getPackageName(), 0);
        return pi.versionName;
    }

    public static void initImageLoader(Context context) {
        // Priority NORM_PRIORITY - 2 is 3, below normal UI work; LIFO loads the most recently
        // requested image first; only one size of each image is kept in memory; disk cache file
        // names are MD5 hashes of the URI, capped at 20 * 1024 * 1024 = 20971520 bytes. This must
        // run before any displayImage call, such as the launch ad.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCacheSize(20 * 1024 * 1024) // 20 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
    

	/**
	 * Returns false for a null context or when there is no active network; otherwise it reports
	 * whether the active network is available.
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

}
