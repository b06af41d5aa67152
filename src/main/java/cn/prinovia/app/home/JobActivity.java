/*
 * Shows a two-page pager whose first page is a RecruitmentFragment and second a JobSeekFragment,
 * with a header row of two tabs that mirror the selected page. Tab clicks and page swipes both go
 * through changeSelectedStatus, which recolors the tab texts, toggles their indicators and records
 * the page in currentAreaPosition. The publish button reads that shared position to open either
 * the job-seek or the recruitment publishing screen. The search field is set up as a plain text
 * input whose Enter key hides the soft keyboard.
 */
package cn.prinovia.app.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prinovia.app.R;
import cn.prinovia.app.home.fragment.JobSeekFragment;
import cn.prinovia.app.home.fragment.RecruitmentFragment;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class JobActivity extends FragmentActivity{

	private String TAG = this.getClass().getSimpleName();
	
	@ViewInject(R.id.recu_layout)
	RelativeLayout recu_layout;
	
	@ViewInject(R.id.recu_text)
	TextView recu_text;
	
	@ViewInject(R.id.recu_indicator)
	View recu_indicator;
	
	@ViewInject(R.id.job_seek_layout)
	RelativeLayout job_seek_layout;
	
	@ViewInject(R.id.job_seek_text)
	TextView job_seek_text;
	
	@ViewInject(R.id.job_seek_indicator)
	View job_seek_indicator;
	
	@ViewInject(R.id.viewpager)
	ViewPager viewpager;
	
	@ViewInject(R.id.title)
    EditText etSearch;
	
	private Context context;
	
	private RecruitmentFragment recFrg;
	private JobSeekFragment jobSeekFrg;
	
	@OnClick(R.id.back)
	public void back(View view){
		finish();
	}
	
	@OnClick(R.id.pub)
	public void pub(View view){
		Intent intent = new Intent();
		// Position 1, the job-seek page, opens PubJobSeekActivity; any other value, including the
		// initial 0, opens PubRecruitmentActivity.
		intent.setClass(JobActivity.this, currentAreaPosition == 1 ? PubJobSeekActivity.class : PubRecruitmentActivity.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.recu_layout)
	public void recu_layout(View view){
		// The header is updated before the page is switched; when the page actually changes, the
		// pager's onPageSelected callback runs the same update again with the same position, so
		// the two calls agree.
		changeSelectedStatus(0);
		viewpager.setCurrentItem(0);
	}
	
	@OnClick(R.id.job_seek_layout)
	public void job_seek_layout(View view){
		changeSelectedStatus(1);
		viewpager.setCurrentItem(1);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_layout);
		context = this;
		// Injection must follow setContentView because the annotated ids are looked up in the
		// inflated layout, and initView must follow injection because it uses the injected
		// viewpager and etSearch.
		ViewUtils.inject(this);
        initView();
	}

	//初始化视图
	public void initView() {
		viewpager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);;
		etSearch.addTextChangedListener(textWacher);
		etSearch.setInputType(InputType.TYPE_CLASS_TEXT);
		etSearch.setSelectAllOnFocus(true); // 文本字段值被点击时
		etSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Only the key-down half of Enter is handled, so one press hides the keyboard once
				// rather than on both down and up.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (JobActivity.this.getCurrentFocus() != null
							&& JobActivity.this.getCurrentFocus().getWindowToken() != null) {
						imm.hideSoftInputFromWindow(JobActivity.this.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							timer.cancel();
						}
					}, 10);
				}
				// Returning false leaves the key event unconsumed, so the EditText still gets its
				// normal Enter handling.
				return false;
			}
		});
		
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				currentAreaPosition = pos;				
				changeSelectedStatus(pos);
			}	
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int statusCode) {
			}
		});
	}
	
	/**
	 * Index of the page last selected, 0 for recruitment and 1 for job seeking; it starts at 0 to
	 * match the pager's initial page.
	 */
	private int currentAreaPosition = 0;
	
	TextWatcher textWacher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 改变招募、求职的选中状态
	 * @param position
	 */
	private void changeSelectedStatus(int position) {
		currentAreaPosition = position;
		// Each case highlights its own tab in base_blue with its indicator shown, and greys the
		// other tab with its indicator GONE; a position other than 0 or 1 is stored but changes no
		// view.
		switch(position) {
		case 0:
			recu_text.setTextColor(getResources().getColor(R.color.base_blue));
			recu_indicator.setVisibility(View.VISIBLE);
			job_seek_text.setTextColor(getResources().getColor(R.color.ask_indicator_text));
			job_seek_indicator.setVisibility(View.GONE);
			break;
		case 1:
			job_seek_text.setTextColor(getResources().getColor(R.color.base_blue));
			job_seek_indicator.setVisibility(View.VISIBLE);
			recu_text.setTextColor(getResources().getColor(R.color.ask_indicator_text));
			recu_indicator.setVisibility(View.GONE);
			break;
		}
	}

	public void dataRequest() {
		
	}


	public void parseResponseInfo(JSONObject info) {
		
	}


	public boolean filter() {
		return false;
	}

	
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public int getCount() {
			return 2;
		}

		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				// Each fragment is created once and kept in the activity's field, so repeated
				// requests for the same position return the same instance.
				if (recFrg == null) {
					recFrg = new RecruitmentFragment();
				}
				fragment = recFrg;
				break;
			case 1:
				if (jobSeekFrg == null) {
					jobSeekFrg = new JobSeekFragment();
				}
				fragment = jobSeekFrg;
				break;
			default:
				break;
			}
			return fragment;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}
}
