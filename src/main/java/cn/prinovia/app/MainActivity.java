/*
 * On create it binds the views, opens the home tab and asks for a location. Each location fix, and
 * each city picked on the city screen, is passed to BaseApp.set, and the four-page home pager is
 * rebuilt with new item ids. Login state comes from UserUtil and the User instance. onResume
 * refreshes the name label, and onRestart starts a fresh login from the stored credentials.
 * Request codes 256 and 280 tie the login and city screens to onActivityResult.
 */
package cn.prinovia.app;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.prinovia.app.circle.CircleActivity;
import cn.prinovia.app.home.BuqiActivity;
import cn.prinovia.app.home.JobActivity;
import cn.prinovia.app.home.NewsActvity;
import cn.prinovia.app.home.OpenCityActivity;
import cn.prinovia.app.home.TechManMapActivity;
import cn.prinovia.app.home.fragment.TechServeFragment;
import cn.prinovia.app.home.fragment.TechStarFragment;
import cn.prinovia.app.model.User;
import cn.prinovia.app.msg.MsgActivity;
import cn.prinovia.app.my.CarOwnerMyOrderList;
import cn.prinovia.app.my.CarOwnerProfileActivity;
import cn.prinovia.app.my.CouponMall;
import cn.prinovia.app.my.LoginActivity;
import cn.prinovia.app.my.MyActivitiesActivity;
import cn.prinovia.app.my.MyAskAndAnswer;
import cn.prinovia.app.my.MyPrize;
import cn.prinovia.app.my.MyWallet;
import cn.prinovia.app.my.SettingActivity;
import cn.prinovia.app.my.ShakeActivity;
import cn.prinovia.app.my.TechManMyOrderList;
import cn.prinovia.app.my.TechProfileActivity;
import cn.prinovia.app.view.PagerSlidingTabStrip;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

/**
 * The main screen, with the tabs Home, Circle, Messages and My at the bottom. Home and My are
 * views of this screen; Circle and Messages are screens of their own, opened from their tabs.
 */
public class MainActivity extends FragmentActivity {

	@ViewInject(R.id.home_tab)
	View homeTab;
	@ViewInject(R.id.my_tab)
	View myTab;
	@ViewInject(R.id.tab_home)
	TextView tabHome;
	@ViewInject(R.id.tab_my)
	TextView tabMy;
	@ViewInject(R.id.my_user)
	TextView myUser;

	/**
	 * Fetched once. The profile and order taps read user_type from this object at the moment of
	 * the tap.
	 */
	private User user = User.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Binds the @ViewInject fields and the @OnClick methods. It must run after setContentView,
		// because the ids are looked up in that layout.
		ViewUtils.inject(this);
		initHome();
		showTab(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every return to this screen, so the label follows a login or logout made
		// elsewhere.
		showUser();
	}

