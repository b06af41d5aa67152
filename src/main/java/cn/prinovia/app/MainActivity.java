package cn.prinovia.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cn.prinovia.app.model.User;
import cn.prinovia.app.my.CarOwnerProfileActivity;
import cn.prinovia.app.my.CouponMall;
import cn.prinovia.app.my.LoginActivity;
import cn.prinovia.app.my.MyPrize;
import cn.prinovia.app.my.MyWallet;
import cn.prinovia.app.my.SettingActivity;
import cn.prinovia.app.my.ShakeActivity;
import cn.prinovia.app.my.TechProfileActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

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

	private User user = User.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ViewUtils.inject(this);
		initHome();
		showTab(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		showUser();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 256 && resultCode == 256) {
			showUser();
		}
	}

	// ---------- tabs ----------

	private void showTab(boolean home) {
		homeTab.setVisibility(home ? View.VISIBLE : View.GONE);
		myTab.setVisibility(home ? View.GONE : View.VISIBLE);
		tabHome.setTextColor(getResources().getColor(home ? R.color.base_blue : R.color.text_hint));
		tabMy.setTextColor(getResources().getColor(home ? R.color.text_hint : R.color.base_blue));
	}

	@OnClick(R.id.tab_home)
	public void tab_home(View view) {
		showTab(true);
	}

	// circle and messages

	@OnClick(R.id.tab_my)
	public void tab_my(View view) {
		showTab(false);
	}

	// ---------- home ----------

	private void initHome() {
	}

	// ---------- my ----------

	private void showUser() {
		myUser.setText(UserUtil.isUserLogin() ? user.getUser_name() : "登录 / 注册");
	}

	@OnClick(R.id.my_user)
	public void my_user(View view) {
		if (!UserUtil.isUserLogin()) {
			startActivityForResult(new Intent(this, LoginActivity.class), 256);
		} else {
			startActivity(new Intent(this, "1".equals(user.getUser_type()) ? CarOwnerProfileActivity.class
					: TechProfileActivity.class));
		}
	}

	@OnClick(R.id.my_setting)
	public void my_setting(View view) {
		startActivity(new Intent(this, SettingActivity.class));
	}

	// wallet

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
