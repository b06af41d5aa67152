/*
 * Robolectric tests that drive the car owner and technician certification flows end to end against
 * the in-process backend store. Each test logs in a seeded user and opens the profile from the My
 * tab. Where a form is filled, the test taps through the pickers and answers camera and gallery
 * intents with generated JPEGs through PictureHost, which needs PictureHost.setUp first. The
 * store's user record is then read back to check audit_status, the signed_info fields and the
 * sizes of the uploaded pictures. Other tests seed audit_status and signed_info directly in the
 * store before opening the profile, so it starts in the state under test.
 */
package cn.prinovia.app.my;

import static cn.prinovia.app.my.ProfileTest.chooseItem;
import static cn.prinovia.app.my.ProfileTest.openProfile;
import static cn.prinovia.app.my.ProfileTest.returnTo;
import static cn.prinovia.app.my.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.widget.ExpandableListView;
import android.widget.GridView;

import cn.prinovia.app.AppTestBase;
import cn.prinovia.app.R;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CertificationTest extends AppTestBase {

	private ObjectNode storedUser(String id) {
		// The tests put into the node this returns and expect the app to read the change, so it is
		// used both to seed a user and to inspect what the app saved.
		return server.store.find("users", "id", id);
	}

	/** Taps a row of an expanded list, as a finger on the child row would. */
	private static void clickChild(ExpandableListView list, int group, int child) {
		// An expandable list's item click takes a flat row position, so the group and child pair
		// is packed and converted to the position that performItemClick and getItemIdAtPosition
		// expect.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(null, flat, list.getItemIdAtPosition(flat));
	}

	/** The width of an uploaded picture. */
	private int uploadedWidth(String path) {
		// A path with no upload gives no bytes here, and the test then fails at data.length.
		byte[] data = server.store.uploads.get(path);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Only the header is decoded, which fills outWidth without building the bitmap.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		return bounds.outWidth;
	}

	@Test
	public void certifyAsCarOwner() throws IOException {
		PictureHost.setUp();
		// Phone 13800000001 is the seeded user "1", read back below through storedUser("1").
		CarOwnerProfileActivity profile = openProfile(login("13800000001", "123456"), CarOwnerProfileActivity.class);
		assertEquals("未认证", text(profile, R.id.certificate));
		click(profile, R.id.certificate_layout);
		CarOwnerCertification form = next(profile, CarOwnerCertification.class);
		assertEquals("13800000001", text(form, R.id.phone));

		click(form, R.id.car_layout);
		CarModelsSelectActivity cars = next(form, CarModelsSelectActivity.class);
		ExpandableListView brands = cars.findViewById(R.id.expandlistview);
		// The brand list fills in asynchronously, so its adapter is awaited before a row is
		// tapped.
		waitFor("the brands", () -> brands.getExpandableListAdapter() != null);
		clickChild(brands, 1, 0); // B: 宝马
		// Choosing a brand shows that brand's models in a popup window, which is reached through
		// the application shadow's latest popup.
		waitFor("the models", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		clickChild((ExpandableListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.expandlistview), 0, 0); // 华晨宝马: 宝马3系
		// Hands the picker's result back to the form, which then shows the text asserted on the
		// next line.
		returnTo(form, cars);
		assertEquals("宝马 宝马3系", text(form, R.id.car_type));

		click(form, R.id.num_province);
		GridView provinces = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.gridview);
		// Takes the cell at position 18 of the province grid; the expected plate below is built
		// from that cell's own text instead of a literal.
		provinces.performItemClick(null, 18, 18);
		type(form, R.id.car_num, "B12345");
		click(form, R.id.submit);
		// A submit without the licence photo is refused with a toast, so nothing is stored yet.
		waitForToast("请添加行驶证照片");

		// the car photo first, then the licence through its empty image
		click(form, R.id.car_photo_layout);
		// Item 1 of the source dialog is answered as a gallery pick, and item 0 as a camera shot
		// that writes to the intent's EXTRA_OUTPUT.
		chooseItem(1);
		PictureHost.pick(form, 800, 600);
		click(form, R.id.travel_card_img);
		chooseItem(0);
		PictureHost.shoot(form, 1200, 900);
		click(form, R.id.submit);
		waitForToast("已提交，请等待审核通知");
		assertTrue(form.isFinishing());

		ObjectNode user = storedUser("1");
		JsonNode info = user.path("signed_info");
		// "0" is the value pendingCertificationOnlyTellsToWait seeds to get the under-review
		// label.
		assertEquals("0", user.path("audit_status").asText());
		assertEquals("宝马 宝马3系", info.path("vehicle_model").asText());
		assertEquals("201", info.path("vehicle_model_id").asText());
		assertEquals("bmw.png", info.path("vehicle_logo").asText());
		assertEquals(((android.widget.TextView) provinces.getAdapter().getView(18, null, provinces)).getText() + "B12345",
				info.path("vehicle_code").asText());
		// Both stored pictures are 720 wide, although the 800 px pick and the 1200 px shot differ,
		// so the uploads are scaled before they are sent.
		assertEquals(720, uploadedWidth(info.path("driving_permit").asText()));
		assertEquals(720, uploadedWidth(info.path("vehicle_photo").asText()));
	}

	@Test
	public void pendingCertificationOnlyTellsToWait() {
		// This is set before login, so the profile opens in the review state; both rows then only
		// toast, and neither starts an activity.
		storedUser("1").put("audit_status", "0");
		CarOwnerProfileActivity profile = openProfile(login("13800000001", "123456"), CarOwnerProfileActivity.class);
		assertEquals("认证信息审核中", text(profile, R.id.certificate));
		click(profile, R.id.certificate_layout);
		assertEquals("审核中，请耐心等待", ShadowToast.getTextOfLatestToast());
		// The reset ensures that the next assertion sees a toast raised by the car_layout click,
		// not the one left from the first click.
		ShadowToast.reset();
		click(profile, R.id.car_layout);
		assertEquals("审核中，请耐心等待", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(profile).getNextStartedActivity());
	}

	@Test
	public void viewCarOwnerCertificate() {
		ObjectNode user = storedUser("1");
		// Status "1" together with a filled signed_info makes both the profile and the show screen
		// treat the owner as certified.
		user.put("audit_status", "1");
		ObjectNode info = user.putObject("signed_info");
		info.put("vehicle_model", "宝马 宝马3系");
		info.put("vehicle_code", "粤B12345");
		info.put("vehicle_logo", "bmw.png");
		info.put("phone", "13800000001");
		CarOwnerProfileActivity profile = openProfile(login("13800000001", "123456"), CarOwnerProfileActivity.class);
		assertEquals("已认证", text(profile, R.id.certificate));
		assertEquals("宝马 宝马3系", text(profile, R.id.car_type));
		click(profile, R.id.certificate_layout);
		CarOwnerCertificationInfoShow show = next(profile, CarOwnerCertificationInfoShow.class);
		assertEquals("宝马 宝马3系", text(show, R.id.car_name));
		assertEquals("粤B12345", text(show, R.id.car_num));
		assertEquals("13800000001", text(show, R.id.phone));
	}

	@Test
	public void certifyAsTechnicianInTwoSteps() throws IOException {
		PictureHost.setUp();
		// User "2" is seeded as certified (viewTechnicianCertificate relies on that), so status
		// "-1" and no signed_info make it start uncertified.
		storedUser("2").put("audit_status", "-1");
		storedUser("2").remove("signed_info");
		TechProfileActivity profile = openProfile(login("13800000002", "123456"), TechProfileActivity.class);
		assertEquals("未认证", text(profile, R.id.certificate));
		click(profile, R.id.certificate_layout);
		TechManCertification step1 = next(profile, TechManCertification.class);
		type(step1, R.id.real_name, "李明");
		type(step1, R.id.id_card, "110101198001010011");
		click(step1, R.id.photo_layout);
		chooseItem(0);
		PictureHost.shoot(step1, 600, 800);
		click(step1, R.id.submit);
		// Step 1 finishes itself after submitting, then starts step 2 with the user id "2" in the
		// "id" extra.
		waitFor("step 2", () -> step1.isFinishing());
		TechManCertificationNextStep step2 = next(step1, TechManCertificationNextStep.class);
		assertEquals("2", step2.getIntent().getStringExtra("id"));

		type(step2, R.id.post, "钣金");
		click(step2, R.id.submit);
		// A position alone is not enough, and the missing company name stops the submit.
		waitForToast("请填写单位名称");
		type(step2, R.id.comp, "京城汽修");
		click(step2, R.id.tech_title_layout);
		chooseItem(4);
		click(step2, R.id.qc_layout);
		chooseItem(0);
		PictureHost.shoot(step2, 800, 600);
		click(step2, R.id.work_layout);
		chooseItem(1);
		PictureHost.pick(step2, 1600, 1200);
		click(step2, R.id.submit);
		waitForToast("已提交，请等待审核通知");

		ObjectNode user = storedUser("2");
		JsonNode info = user.path("signed_info");
		assertEquals("0", user.path("audit_status").asText());
		assertEquals("李明", info.path("real_name").asText());
		assertEquals("京城汽修", info.path("company").asText());
		assertEquals("钣金", info.path("position").asText());
		assertEquals("高级技师", info.path("title").asText());
		// Widths are consistent with the longer side being scaled to 720: the 600x800 shot scales
		// by 0.9 to 540x720, and 800 and 1600 wide pictures both come out 720 wide.
		assertEquals(540, uploadedWidth(info.path("personal_photo").asText()));
		assertEquals(720, uploadedWidth(info.path("certificates_image").asText()));
		// the work card goes up as its thumbnail, like the certificate
		assertEquals(720, uploadedWidth(info.path("employee_card_image").asText()));
	}

	@Test
	public void viewTechnicianCertificate() {
		TechProfileActivity profile = openProfile(login("13800000002", "123456"), TechProfileActivity.class);
		assertEquals("已认证", text(profile, R.id.certificate));
		click(profile, R.id.certificate_layout);
		TechManCertificationInfoShow show = next(profile, TechManCertificationInfoShow.class);
		assertEquals("李明", text(show, R.id.real_name));
		assertEquals("京城汽修", text(show, R.id.comp));
		assertEquals("维修技师", text(show, R.id.post));
		assertEquals("高级技师", text(show, R.id.title_tv));
	}
}
