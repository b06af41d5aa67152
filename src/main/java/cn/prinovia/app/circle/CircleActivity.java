/*
 * Drives a two-tab screen whose header buttons and swipeable pager stay in step. A tap on either
 * header button and a page swipe both end in changeSelectedStatus, which recolors the two labels,
 * swaps which action icon is visible and moves the pager. The pager's adapter builds each fragment
 * once and keeps it in a field, so a successful post coming back from the publishing screen can
 * reload the circle fragment directly. The circle label opens a newly built drop-down menu, and
 * the back key is handed entirely to a double-press exit helper created in initView.
 */
package cn.prinovia.app.circle;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prinovia.app.R;
import cn.prinovia.app.UserUtil;
import cn.prinovia.app.circle.fragment.CircleFragment;
import cn.prinovia.app.circle.fragment.NearbyFriendsFragment;
import cn.prinovia.app.utils.DoubleClickExitHelper;
import cn.prinovia.app.utils.ScreenUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Hosts a two-page ViewPager under a two-tab header. The back key is routed to
 * DoubleClickExitHelper, and a tap on the circle label opens a drop-down menu.
 */
public class CircleActivity extends FragmentActivity {
	private String TAG = getClass().getSimpleName();

	/**
	 * Rows of the drop-down menu, looked up again from a newly inflated layout each time
	 * showPopMenu runs.
	 */
	private LinearLayout circleAll;
	private LinearLayout circleMy;

	@ViewInject(R.id.circle_btn)
	RelativeLayout circle_btn;
	@ViewInject(R.id.circle_text)
	TextView circle_text;
	@ViewInject(R.id.circle_indicator)
	View circle_indicator;
	@ViewInject(R.id.nearby_friends_btn)
	RelativeLayout nearby_friends_btn;
	@ViewInject(R.id.nearby_friends_text)
	TextView nearby_friends_text;
	@ViewInject(R.id.nearby_friends_indicator)
	View nearby_friends_indicator;

	@ViewInject(R.id.new_post)
	ImageView new_post;
	@ViewInject(R.id.frd_map)
	TextView frd_map;

	@ViewInject(R.id.viewpager)
	ViewPager viewpager;

	// -------------选择模块的View变量---------------
	private int currentAreaPosition = 0;
	// 周边好友
	private NearbyFriendsFragment nearbyFrdFrg;
	public CircleFragment circleFrg;
	private PopupWindow popMenu;
	private View menuLayoutView;
	/**
	 * Created in initView during onCreate, so it exists before onKeyDown can hand it a back press.
	 */
	private DoubleClickExitHelper mDoubleClickExit;

	// -------activity跳转--------------
	@OnClick(R.id.new_post)
	public void new_post(View view) {
		// 跳转
		Intent it = new Intent(this, PubCircleActivity.class);
		// Request code 273 is matched in onActivityResult, together with a result code of the same
		// value, to reload the circle list.
		startActivityForResult(it, 273);
	}

	@OnClick(R.id.frd_map)
	public void frd_map(View view) {
		// 跳转
		Intent it = new Intent(this, FriendsMapActivity.class);
		startActivity(it);
	}

	// ----------单击顶部切换事件----------------
	@OnClick(R.id.circle_btn)
	public void circle_btn(View view) {
		// Index 0 is the circle page and index 1 the nearby-friends page, matching the adapter's
		// getItem.
		changeSelectedStatus(0);
	}

	@OnClick(R.id.nearby_friends_btn)
	public void nearby_friends_btn(View view) {
		changeSelectedStatus(1);
	}

	@OnClick(R.id.circle_text)
	public void circle_text(View view) {
		// The label itself is passed as the anchor, so the menu drops down beneath it.
		showPopMenu(view);
	}

	// ----------单击顶部切换 end----------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle);
		// Injection must follow setContentView, because it binds the annotated fields and click
		// methods to views of that layout, and must precede initView, which uses viewpager.
		ViewUtils.inject(this);
		initView();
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

