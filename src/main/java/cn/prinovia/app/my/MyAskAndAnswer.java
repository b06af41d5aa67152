/*
 * Shows the user's questions and answers as two ViewPager pages, using MyAskFragment and
 * MyAnswerFragment, under a header that marks the selected tab. Tapping a header calls
 * changeSelectedStatus and moves the pager, and swiping updates the header through onPageSelected,
 * so both stay in step. The adapter builds each fragment once and keeps it in the activity.
 */
package cn.prinovia.app.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prinovia.app.R;
import cn.prinovia.app.my.fragment.MyAnswerFragment;
import cn.prinovia.app.my.fragment.MyAskFragment;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAskAndAnswer extends FragmentActivity {

	private String TAG = this.getClass().getSimpleName();
	private MyAskFragment askFrg;
	private MyAnswerFragment ansFrg;
	private int currentAreaPosition = 0;

	@OnClick(R.id.back)
	public void back(View b) {
		finish();
	}

	@ViewInject(R.id.viewpager)
	ViewPager viewpager;

	@ViewInject(R.id.ask_indicator)
	View ask_indicator;

	@ViewInject(R.id.ask_layout)
	RelativeLayout ask_layout;

	@ViewInject(R.id.ask_text)
	TextView ask_text;

	@ViewInject(R.id.ans_indicator)
	View ans_indicator;

	@ViewInject(R.id.ans_layout)
	RelativeLayout ans_layout;

	@ViewInject(R.id.ans_text)
	TextView ans_text;

	@OnClick(R.id.ask_layout)
	public void ask_layout(View v) {
		// Restyling comes before the page move. When the page changes, onPageSelected applies the
		// same styling again.
		changeSelectedStatus(0);
		viewpager.setCurrentItem(0);
	}

	@OnClick(R.id.ans_layout)
	public void ans_layout(View v) {
		changeSelectedStatus(1);
		viewpager.setCurrentItem(1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_and_answer_layout);
		ViewUtils.inject(this);
		initView();
	}

	public void dataRequest() throws IOException {
	}

	public boolean filter() {
		return false;
	}

	public void initView() {
		viewpager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		// Only onPageSelected reacts to paging; the scroll callbacks do nothing.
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
		// The chosen tab gets base_blue text and its indicator, and the other tab is greyed to
		// ask_indicator_text with its indicator gone. Positions other than 0 and 1 change nothing.
		switch (position) {
		case 0:
			ask_text.setTextColor(getResources().getColor(R.color.base_blue));
			ask_indicator.setVisibility(View.VISIBLE);

			ans_text.setTextColor(getResources().getColor(
					R.color.ask_indicator_text));
			ans_indicator.setVisibility(View.GONE);
			break;
		case 1:
			ans_text.setTextColor(getResources().getColor(R.color.base_blue));
			ans_indicator.setVisibility(View.VISIBLE);

			ask_text.setTextColor(getResources().getColor(
					R.color.ask_indicator_text));
			ask_indicator.setVisibility(View.GONE);
			break;
		}
	}

	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException {

	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Must agree with getItem, which handles only positions 0 and 1 and returns null for
			// any other.
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				// Fragments are built lazily and kept in the activity, so getItem returns the same
				// instance if it is asked for a position again.
				if (askFrg == null) {
					askFrg = new MyAskFragment();
				}
				fragment = askFrg;
				break;
			case 1:
				if (ansFrg == null) {
					ansFrg = new MyAnswerFragment();
				}
				fragment = ansFrg;
				break;
			}
			return fragment;
		}
	}
}
