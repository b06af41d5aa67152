/*
 * Builds a four-tab order pager. ViewUtils.inject fills the tabs and pager fields and binds the
 * back method to the back view. initView then sets an adapter that makes one fragment per title
 * and links the tab strip to the pager. Injection must run before initView, or both fields are
 * still null there.
 */
package cn.prinovia.app.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.prinovia.app.R;
import cn.prinovia.app.my.fragment.CarOwnerOrderListFragment;
import cn.prinovia.app.view.PagerSlidingTabStrip;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

/**
 * 车主的订单列表: all, unpaid, paid and done orders, one CarOwnerOrderListFragment a tab.
 */
public class CarOwnerMyOrderList extends FragmentActivity {

	@ViewInject(R.id.tabs)
	PagerSlidingTabStrip tabs;
	@ViewInject(R.id.pager)
	ViewPager pager;

	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tech_man_order_list_container_layout);
		ViewUtils.inject(this);
		initView();
	}

	public void initView() {
		// Keeps up to three pages on each side of the current one alive. With four tabs, that
		// holds every fragment once it is created, so switching tabs does not rebuild a list.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		tabs.setViewPager(pager);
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

	public class MyPagerAdapter extends FragmentPagerAdapter {

		/** Tab i shows the orders of positionInFarther i. */
		private final String[] titles = { "全部", "未付款", "已付款", "已完成" };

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
			// FragmentPagerAdapter calls this only when no fragment for the position exists in the
			// manager yet; position 2, for example, yields a fragment with positionInFarther 2,
			// the 已付款 tab.
			CarOwnerOrderListFragment fragment = new CarOwnerOrderListFragment();
			fragment.positionInFarther = position;
			return fragment;
		}
	}
}