	// back from a screen opened here: the user is read again, so the next screen shows what was saved
	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// Returns at once when no phone or password is stored. Otherwise it only sends the
			// request, and the User is updated later, in the response callback.
			UserUtil.autoLogin();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result acts only when its code equals the request code. 256 pairs with the login
		// screen started by my_user, and 280 with the city screen started by home_city. Any other
		// result, including a cancel, is ignored.
		if (requestCode == 256 && resultCode == 256) {
			showUser();
		} else if (requestCode == 280 && resultCode == 280) {
			// Only "city" is passed on here; "city_code" keeps the value written by the last
			// location fix.
			BaseApp.set("city", data.getStringExtra("city"));
			homeCity.setText(data.getStringExtra("city"));
			showHomeLists();
		}
	}

	// ---------- tabs ----------

	private void showTab(boolean home) {
		// Exactly one of the two views is visible, and the active tab's label turns base_blue
		// while the other turns text_hint.
		homeTab.setVisibility(home ? View.VISIBLE : View.GONE);
		myTab.setVisibility(home ? View.GONE : View.VISIBLE);
		tabHome.setTextColor(getResources().getColor(home ? R.color.base_blue : R.color.text_hint));
		tabMy.setTextColor(getResources().getColor(home ? R.color.text_hint : R.color.base_blue));
	}

	@OnClick(R.id.tab_home)
	public void tab_home(View view) {
		showTab(true);
	}

	@OnClick(R.id.tab_circle)
	public void tab_circle(View view) {
		startActivity(new Intent(this, CircleActivity.class));
	}

	@OnClick(R.id.tab_msg)
	public void tab_msg(View view) {
		startActivity(new Intent(this, MsgActivity.class));
	}

	@OnClick(R.id.tab_my)
	public void tab_my(View view) {
		showTab(false);
	}

	// ---------- home ----------

	@ViewInject(R.id.home_city)
	TextView homeCity;
	@ViewInject(R.id.home_tabs)
	PagerSlidingTabStrip homeTabs;
	@ViewInject(R.id.home_pager)
	ViewPager homePager;
	/** Counts the sets of lists shown; each city or position gets new lists. */
	private int homeLists = 0;

	/** Shows the stored city's lists, and again once the location fix has set the city. */
	private void initHome() {
		homeCity.setText(BaseApp.get("city", "选择城市"));
		// At start the lists appear only when a city code was saved earlier. Otherwise the home
		// pager stays empty until the first location fix.
		if (!BaseApp.get("city_code", "").equals("")) {
			showHomeLists();
		}
		LocationManagerProxy.getInstance(this).requestLocationData(LocationProviderProxy.AMapNetwork, -1, 15,
				new AMapLocationListener() {
					@Override
					public void onLocationChanged(AMapLocation location) {
						// The coordinates are stored as strings. UserUtil.autoLogin reads
						// "longitude" and "latitude" back and sends them with the login.
						BaseApp.set("longitude", String.valueOf(location.getLongitude()));
						BaseApp.set("latitude", String.valueOf(location.getLatitude()));
						BaseApp.set("city", location.getCity());
						BaseApp.set("district", location.getDistrict());
						BaseApp.set("city_code", location.getCityCode());
						homeCity.setText(location.getCity());
						showHomeLists();
					}

					// Only the AMapLocation overload does anything; this one and the other
					// callbacks are left empty.
					@Override
					public void onLocationChanged(Location location) {
					}

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}
				});
	}

	/** The service lists of types 1 to 3 (positionInContainer 0..2) and the star technicians. */
	private void showHomeLists() {
		// Captured as a final value so that this adapter's item ids stay fixed even after a later
		// call increments homeLists again.
		final int lists = ++homeLists;
		homePager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			private final String[] titles = { "保养", "美容", "维修", "明星技师" };

			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}

			@Override
			public long getItemId(int position) {
				// FragmentPagerAdapter tags its fragments by item id and reuses any fragment it
				// finds under that tag. For example, the second set of lists uses ids 20 to 23
				// instead of the first set's 10 to 13. Because none of those tags exist yet,
				// getItem builds fresh fragments.
				return lists * 10 + position;
			}

			@Override
			public Fragment getItem(int position) {
				// Page 3 holds the star technicians. Pages 0 to 2 are service lists, each told its
				// own position through the positionInContainer field.
				if (position == 3) {
					return new TechStarFragment();
				}
				TechServeFragment fragment = new TechServeFragment();
				fragment.positionInContainer = position;
				return fragment;
			}
		});
		// The tab strip is bound again each time, because a new adapter replaces the old one.
		homeTabs.setViewPager(homePager);
	}

	@OnClick(R.id.home_city)
	public void home_city(View view) {
		startActivityForResult(new Intent(this, OpenCityActivity.class), 280);
	}

	@OnClick(R.id.home_map)
	public void home_map(View view) {
		startActivity(new Intent(this, TechManMapActivity.class).putExtra("title", "附近技师"));
	}

	@OnClick(R.id.home_buqi)
	public void home_buqi(View view) {
		startActivity(new Intent(this, BuqiActivity.class));
	}

	@OnClick(R.id.home_news)
	public void home_news(View view) {
		startActivity(new Intent(this, NewsActvity.class));
	}

	@OnClick(R.id.home_job)
	public void home_job(View view) {
		startActivity(new Intent(this, JobActivity.class));
	}

	// ---------- my ----------

	private void showUser() {
		// The label shows the user's name when UserUtil sees a non-empty id, and the login prompt
		// otherwise.
		myUser.setText(UserUtil.isUserLogin() ? user.getUser_name() : "登录 / 注册");
	}

	@OnClick(R.id.my_user)
	public void my_user(View view) {
		if (!UserUtil.isUserLogin()) {
			startActivityForResult(new Intent(this, LoginActivity.class), 256);
		} else {
			// A user_type of "1" opens the car owner profile, and every other value opens the
			// technician profile.
			startActivity(new Intent(this, "1".equals(user.getUser_type()) ? CarOwnerProfileActivity.class
					: TechProfileActivity.class));
		}
	}

	@OnClick(R.id.my_orders)
	public void my_orders(View view) {
		// When nobody is logged in, isUserLogin(this) opens the login screen itself and returns
		// false, so nothing more happens. The other entries below follow the same rule, except
		// settings, which opens without a login.
		if (UserUtil.isUserLogin(this)) {
			// Here only a user_type of "2" opens the technician order list; every other value
			// opens the car owner's list.
			startActivity(new Intent(this, "2".equals(user.getUser_type()) ? TechManMyOrderList.class
					: CarOwnerMyOrderList.class));
		}
	}

	@OnClick(R.id.my_ask)
	public void my_ask(View view) {
		if (UserUtil.isUserLogin(this)) {
			startActivity(new Intent(this, MyAskAndAnswer.class));
		}
	}

	@OnClick(R.id.my_activities)
	public void my_activities(View view) {
		if (UserUtil.isUserLogin(this)) {
			startActivity(new Intent(this, MyActivitiesActivity.class));
		}
	}

	@OnClick(R.id.my_setting)
	public void my_setting(View view) {
		startActivity(new Intent(this, SettingActivity.class));
	}

	@OnClick(R.id.my_wallet)
	public void my_wallet(View view) {
		if (UserUtil.isUserLogin(this)) {
			startActivity(new Intent(this, MyWallet.class));
		}
	}

	@OnClick(R.id.my_prize)
	public void my_prize(View view) {
		if (UserUtil.isUserLogin(this)) {
			startActivity(new Intent(this, MyPrize.class));
		}
	}

	@OnClick(R.id.my_shake)
	public void my_shake(View view) {
		if (UserUtil.isUserLogin(this)) {
			startActivity(new Intent(this, ShakeActivity.class));
		}
	}

	@OnClick(R.id.my_coupon_mall)
	public void my_coupon_mall(View view) {
		if (UserUtil.isUserLogin(this)) {
			startActivity(new Intent(this, CouponMall.class));
		}
	}
}
