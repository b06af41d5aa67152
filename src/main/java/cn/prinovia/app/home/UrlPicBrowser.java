/*
 * Full-screen browser that pages through a list of remote images, one PicFragment per entry. The
 * list and the starting page come from saved state or intent extras, and position tracks the shown
 * page for the save button, the rotate button and image loading. The static PicFragment.browser
 * points back here, so fragments can call loadSmallBitmap. For the current page it attaches the
 * static zoom helper mAttacher and loads the full image. mAttacher's matrix changes are compared
 * with DISPLAY_WIDTH to set the pager's static scrollDirection, and the rotate button turns the
 * image in 90-degree steps.
 */
package cn.prinovia.app.home;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.home.fragment.PicFragment;
import cn.prinovia.app.model.ImageInfoModel;
import cn.prinovia.app.utils.DepthPageTransformer;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.ScreenUtils;
import cn.prinovia.app.utils.ToastUtil;
import cn.prinovia.app.view.CirclePageIndicator;
import cn.prinovia.app.view.ImgBrowserViewPager;
import cn.prinovia.app.view.ProgressWheel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoViewAttacher;

public class UrlPicBrowser extends FragmentActivity{

    public static final String TAG = "UrlPicBrowser";
    /**
     * Static and replaced each time loadSmallBitmap runs for the current page. The rotate button
     * and loadBitmap's callbacks use whichever attacher was made last.
     */
    public static PhotoViewAttacher mAttacher;
    /**
     * Screen extent along the current orientation, 0 until initDisplayWidth runs;
     * MatrixChangeListener compares image edges with it.
     */
    public static int DISPLAY_WIDTH = 0;

    private ImgBrowserViewPager mViewPager;
    private CirclePageIndicator mIndicator;
    private FragmentManager fm;
    private ImageViewPagerAdapter mAdapter;

    private ArrayList<ImageInfoModel> imagelList = new ArrayList<ImageInfoModel>();
    /**
     * Maps a page index, as a string, to the url whose save was requested, so each page is
     * downloaded at most once.
     */
    private HashMap<String, String> loadedMap = new HashMap<String, String>();
    private int picsCount;
    private int position;