	public void initView() {
		mDoubleClickExit = new DoubleClickExitHelper(this);
		viewpager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

		// 左右滑动切换监听
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentAreaPosition = position;

				// ViewPager calls onPageSelected only when the selected page changes, so the
				// setCurrentItem inside changeSelectedStatus, which asks for the page already
				// selected, does not call back again.
				changeSelectedStatus(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int status) {
			}

		});
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Two pages only, so getItem never reaches its default branch.
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				// The fragment is kept in circleFrg so onActivityResult can reach it. The pager
				// only calls getItem when the fragment manager has no fragment for that position;
				// one it restores reaches circleFrg through onAttachFragment.
				if (circleFrg == null) {
					circleFrg = new CircleFragment();
				}
				fragment = circleFrg;
				break;
			case 1:
				if (nearbyFrdFrg == null) {
					nearbyFrdFrg = new NearbyFriendsFragment();
				}
				fragment = nearbyFrdFrg;
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// FragmentPagerAdapter detaches rather than removes the fragment here, so the
			// instances cached in the fields stay reusable.
			super.destroyItem(container, position, object);
		}

	}

	private void showPopMenu(View parent) {

		// The old window reference is dropped first, so the block below runs on every call and
		// builds a new layout and window each time the menu opens.
		if (popMenu != null) {
			popMenu = null;
		}
		if (popMenu == null) {

			// 加载弹出菜单布局
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			menuLayoutView = layoutInflater
					.inflate(R.layout.circle_pop_layout, null);

			circleAll = (LinearLayout) menuLayoutView
					.findViewById(R.id.circle_all);
			circleMy = (LinearLayout) menuLayoutView
					.findViewById(R.id.circle_my);

			// Width is two fifths of the screen, with integer division at each step: on a
			// 1080-pixel screen 1080 / 5 = 216, times 2 gives 432 pixels.
			popMenu = new PopupWindow(menuLayoutView,
					ScreenUtils.getScreenWidth(this) / 5 * 2,
					ViewGroup.LayoutParams.WRAP_CONTENT);

		}
		int popupWidth = menuLayoutView.getMeasuredWidth();
		int popupHeight = menuLayoutView.getMeasuredHeight();

		popMenu.setFocusable(true);
		popMenu.setOutsideTouchable(true);
		// 设置背景后，点击外部或按返回键可以关闭
		popMenu.setBackgroundDrawable(new BitmapDrawable());

		WindowManager systemService = (WindowManager) this
				.getSystemService(WINDOW_SERVICE);
		// Centers the menu under the label: with a 200-pixel label on a 1080-pixel screen, 100 -
		// 216 = -116, and the 432-pixel menu's center lands at -116 + 216 = 100, the label's
		// center.
		int xPos = circle_text.getWidth() / 2
				- ScreenUtils.getScreenWidth(this) / 5;

		// 显示在parent的正下方
		popMenu.showAsDropDown(parent, xPos, 0);

		// 全部
		circleAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The all option only closes the menu and leaves this screen as it is.
				popMenu.dismiss();

			}
		});
		// 我的
		circleMy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The personal list opens only for a logged-in user; otherwise the tap just closes
				// the menu.
				if (UserUtil.isUserLogin(CircleActivity.this)) {
					Intent it = new Intent(CircleActivity.this, MyCircle.class);
					startActivity(it);
				}
				popMenu.dismiss();
			}
		});
	}

	private void changeSelectedStatus(int position) {
		// Stored before the switch, so an index other than 0 or 1 still updates the field but
		// changes no view.
		currentAreaPosition = position;
		switch (position) {
		case 0:
			circle_text.setTextColor(getResources().getColor(R.color.white));
			circle_indicator.setVisibility(View.GONE);

			nearby_friends_text.setTextColor(getResources().getColor(
					R.color.circle_indicator_unfocus));
			nearby_friends_indicator.setVisibility(View.GONE);

			// The circle page shows the new-post button and hides the friends-map link; page 1
			// below does the opposite.
			frd_map.setVisibility(View.GONE);
			new_post.setVisibility(View.VISIBLE);
			// Smoothly scrolls to the chosen page; after a swipe the pager is already there and
			// nothing moves.
			viewpager.setCurrentItem(position, true);
			break;
		case 1:
			nearby_friends_text.setTextColor(getResources().getColor(R.color.white));
			nearby_friends_indicator.setVisibility(View.GONE);
			circle_text.setTextColor(getResources().getColor(
					R.color.circle_indicator_unfocus));
			circle_indicator.setVisibility(View.GONE);

			frd_map.setVisibility(View.VISIBLE);
			new_post.setVisibility(View.GONE);
			viewpager.setCurrentItem(position, true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof CircleFragment) {
			circleFrg = (CircleFragment) fragment;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a post that comes back with result code 273 for request code 273 triggers the
		// reload; any other result goes straight to the superclass.
		if (resultCode == 273
				&& requestCode == 273) {// 发表成功需要刷新一次列表
			try {
				// circleFrg was set either by getItem or by onAttachFragment; it is asked to load
				// page 1 with the same argument pattern MyCircle uses for its own first load.
				circleFrg.initData(true, false, false, 1);

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void dataRequest() {

	}

	public void parseResponseInfo(JSONObject info) {

	}

	public boolean filter() {
		return false;
	}

	// ---------------双击返回键退出-------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The helper's return value decides whether the back press is consumed; the default
			// back handling is not called for this key.
			return mDoubleClickExit.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	// ---------------双击返回键退出  END-------------------------

}
