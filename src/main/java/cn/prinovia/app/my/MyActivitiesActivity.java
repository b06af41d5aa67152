/*
 * Shows two tabs of activities in a ViewPager, with a header above it that marks the selected tab.
 * Both pages are JoinedActivitiesFragment instances, told apart by the inParentPostion value set
 * when each is created. Tapping a header calls changeSelectedStatus and moves the pager. Swiping
 * fires onPageSelected, which updates the header the same way, so the header and the page stay in
 * step whichever way the tab changes. onResume and onPause pass the lifecycle on to the analytics
 * agent.
 */
package cn.prinovia.app.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prinovia.app.R;
import cn.prinovia.app.model.User;
import cn.prinovia.app.my.fragment.JoinedActivitiesFragment;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class MyActivitiesActivity extends FragmentActivity {

	private String TAG = this.getClass().getSimpleName();
	private User user = User.getInstance();
	private JoinedActivitiesFragment joinedFrg;
	private JoinedActivitiesFragment pubFrg;
	/**
	 * Holds the last selected tab index, written both by header taps and by page changes.
	 */
	private int currentAreaPosition = 0;

	@OnClick(R.id.back)
	public void back(View b) {
		finish();
	}

	@ViewInject(R.id.viewpager)
	ViewPager viewpager;

	@ViewInject(R.id.join_indicator)
	View join_indicator;

	@ViewInject(R.id.join_layout)
	RelativeLayout join_layout;

	@ViewInject(R.id.join_text)
	TextView join_text;

	@ViewInject(R.id.pub_indicator)
	View pub_indicator;

	@ViewInject(R.id.pub_layout)
	RelativeLayout pub_layout;

	@ViewInject(R.id.pub_text)
	TextView pub_text;

	@OnClick(R.id.join_layout)
	public void join_layout(View v) {
		// The header is restyled before the page moves. setCurrentItem then fires onPageSelected
		// for a new page, which restyles it once more to the same state.
		changeSelectedStatus(0);
		viewpager.setCurrentItem(0);
	}

	@OnClick(R.id.pub_layout)
	public void pub_layout(View v) {
		changeSelectedStatus(1);
		viewpager.setCurrentItem(1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_activites);
		ViewUtils.inject(this);
		initView();
	}

	/**
	 * The analytics resume and pause calls are made in pairs, matching the activity lifecycle.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void dataRequest() {
	}

	public boolean filter() {
		return false;
	}

	public void initView() {
		viewpager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		// Swipes reach the header only through onPageSelected; the scroll callbacks do nothing.
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int status) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				currentAreaPosition = position;
				changeSelectedStatus(position);
			}
		});

	}

	private void changeSelectedStatus(int position) {
		currentAreaPosition = position;
		// The selected tab gets base_blue text and a visible indicator, and the other tab gets the
		// ask_indicator_text colour with its indicator gone. Any position other than 0 or 1 leaves
		// the header unchanged.
		switch (position) {
		case 0:
			join_text.setTextColor(getResources().getColor(R.color.base_blue));
			join_indicator.setVisibility(View.VISIBLE);

			pub_text.setTextColor(getResources().getColor(
					R.color.ask_indicator_text));
			pub_indicator.setVisibility(View.GONE);
			break;
		case 1:
			pub_text.setTextColor(getResources().getColor(R.color.base_blue));
			pub_indicator.setVisibility(View.VISIBLE);

			join_text.setTextColor(getResources().getColor(
					R.color.ask_indicator_text));
			join_indicator.setVisibility(View.GONE);
			break;
		}
	}

	public void parseResponseInfo(JSONObject info) {

	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// This fixed count of 2 must match the two cases in getItem, which returns null for
			// any other position.
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				// Each fragment is kept in an activity field and built only once. Its
				// inParentPostion is set when it is built, so the first page gets 0 and the second
				// gets 1.
				if (joinedFrg == null) {
					joinedFrg = new JoinedActivitiesFragment(); 
					joinedFrg.inParentPostion = position; 
				}
				fragment = joinedFrg;
				break;
			case 1:
				if (pubFrg == null) {
					pubFrg = new JoinedActivitiesFragment();
					pubFrg.inParentPostion = position;
				}
				fragment = pubFrg;
				break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// These overrides only pass the call on and change nothing about how pages are created
			// or removed.
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}
}
