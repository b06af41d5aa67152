/*
 * Shows a technician's orders on three swipeable pages, all, unfinished and finished, under a tab
 * strip. onCreate inflates the layout and injects the annotated views and the back handler.
 * initView then connects the pager to the inner adapter, connects the strip to the pager, and
 * styles the strip. The adapter creates each page's fragment the first time it is asked for and
 * keeps it in an activity field. The analytics agent is told of every resume and pause.
 */
package cn.prinovia.app.my;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import cn.prinovia.app.R;
import cn.prinovia.app.my.fragment.TechManMyOrderFragment;
import cn.prinovia.app.my.fragment.TechManMyOrderFragmentFinished;
import cn.prinovia.app.my.fragment.TechManMyOrderFragmentUnfinished;
import cn.prinovia.app.view.PagerSlidingTabStrip;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

/**
 * 技师的订单列表
 */
public class TechManMyOrderList extends FragmentActivity {
    
    private String TAG = getClass().getSimpleName();
    @ViewInject(R.id.tabs)
    PagerSlidingTabStrip tabs;
   
    private DisplayMetrics dm;

    /**
     * Cached page fragments, filled lazily by MyPagerAdapter.getItem so that each tab has at most
     * one instance per activity.
     */
    private TechManMyOrderFragment allFrg =null;
    private TechManMyOrderFragmentUnfinished unfinishedFrg = null;
    private TechManMyOrderFragmentFinished finishedFrg = null;
    
    private int currentAreaPosition = 0;
    @ViewInject(R.id.pager)
    ViewPager pager;
    
    @OnClick(R.id.back)
    public void back(View v) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tech_man_order_list_container_layout);
        ViewUtils.inject(this);
        initView();
    }

    public void initView() {
        dm = getResources().getDisplayMetrics();
        // With three pages and a limit of two, the other two pages are always within range of the
        // selected one, so no page's fragment is torn down while swiping.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // The adapter is set first so that the strip has a populated pager to build its tabs from.
        tabs.setViewPager(pager);
        // Must run after dm is assigned above, because the sizes are converted with it.
        setTabsValue();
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
     * Converts dp and sp values to pixels with the screen metrics; for example, at density 2.0 the
     * 1dp underline becomes 2px and the 2dp indicator becomes 4px.
     */
    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        tabs.setShouldExpand(true);
        // 设置Tab的分割线是透明的
        tabs.setDividerColor(Color.TRANSPARENT);
        // 设置Tab底部线的高度
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // 设置Tab Indicator的高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        // 设置Tab标题文字的大小
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        // 设置Tab Indicator的颜色
        tabs.setIndicatorColor(Color.parseColor("#01adf9"));
        // 设置选中Tab文字的颜色
        tabs.setSelectedTextColor(Color.parseColor("#01adf9"));
        // 取消点击Tab时的背景色
        tabs.setTabBackground(0);
        
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Tab titles by position; the order must match the cases in getItem.
         */
        private final String[] titles = { "全部","未完成", "完成" };

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }
        

        @Override
        public Fragment getItem(int position) {
            // getCount is 3, so only positions 0 to 2 arrive here; any other position would return
            // null.
            Fragment fragment = null;
            switch (position) {
            case 0:
                if(null == allFrg){
                    allFrg = new TechManMyOrderFragment();
                } 
                fragment = allFrg;
                break;
            
            case 1:
                if(null == unfinishedFrg){
                    unfinishedFrg = new TechManMyOrderFragmentUnfinished();
                } 
                fragment = unfinishedFrg;
                break;
            case 2:
                if(null == finishedFrg){
                    finishedFrg = new TechManMyOrderFragmentFinished();
                } 
                fragment = finishedFrg;
                break;
            default:
                break;
            }
            return fragment;
        }

    }

}
