/*
 * Robolectric tests for editing the car owner and technician profiles, plus static helpers that
 * CertificationTest imports. Each test logs in seeded user "1" (the owner) or "2" (the technician)
 * and opens its profile from the My tab. It changes one field through a dialog or an editor
 * activity. It then checks the toast, the profile's text, the stored user and, for some fields,
 * User.getInstance(). Editors are started for a result, so returnTo has to carry their result back
 * before the profile shows the new value.
 */
package cn.prinovia.app.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.prinovia.app.AppTestBase;
import cn.prinovia.app.MainActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.model.User;
import cn.prinovia.app.utils.DateTimeFormatUtil;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

public class ProfileTest extends AppTestBase {
	/**
	 * 60 characters, more than the 48-character signature limit and the 30-character skills limit,
	 * so typing it shows the truncation.
	 */
	static final String LONG_TEXT = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十";

	/** Opens the profile of the logged-in user from the My tab. */
	static <T extends Activity> T openProfile(MainActivity main, Class<T> profile) {
		click(main, R.id.my_user);
		return next(main, profile);
	}

	/** Hands the result the callee set back to the caller that started it for a result. */
	static void returnTo(Activity caller, Activity callee) {
		// Each call takes one intent off the caller's list of for-result starts, so the calls must
		// come in the order the activities were started.
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
				shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void chooseItem(int index) {
		// Clicks an item of the latest alert dialog. Index 0 is answered below as a camera shot
		// and index 1 as a gallery pick.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
	}

	private ObjectNode storedUser(String id) {
		return server.store.find("users", "id", id);
	}

	private CarOwnerProfileActivity ownerProfile() {
		return openProfile(login("13800000001", "123456"), CarOwnerProfileActivity.class);
	}

	private TechProfileActivity techProfile() {
		return openProfile(login("13800000002", "123456"), TechProfileActivity.class);
	}

	@Test
	public void changeAvatar() throws IOException {
		PictureHost.setUp();
		MainActivity main = login("13800000001", "123456");
		CarOwnerProfileActivity profile = openProfile(main, CarOwnerProfileActivity.class);
		click(profile, R.id.avatar);
		chooseItem(0);
		// The first shot answers the camera intent, and the second answers the crop intent started
		// after it, with a 300x300 result.
		PictureHost.shoot(profile, 640, 480);
		PictureHost.shoot(profile, 300, 300);
		waitForToast("已修改");
		String avatar = storedUser("1").path("avatar").asText();
		// The stored avatar path must be one of the uploaded files and must also be cached in the
		// User singleton.
		assertTrue(server.store.uploads.containsKey(avatar));
		assertEquals(avatar, User.getInstance().getAvatar());

		profile.finish();
		CarOwnerProfileActivity again = openProfile(main, CarOwnerProfileActivity.class);
		ImageView shown = again.findViewById(R.id.avatar);
		// A freshly opened profile has to load the uploaded avatar into a view that starts with
		// the default drawable.
		waitFor("the uploaded avatar", () -> showsLoaded(shown, R.drawable.default_avatar));
	}

	@Test
	public void avatarNeedsSdCard() {
		// With the card removed, choosing the camera only toasts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		CarOwnerProfileActivity profile = ownerProfile();
		click(profile, R.id.avatar);
		chooseItem(0);
		assertEquals("无法保存上传的图片，请检查SD卡", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changeNickname() {
		CarOwnerProfileActivity profile = ownerProfile();
		click(profile, R.id.nickname_layout);
		ModifyNickname modify = next(profile, ModifyNickname.class);
		assertEquals("车主小王", text(modify, R.id.nickname));
		type(modify, R.id.nickname, "王小车");
		click(modify, R.id.right);
		waitForToast("修改成功");
		returnTo(profile, modify);
		assertEquals("王小车", text(profile, R.id.nickname));
		assertEquals("王小车", storedUser("1").path("user_name").asText());
		// Gender keeps its seeded "1", so saving the nickname changes only the name.
		assertEquals("1", storedUser("1").path("gender").asText());
	}

	@Test
	public void changeGender() {
		CarOwnerProfileActivity profile = ownerProfile();
		click(profile, R.id.gender_layout);
		chooseItem(1);
		waitForToast("修改成功");
		assertEquals("女", text(profile, R.id.gender));
		assertEquals("2", storedUser("1").path("gender").asText());
		assertEquals("2", User.getInstance().getGender());
	}

	@Test
	public void changeSignatureOf48CharactersAtMost() {
		CarOwnerProfileActivity profile = ownerProfile();
		click(profile, R.id.signture_layout);
		ModifySignatureActivity modify = next(profile, ModifySignatureActivity.class);
		assertEquals("爱车如家", text(modify, R.id.signature));
		type(modify, R.id.signature, LONG_TEXT);
		// The field stops input at 48 characters, and the counter reads 0 left.
		assertEquals(LONG_TEXT.substring(0, 48), text(modify, R.id.signature));
		assertEquals("最多输入0字", text(modify, R.id.word_num));
		// The reset leaves exactly two toasts to count below: the editor's save and the profile's
		// own request.
		ShadowToast.reset();
		click(modify, R.id.right);
		waitForToast("修改成功");
		// only the slogan was sent, and only the slogan changed
		assertEquals("车主小王", storedUser("1").path("user_name").asText());
		assertEquals("1", storedUser("1").path("gender").asText());
		returnTo(profile, modify);
		assertEquals(LONG_TEXT.substring(0, 48), text(profile, R.id.signature));
		assertEquals(LONG_TEXT.substring(0, 48), storedUser("1").path("slogan").asText());
		// the profile sends nickname and gender again
		waitFor("the profile's own request", () -> ShadowToast.shownToastCount() == 2);
	}

	@Test
	public void chooseRegionProvinceThenCity() {
		MainActivity main = login("13800000001", "123456");
		CarOwnerProfileActivity profile = openProfile(main, CarOwnerProfileActivity.class);
		click(profile, R.id.addr_layout);
		ProvinceActivity province = next(profile, ProvinceActivity.class);
		waitFor("the provinces", () -> visibleTexts(province).contains("广东"));
		ListView provinces = province.findViewById(R.id.listview);
		shadowOf(provinces).performItemClick(visibleTexts(province).indexOf("广东") - 2);
		CityActivity city = next(province, CityActivity.class);
		waitFor("the cities", () -> visibleTexts(city).contains("深圳市"));
		// The chosen province has 3 cities, and row 1 is picked.
		assertEquals(3, ((ListView) city.findViewById(R.id.listview)).getCount());
		shadowOf((ListView) city.findViewById(R.id.listview)).performItemClick(1);
		// The city result goes to the province screen, which finishes and passes the choice on to
		// the profile.
		returnTo(province, city);
		assertTrue(province.isFinishing());
		returnTo(profile, province);
		assertEquals("广东 深圳市", text(profile, R.id.address));
		waitForToast("修改成功");
		// kept by the backend: shown when the profile is opened again from the My tab
		back(profile, main);
		waitFor("the user read again", () -> "广东".equals(User.getInstance().getProvince_name()));
		assertEquals("广东 深圳市", text(openProfile(main, CarOwnerProfileActivity.class), R.id.address));
	}

	@Test
	public void cityReplyWithoutDataClosesLoadingDialog() {
		// The next cityInfoURL reply becomes a bare ok with no data, and the screen must still
		// close its loading dialog.
		answerNext("cityInfoURL", real -> req -> BackendServer.ok());
		Robolectric.buildActivity(CityActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				CityActivity.class).putExtra("province_id", "44")).setup();
		waitForDialog();
	}

	@Test
	public void setTechnicianStartDate() {
		TechProfileActivity profile = techProfile();
		assertEquals("2010-01-01", text(profile, R.id.time));
		click(profile, R.id.time_layout);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 2 gives 2012-03-05.
		dialog.updateDate(2012, 2, 5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("设置成功");
		assertEquals("2012-03-05", text(profile, R.id.time));
		// start_time is stored as the seconds stamp that the same util computes for that date.
		assertEquals(String.valueOf(DateTimeFormatUtil.dateStringToStampSecondDate("2012-03-05")),
				storedUser("2").path("signed_info").path("start_time").asText());
	}

	@Test
	public void editTechnicianSkillsOf30CharactersAtMost() {
		TechProfileActivity profile = techProfile();
		click(profile, R.id.tech_layout);
		ModifyTechManSkills modify = next(profile, ModifyTechManSkills.class);
		assertEquals("十年钣金喷漆经验", text(modify, R.id.skills));
		type(modify, R.id.skills, LONG_TEXT);
		// The skills field stops input at 30 characters.
		assertEquals("最多输入0字", text(modify, R.id.word_num));
		click(modify, R.id.right);
		waitForToast("修改成功");
		returnTo(profile, modify);
		assertEquals(LONG_TEXT.substring(0, 30), text(profile, R.id.tech));
		assertEquals(LONG_TEXT.substring(0, 30), storedUser("2").path("signed_info").path("about").asText());
	}
}
