/*
 * Robolectric tests of login, registration, password reset and change, logout, the version check
 * and the about screens, run against the in-process backend. Before each test, a wrapper on the
 * getAliUserInfo route records every user id the app asks about and then passes the request to the
 * route it replaced. After each test, that earlier route is put back. Tests read the verification
 * code the backend issued from server.store.verifyCodes once the "sent" toast shows.
 */
package cn.prinovia.app.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import cn.prinovia.app.AppTestBase;
import cn.prinovia.app.BaseApp;
import cn.prinovia.app.MainActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.UserUtil;
import cn.prinovia.app.model.User;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

public class AccountTest extends AppTestBase {
	/** The user ids whose account info the app asked for. */
	private final List<String> aliInfoAsked = new CopyOnWriteArrayList<String>();
	private BackendServer.Route aliInfo;

	@Before
	public void recordAliInfo() {
		aliInfo = server.route("getAliUserInfo", req -> {
			aliInfoAsked.add(req.get("user_id"));
			// The field is read when a request arrives, by which time it already holds the earlier
			// route.
			return aliInfo.handle(req);
		});
	}

	@After
	public void restoreAliInfo() {
		server.route("getAliUserInfo", aliInfo);
	}

	private LoginActivity openLogin() {
		MainActivity main = startApp();
		click(main, R.id.my_user);
		return next(main, LoginActivity.class);
	}

	/** Asks for a code for the phone on a register or reset screen and types it in. */
	private void typeCode(Activity screen, String phone, String sentToast) {
		type(screen, R.id.phone, phone);
		click(screen, R.id.get_ver_code);
		waitForToast(sentToast);
		type(screen, R.id.ver_code, server.store.verifyCodes.get(phone));
	}

	private RegisterActivity openRegister() {
		LoginActivity login = openLogin();
		click(login, R.id.to_reg);
		return next(login, RegisterActivity.class);
	}

	private SettingActivity openSetting(MainActivity main) {
		click(main, R.id.my_setting);
		return next(main, SettingActivity.class);
	}

	@Test
	public void logInStoresUser() {
		MainActivity main = login("13800000001", "123456");
		assertEquals("1", User.getInstance().getId());
		assertEquals("13800000001", BaseApp.get("user_phone", ""));
		assertEquals("车主小王", ((TextView) main.findViewById(R.id.my_user)).getText().toString());
		waitFor("the account info", () -> !aliInfoAsked.isEmpty());
		// A successful login asks for account info exactly once, for user 1.
		assertEquals(List.of("1"), aliInfoAsked);
	}

	@Test
	public void logInRefusesEmptyPhoneAndWrongPassword() {
		LoginActivity login = openLogin();
		click(login, R.id.login);
		// An empty phone is refused locally, with no request.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.name, "13800000001");
		type(login, R.id.psd, "654321");
		click(login, R.id.login);
		waitForToast("手机号或密码错误");
		assertFalse(UserUtil.isUserLogin());
		// The progress dialog is dismissed after the failed login, and no account info is asked
		// for.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(aliInfoAsked.isEmpty());
	}

	@Test
	public void registerWithCodeThenLogIn() {
		RegisterActivity reg = openRegister();
		typeCode(reg, "13900000009", "发送成功，请注意查收！");
		type(reg, R.id.passoword, "abcdef");
		type(reg, R.id.confirm_psd, "abcdeg");
		click(reg, R.id.register_submit);
		// A mismatched confirmation is refused before any request.
		assertEquals("密码确认不一致", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.confirm_psd, "abcdef");
		click(reg, R.id.register_submit);
		waitForToast("注册成功，请登录");
		assertTrue(reg.isFinishing());

		RegisterActivity again = openRegister();
		typeCode(again, "13900000009", "发送成功，请注意查收！");
		type(again, R.id.passoword, "abcdef");
		type(again, R.id.confirm_psd, "abcdef");
		click(again, R.id.register_submit);
		// Registering the same phone a second time is refused by the backend.
		waitForToast("该手机号已注册");

		login("13900000009", "abcdef");
		assertEquals("13900000009", User.getInstance().getPhone());
	}

	@Test
	public void resetForgottenPasswordThenLogIn() {
		LoginActivity login = openLogin();
		click(login, R.id.forget_pwd);
		ResetPassword reset = next(login, ResetPassword.class);
		typeCode(reset, "13800000001", "验证码已发送，请注意查收短信");
		type(reset, R.id.new_psd, "newpass1");
		click(reset, R.id.right);
		waitForToast("密码已重置");

		login("13800000001", "newpass1");
		assertEquals("1", User.getInstance().getId());
	}

	@Test
	public void changePasswordThenLogInWithIt() {
		SettingActivity setting = openSetting(login("13800000001", "123456"));
		click(setting, R.id.modify_password_layout);
		ModifyPassword modify = next(setting, ModifyPassword.class);
		type(modify, R.id.old_psd, "wrong1");
		type(modify, R.id.new_psd, "changed1");
		type(modify, R.id.confirm_new_psd, "changed1");
		click(modify, R.id.right);
		waitForToast("原密码错误");
		type(modify, R.id.old_psd, "123456");
		click(modify, R.id.right);
		waitForToast("修改成功");
		// Changing the password also logs the user out, so the new password is then used to log
		// in.
		assertFalse(UserUtil.isUserLogin());

		login("13800000001", "changed1");
		assertEquals("1", User.getInstance().getId());
	}

	@Test
	public void logOutClearsUser() {
		SettingActivity setting = openSetting(login("13800000001", "123456"));
		click(setting, R.id.logout);
		waitForToast("已退出");
		assertFalse(UserUtil.isUserLogin());
		// Logging out removes the stored user id as well as the in-memory user.
		assertNull(BaseApp.get("user_id", null));
		assertTrue(setting.findViewById(R.id.login).isShown());
	}

	@Test
	public void checkForUpdate() {
		SettingActivity setting = openSetting(startApp());
		click(setting, R.id.check_version_layout);
		waitForToast("已经是最新版本");

		// Raising the stored version for plate "1" makes the same check find an update and show a
		// dialog.
		server.store.find("versions", "plate", "1").put("version", "1.1");
		click(setting, R.id.check_version_layout);
		waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("有新版本，点击确定下载。",
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void aboutScreens() {
		SettingActivity setting = openSetting(startApp());
		click(setting, R.id.about_layout);
		AboutActivity about = next(setting, AboutActivity.class);
		// The about screen's content includes the app version.
		assertTrue(((TextView) about.findViewById(R.id.content)).getText().toString().contains("版本 1.0"));
		click(setting, R.id.about_layout_2);
		About_2_Activity about2 = next(setting, About_2_Activity.class);
		assertEquals("服务说明", ((TextView) about2.findViewById(R.id.title)).getText().toString());
	}
}