    private ProgressWheel progressWheel;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions coverOptions = ImageDisplayOptionFactory.getInstance(2);
    private DisplayImageOptions picOptions = ImageDisplayOptionFactory.getInstance(5);
    private Button saveButton,rotateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.urlpic_browser_v);
        bundView();
        initBase(savedInstanceState);
        initData();
        initListent();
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

    /**
     * The page is marked before the download starts, so any later tap on it gets the toast however
     * that download ends.
     */
    private void loadImage(String picUrl) {

        loadedMap.put(position+"", picUrl);

        Log.e(TAG, "------------"+picUrl);

        String curImgUrl = URLManager.URL_IMAGE_BASE + picUrl;
        downloadImg(this, curImgUrl);
    }

    private void bundView() {
        mViewPager = (ImgBrowserViewPager) findViewById(R.id.view_pager);
        mIndicator = (CirclePageIndicator) findViewById(R.id.pic_indicator_v);
        progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
        saveButton = (Button) findViewById(R.id.save_btn);
        rotateButton = (Button) findViewById(R.id.rotate_btn);
    }

    private void initBase(Bundle savedInstanceState) {
        // On re-creation the saved bundle takes over from the intent. The keys must match those
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            imagelList = (ArrayList<ImageInfoModel>)savedInstanceState.getSerializable("ImageInfoModelList");
            position = savedInstanceState.getInt("position");
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                imagelList = (ArrayList<ImageInfoModel>)bundle.getSerializable("ImageInfoModelList");
                position = bundle.getInt("position");
            }
        }

        // The page indicator is hidden for a null list or one with fewer than two images.
        if (imagelList == null || imagelList.size() < 2) {
            mIndicator.setVisibility(View.GONE);
        }
    }

    private void initData() {
        picsCount = imagelList.size();

        // Set before any page is built, because matrix callbacks from the first image already
        // compare with it.
        initDisplayWidth(getResources().getConfiguration());

        fm = getSupportFragmentManager();
        mAdapter = new ImageViewPagerAdapter(fm);
        // Must be set before setAdapter creates the fragments that call back into this activity.
        PicFragment.browser = this;
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        mViewPager.setAdapter(mAdapter);
        // The indicator and the pager both start at the same position so they agree on the first
        // page.
        mIndicator.setViewPager(mViewPager, position);
        mViewPager.setCurrentItem(position);
        initPage();
    }

    public void exitActivity() {
        finish();
    }

    private void initPage() {
    }

    private void initListent() {
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (loadedMap.containsKey(position + "")) {
                    ToastUtil.toastShort(UrlPicBrowser.this,"图片已下载");
                } else {
                    loadImage(imagelList.get(position).url);
                }
            }
        });

        rotateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Works only when a zoom helper exists and can zoom. Steps run 90, 180, 270, 360,
                // then back to 90 because 360 is not below 360, so 0 is reached only through a
                // page change.
                if(mAttacher != null && mAttacher.canZoom()) {
                    if(rotation < 360) {
                        rotation += 90;
                    } else {
                        rotation = 90;
                    }
                    mAttacher.setPhotoViewRotation(rotation);
                }
            }

        });

        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // The parameter shadows the field, so the field is set through the outer instance;
                // save and rotate then act on the new page.
                UrlPicBrowser.this.position = position;
                // Each new page starts unrotated, so its first rotate tap gives 90.
                rotation = 0;
            }

        });
    }

    private void initDisplayWidth(Configuration config) {
        // Landscape takes ScreenUtils' height and portrait its width; any other orientation keeps
        // the previous value.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DISPLAY_WIDTH = ScreenUtils.getScreenHeight(this);
        } else if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
            DISPLAY_WIDTH = ScreenUtils.getScreenWidth(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e(TAG , "-------onConfigurationChanged----config:"+newConfig);
        // Refreshed before super runs, so later matrix callbacks use the new orientation's width.
        initDisplayWidth(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("position", position);
        outState.putSerializable("ImageInfoModelList", imagelList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Only the key-down of back is consumed and it finishes the activity; all other keys go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            backWithResult(RESULT_OK);
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private void backWithResult(int result) {
        finish();
    }

    /**
     * Called by fragments. Every page gets the cover-options image, and on completion it hides the
     * progress wheel and refreshes the current attacher. Only the page whose stamped index equals
     * position also gets a new attacher and a second load of the same url with picOptions.
     */
    public void loadSmallBitmap(ImageInfoModel imageInfo, ImageView image) {
        String curImg = URLManager.URL_IMAGE_BASE + imageInfo.url;

        imageLoader.displayImage(curImg, image,coverOptions,new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressWheel.setVisibility(View.GONE);
                if(mAttacher != null) {
                    mAttacher.update();
                }
            }
        });

        if (imageInfo.index == position) {
            mAttacher = new PhotoViewAttacher(image);
            loadBitmap(imageInfo, image);
        }
    }

    public void loadBitmap(ImageInfoModel imageInfo, final ImageView image) {
        // Expects mAttacher to be set already, as loadSmallBitmap does just before calling this.
        mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
        String bigImg = URLManager.URL_IMAGE_BASE + imageInfo.url;
        progressWheel.setVisibility(View.GONE);
        imageLoader.displayImage(bigImg, image,picOptions,new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressWheel.setVisibility(View.GONE);
                mAttacher.update();
                // Once the full image has loaded, a single tap on it closes the browser.
                mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                    @Override
                    public void onViewTap(View view, float x, float y) {
                        exitActivity();
                    }
                });
            }
        },new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view,
                                         int current, int total) {
                Log.i(TAG , "----------ok------:"+current+" || "+total);
                // A zero total is skipped to avoid dividing by zero. Progress is scaled to a
                // 360-step wheel: 512 of 2048 gives 360*512/2048 = 90.
                if (total != 0) {
                    progressWheel.setProgress(360 * current / total);
                    progressWheel.incrementProgress();
                }
            }
        });
    }

    /**
     * Fetches the url through the shared ImageLoader without a target view, and every callback
     * here is empty.
     */
    public static void downloadImg(Context context, String curImgUrl) {
        Log.e(TAG,"-----下载图片----");
        ImageLoader.getInstance().loadImage(curImgUrl, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }
            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(final String imageUri, View view,
                                          final Bitmap bitmap) {
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Page count follows the current list size. FragmentStatePagerAdapter may destroy off-screen
     * fragments and call getItem again later.
     */
    class ImageViewPagerAdapter extends FragmentStatePagerAdapter {
        public ImageViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return imagelList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Stamps each entry with its page index so loadSmallBitmap can tell whether it is the
            // current page.
            imagelList.get(position).index = position;

            return PicFragment.newInstance(imagelList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            super.destroyItem(container, position, object);
        }
    }
    /**
     * Rotation in degrees of the current page, reset to 0 on page change and cycled by the rotate
     * button.
     */
    private int rotation = 0;
    /**
     * Sets scrollDirection by where the image's edges sit against DISPLAY_WIDTH. Both edges inside
     * give 2, only the left edge inside gives 1, only the right edge inside gives -1, and both
     * outside give 0. With width 1080, left 0 and right 2000 gives 1, while left -200 and right
     * 1500 gives 0.
     */
    class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

        @Override
        public void onMatrixChanged(RectF rect) {
            if(rect.left >= 0 && rect.right <= DISPLAY_WIDTH) {
                ImgBrowserViewPager.scrollDirection = 2;
            } else {
                if(rect.left >= 0) {
                    ImgBrowserViewPager.scrollDirection = 1;
                } else if(rect.right <= DISPLAY_WIDTH) {
                    ImgBrowserViewPager.scrollDirection = -1;
                } else {
                    ImgBrowserViewPager.scrollDirection = 0;
                }
            }
        }
    }

}
