/*
 * Robolectric tests drive the home tab, the booking flow and the technician screens against the
 * in-process backend in server.store, using the steps of HomeTestBase. Each test edits or copies
 * store rows first, then sets the host location and starts MainActivity, either through
 * startInBeijing or by logging in. It moves between screens with next() and uses waitFor until the
 * backend's answers reach a list, a text or a toast. refuseNext and changeNext rewrite only the
 * next answer of one route, and failNext is armed the same way, so each is called just before the
 * scroll, pull or click that must meet it. Results of child screens reach their caller only
 * through returnResult.
 */
package cn.prinovia.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.prinovia.app.BaseApp;
import cn.prinovia.app.MainActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.model.TechManModel;
import cn.prinovia.app.my.CarModelsSelectActivity;
import cn.prinovia.app.my.LoginActivity;

import com.alibaba.mobileim.StandInChattingActivity;
import com.amap.api.maps2d.model.Marker;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The fixed screen size and density keep the list heights, and so the rows that scrollToEnd can
 * bring into view, the same on every host.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest extends HomeTestBase {

	/**
	 * Throws if the id is missing from the activity or is not a TextView.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The service list of the home tab's page, the one shown last. */
	private static ListView homeList(MainActivity main, int position) {
		// Pager pages are fragments tagged "android:switcher:<pager id>:<item id>". The loop
		// probes item ids 10, 20, 30 and 40 plus the position, so position 1 tries 11, 21, 31 and
		// 41. The last page found wins, and null, which rowCount reads as 0, means none is built
		// yet.
		ListView found = null;
		for (int lists = 1; lists < 5; lists++) {
			ListView list = pageList(main, R.id.home_pager, lists * 10 + position, R.id.listview);
			found = list != null ? list : found;
		}
		return found;
	}

	/** J19: the located city, or one from the list, becomes the city of the lists. */
	@Test
	public void chooseLocatedOrListedCity() {
		MainActivity main = startInBeijing();
		click(main, R.id.home_city);
		OpenCityActivity open = next(main, OpenCityActivity.class);
		// The located city is filled in asynchronously, so the row is only tapped once it shows.
		waitFor("the located city", () -> text(open, R.id.local_city).equals("北京市"));
		click(open, R.id.loacl_layout);
		assertTrue(open.isFinishing());
		// The picker hands the chosen city back as the "city" extra of its result intent.
		assertEquals("北京市", shadowOf(open).getResultIntent().getStringExtra("city"));
		// Robolectric does not deliver activity results by itself, so the picker's code and intent
		// are passed to the home screen here.
		returnResult(main, open);

		click(main, R.id.home_city);
		OpenCityActivity again = next(main, OpenCityActivity.class);
		clickChild((ExpandableListView) again.findViewById(R.id.expandlistview_opencity), 1, 0);
		// 280 is the result code the picker sets for a city chosen from the list. It is checked
		// before delivery, while the picker still holds it.
		assertEquals(280, shadowOf(again).getResultCode());
		returnResult(main, again);
		// Delivering the result stores the city code in BaseApp and renames the header. The list
		// then reloads for that city, whose store data gives one row priced 150.
		assertEquals("021", BaseApp.get("city_code", ""));
		assertEquals("上海市", text(main, R.id.home_city));
		waitFor("Shanghai's services", () -> rowCount(main, R.id.listview) == 1
				&& rowText(main, R.id.listview, 0, R.id.price).equals("150"));
	}

	@Test
	public void locatedCityNotOpenIsRefused() {
		// These coordinates resolve to a city with code "029", whose service is not open.
		locateAt(34.2610, 108.9470);
		MainActivity main = startApp();
		waitFor("the fix", () -> BaseApp.get("city_code", "").equals("029"));
		click(main, R.id.home_city);
		OpenCityActivity open = next(main, OpenCityActivity.class);
		waitFor("the located city", () -> text(open, R.id.local_city).equals("西安市"));
		click(open, R.id.loacl_layout);
		assertEquals("定位城市尚未开通服务", ShadowToast.getTextOfLatestToast());
		// The refusal only shows a toast, and the picker stays open for another choice.
		assertFalse(open.isFinishing());
	}

	/** J20: the services of the located city, nearest first, with their distance; more on scroll. */
	@Test
	public void serviceListsOfTheLocatedCity() {
		// 21 copies of service 2 make the located city's list run past one page.
		for (int i = 0; i < 21; i++) {
			ObjectNode copy = server.store.find("services", "id", "2").deepCopy();
			copy.put("title", "保养" + i);
			server.store.insert("services", copy);
		}
		MainActivity main = startInBeijing();
		assertEquals("东城区", BaseApp.get("district", ""));
		assertEquals("北京市", text(main, R.id.home_city));
		// The first page holds 20 rows. Row 0 shows its distance in metres and row 1 in
		// kilometres.
		assertEquals(20, rowCount(main, R.id.listview));
		assertEquals("小保养套餐", rowText(main, R.id.listview, 0, R.id.name));
		assertEquals("893米", rowText(main, R.id.listview, 0, R.id.distance));
		assertEquals("6千米", rowText(main, R.id.listview, 1, R.id.distance));

		// Reaching the last row loads the next page: the 20 rows shown plus 3 more, 23 in all.
		scrollToEnd(list(main, R.id.listview));
		waitFor("the next page", () -> rowCount(main, R.id.listview) == 23);
	}

	/** A next page that fails comes with the next scroll; a pull then shows the emptied list. */
	private void nextPageAfterAFailureThenEmptied(ListView list, int rows) {
		// The first scroll's page fails and loading stops. The second scroll retries the same page
		// and reaches `rows`. Emptying the table and then pulling must clear the list.
		failNext("techServeListURl");
		scrollToEnd(list);
		waitFor("the failed page", () -> !loading(list));
		scrollToEnd(list);
		waitFor("the next page", () -> rowCount(list) == rows);

		server.store.table("services").removeAll();
		pull(list);
		// Child views are only rebuilt on layout, so the list is laid out before its children are
		// counted.
		layOut(list);
		assertEquals(0, list.getChildCount() - list.getFooterViewsCount());
	}

	/** A next page that is refused or fails comes with the next scroll; a pull replaces the list, emptied too. */
	@Test
	public void serviceListPagesThatFailOrEmpty() {
		// With the seed rows, the 21 copies make 23 rows once both pages are in, the number passed
		// at the end.
		for (int i = 0; i < 21; i++) {
			server.store.insert("services", server.store.find("services", "id", "2").deepCopy());
		}
		MainActivity main = startInBeijing();
		// the home lists are in, so the failures below meet this list
		waitFor("the beauty services", () -> rowCount(homeList(main, 1)) == 1);
		ListView list = list(main, R.id.listview);
		// An answer with return_status 0 adds no rows. The pull after it reloads page one, which
		// holds 20 rows.
		refuseNext("techServeListURl");
		scrollToEnd(list);
		waitFor("the refused page", () -> !loading(list));
		pull(list);
		assertEquals(20, rowCount(list));

		nextPageAfterAFailureThenEmptied(list, 23);
	}

	/** Paint repair: a first page or a next page that fails comes with the next try; a pull replaces the list, emptied too. */
	@Test
	public void paintRepairPagesThatFailOrEmpty() {
		// With the seed's one paint service, the 20 copies give 21 rows, the number passed at the
		// end.
		for (int i = 0; i < 20; i++) {
			server.store.insert("services", server.store.find("services", "id", "5").deepCopy());
		}
		MainActivity main = startInBeijing();
		// the home lists are in, so the failures below meet this list
		waitFor("the beauty services", () -> rowCount(homeList(main, 1)) == 1);
		// Armed before the paint screen opens, so its first page is the request that fails.
		failNext("techServeListURl");
		click(main, R.id.home_buqi);
		BuqiActivity buqi = next(main, BuqiActivity.class);
		waitForDialog();
		ListView list = list(buqi, R.id.listview);
		// The scroll listener is told the list is idle before the pull reloads page one.
		stopScrolling(list);
		pull(list);
		assertEquals(20, rowCount(list));

		nextPageAfterAFailureThenEmptied(list, 21);
	}

	/** A service without its detail text or its visit and store flags shows, and books. */
	@Test
	public void serviceWithoutDetailOrFlags() {
		// Service 1 loses its detail and both flags. The detail then shows an empty description
		// and still opens the booking screen.
		server.store.find("services", "id", "1").remove(List.of("detail", "isvisit", "istostore"));
		locateAt(39.9087, 116.3975);
		MainActivity main = login("13800000001", "123456");
		waitFor("the service list", () -> rowCount(main, R.id.listview) > 0);
		clickRow(main, R.id.listview, 0);
		TechServeDetailActivity detail = next(main, TechServeDetailActivity.class);
		waitFor("the detail", () -> text(detail, R.id.title_serve).equals("小保养套餐"));
		assertEquals("", text(detail, R.id.describetion));
		click(detail, R.id.order_btn);
		OrderServiceActivity order = next(detail, OrderServiceActivity.class);
		// The booking screen fills in the logged-in account's phone.
		assertEquals("13800000001", text(order, R.id.phone));
	}

	/** J21: a service's detail. */
	@Test
	public void serviceDetail() {
		MainActivity main = startInBeijing();
		clickRow(main, R.id.listview, 0);
		TechServeDetailActivity detail = next(main, TechServeDetailActivity.class);
		waitFor("the detail", () -> text(detail, R.id.title_serve).equals("小保养套餐"));
		// The price is shown with a leading space and the yuan sign.
		assertEquals(" ¥120", text(detail, R.id.price));
		assertEquals("1人已预约", text(detail, R.id.order_num));
		assertEquals("北京市东城区东长安街1号", text(detail, R.id.shop_addr));
		assertEquals("更换机油、机油滤清器，检查全车油液与灯光。", text(detail, R.id.describetion));
		assertTrue(visibleTexts(detail).containsAll(List.of("大众", "丰田", "本田", "上门服务", "到店服务")));
	}

	/** Only a logged-in car owner books: a guest is sent to log in, a technician is refused. */
	@Test
	public void bookingNeedsACarOwner() {
		locateAt(39.9087, 116.3975);
		// This account is a technician.
		MainActivity main = login("13800000002", "123456");
		waitFor("the service list", () -> rowCount(main, R.id.listview) > 0);
		// The row's own order button is tapped on a fresh row view, because clickRow would open
		// the detail instead.
		View row = list(main, R.id.listview).getAdapter().getView(0, null, list(main, R.id.listview));
		row.findViewById(R.id.order).performClick();
		assertEquals("技师身份不能预约服务", ShadowToast.getTextOfLatestToast());

		// Clearing the User singleton logs out locally, so the detail's book button must open the
		// login screen.
		cn.prinovia.app.model.User.getInstance().clear();
		clickRow(main, R.id.listview, 0);
		TechServeDetailActivity detail = next(main, TechServeDetailActivity.class);
		waitFor("the detail", () -> text(detail, R.id.title_serve).length() > 0);
		click(detail, R.id.order_btn);
		next(detail, LoginActivity.class);
	}

	/** J20 and J22: paint repair, nearest first; a car owner books it: address, phone, date, car and colour. */
	@Test
	public void bookAService() {
		// Service 5 is moved about 6 km from the fix. The type-4 copy of service 1 stays nearest
		// at 893 m, so row 1, the row booked below, is service 5, as service_id "5" confirms.
		server.store.find("services", "id", "5").put("latitude", "39.940").put("longitude", "116.460");
		server.store.insert("services", server.store.find("services", "id", "1").deepCopy().put("service_type", "4"));
		locateAt(39.9087, 116.3975);
		MainActivity main = login("13800000001", "123456");
		click(main, R.id.home_buqi);
		BuqiActivity buqi = next(main, BuqiActivity.class);
		waitFor("the paint services", () -> rowCount(buqi, R.id.listview) == 2);
		assertEquals("893米", rowText(buqi, R.id.listview, 0, R.id.distance));
		assertEquals("6千米", rowText(buqi, R.id.listview, 1, R.id.distance));
		list(buqi, R.id.listview).getAdapter().getView(1, null, list(buqi, R.id.listview)).findViewById(R.id.order).performClick();
		OrderServiceActivity order = next(buqi, OrderServiceActivity.class);
		assertEquals("13800000001", text(order, R.id.phone));

		// Submitting with no address is refused before any request.
		click(order, R.id.submit_order_btn);
		assertEquals("请填写地址", ShadowToast.getTextOfLatestToast());

		click(order, R.id.right_tag);
		AmapAddressList places = next(order, AmapAddressList.class);
		type(places, R.id.editsearch, "天安门");
		click(places, R.id.search);
		waitFor("the places", () -> rowCount(places, R.id.listview) == 1);
		clickRow(places, R.id.listview, 0);
		returnResult(order, places);
		// The stored address joins the city, the picked place's address and this typed text.
		type(order, R.id.addr, "3号门");
		click(order, R.id.date_layout);
		// DatePickerDialog months are zero-based, so month 0 is shown as 01.
		pickDate(2027, 0, 5);
		assertEquals("2027-01-05", text(order, R.id.time));

		click(order, R.id.car_color_select_laout);
		// A colour can only be chosen after a car model.
		assertEquals("请先选择车型", ShadowToast.getTextOfLatestToast());
		click(order, R.id.car_select_laout);
		CarModelsSelectActivity cars = next(order, CarModelsSelectActivity.class);
		ExpandableListView brands = (ExpandableListView) cars.findViewById(R.id.expandlistview);
		waitFor("the brands", () -> brands.getExpandableListAdapter() != null);
		clickChild(brands, 2, 0);
		// The models' popup list is created only after a brand is tapped, so it is read by
		// reflection once it exists.
		waitFor("the models", () -> ReflectionHelpers.getField(cars, "popExpandListview") != null);
		clickChild((ExpandableListView) ReflectionHelpers.getField(cars, "popExpandListview"), 0, 0);
		returnResult(order, cars);
		assertEquals("大众 帕萨特", text(order, R.id.car_type));

		click(order, R.id.car_color_select_laout);
		CarColorSelectActivity colors = next(order, CarColorSelectActivity.class);
		ExpandableListView colorList = (ExpandableListView) colors.findViewById(R.id.expandlistview);
		waitFor("the colours", () -> colorList.getExpandableListAdapter() != null);
		// The model chosen offers three colour groups.
		assertEquals(3, colorList.getExpandableListAdapter().getGroupCount());
		clickChild(colorList, 2, 0);
		returnResult(order, colors);
		assertEquals("帕萨特专属色 星空蓝", text(order, R.id.car_color));

		click(order, R.id.submit_order_btn);
		waitForToast("预约成功！");
		// The new order takes id 2, the next after the seeded order 1.
		ObjectNode booked = server.store.find("orders", "id", "2");
		assertEquals("1", booked.path("user_id").asText());
		assertEquals("5", booked.path("service_id").asText());
		assertEquals("2", booked.path("engineer_id").asText());
		assertEquals("2", booked.path("status").asText());
		assertEquals("京", booked.path("plate_number").asText());
		assertEquals("401", booked.path("vehicle_model_id").asText());
		assertEquals("帕萨特专属色 星空蓝", booked.path("color").asText());
		assertEquals("北京市北京市东城区东长安街3号门", booked.path("address").asText());
		// After a successful booking a dialog asks whether to pay. Declining it closes the booking
		// screen.
		assertEquals("是否去付款？", ((TextView) ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(android.R.id.message)).getText().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("the booking screen to close", () -> order.isFinishing());
	}

	/** An in-store booking, from a service's detail, goes to the shop's address. */
	@Test
	public void inStoreBookingGoesToTheShop() {
		locateAt(39.9087, 116.3975);
		MainActivity main = login("13800000001", "123456");
		((android.support.v4.view.ViewPager) main.findViewById(R.id.home_pager)).setCurrentItem(2);
		waitFor("the repair services", () -> rowCount(homeList(main, 2)) == 1);
		clickRow(homeList(main, 2), 0);
		TechServeDetailActivity detail = next(main, TechServeDetailActivity.class);
		waitFor("the detail", () -> text(detail, R.id.title_serve).equals("四轮定位"));
		click(detail, R.id.order_btn);
		OrderServiceActivity order = next(detail, OrderServiceActivity.class);
		assertEquals("预约到店", text(order, R.id.order_type));
		assertFalse(order.findViewById(R.id.addr_map).isShown());
		click(order, R.id.date_layout);
		pickDate(2027, 0, 5);
		click(order, R.id.submit_order_btn);
		waitForToast("预约成功！");
		ObjectNode booked = server.store.find("orders", "id", "2");
		assertEquals("2", booked.path("order_type").asText());
		// An in-store order stores order_type "2" and the shop's address, not a typed one.
		assertEquals("北京市东城区东长安街1号", booked.path("address").asText());
	}

	/**
	 * Opens page 3 of the home pager, checks its one star technician, opens that profile and waits
	 * for its service list.
	 */
	private TechManProfileTheThirdView openStarTechnician(MainActivity main) {
		((android.support.v4.view.ViewPager) main.findViewById(R.id.home_pager)).setCurrentItem(3);
		waitFor("the star technicians", () -> rowCount(main, R.id.listview_star) == 1);
		assertEquals("李明", rowText(main, R.id.listview_star, 0, R.id.name));
		assertEquals("京城汽修", rowText(main, R.id.listview_star, 0, R.id.site));
		clickRow(main, R.id.listview_star, 0);
		TechManProfileTheThirdView profile = next(main, TechManProfileTheThirdView.class);
		waitFor("the profile", () -> rowCount(profile, R.id.listview) > 0);
		return profile;
	}

	/** J23 and J25: the city's star technicians; a technician's ratings and services, more on scroll. */
	@Test
	public void starTechnicianAndProfile() {
		// With the 17 copies the technician has 22 services: 20 on page one and 2 on the next.
		for (int i = 0; i < 17; i++) {
			server.store.insert("services", server.store.find("services", "id", "1").deepCopy());
		}
		// Order 1 is marked done and rated "3". The profile counts that as one satisfied rating
		// and zero of each other kind.
		ObjectNode rated = server.store.find("orders", "id", "1");
		rated.put("status", "1");
		rated.putObject("order_log").put("appraise", "3");
		TechManProfileTheThirdView profile = openStarTechnician(startInBeijing());
		assertEquals("满意（1）", text(profile, R.id.eva_satisfy_text));
		assertEquals("一般（0）", text(profile, R.id.eva_general_text));
		assertEquals("不满意（0）", text(profile, R.id.eva_not_satisf_text));
		assertEquals("十年钣金喷漆经验", text(profile, R.id.describtion));
		assertEquals(20, rowCount(profile, R.id.listview));
		ListView services = list(profile, R.id.listview);
		// The refused page adds nothing, and the pull reloads the first 20.
		refuseNext("techManServeListURL");
		scrollToEnd(services);
		waitFor("the refused page", () -> !loading(services));
		pull(services);
		assertEquals(20, rowCount(services));
		scrollToEnd(list(profile, R.id.listview));
		waitFor("the next page", () -> rowCount(profile, R.id.listview) == 22);
		// Row 4 of the profile's list is service 5, and tapping it passes service_id "5".
		assertEquals("钣金补漆（单面）", rowText(profile, R.id.listview, 4, R.id.name));
		clickRow(profile, R.id.listview, 4);
		assertEquals("5", shadowOf(profile).getNextStartedActivity().getStringExtra("service_id"));
	}

	/** J26: chat with a technician, after logging in. */
	@Test
	public void chatWithATechnician() {
		TechManProfileTheThirdView profile = openStarTechnician(startInBeijing());
		// A guest who taps chat is sent to log in.
		click(profile, R.id.to_chat);
		next(profile, LoginActivity.class);

		locateAt(39.9087, 116.3975);
		MainActivity main = login("13800000001", "123456");
		// The profile is built straight from an engineer_id extra while its service request fails.
		// Its chat button then starts no activity.
		failNext("techManServeListURL");
		TechManProfileTheThirdView failed = Robolectric.buildActivity(TechManProfileTheThirdView.class,
				new Intent().putExtra("engineer_id", "2")).setup().get();
		waitForDialog();
		((View) ReflectionHelpers.getField(failed, "headView")).findViewById(R.id.to_chat).performClick();
		assertNull(shadowOf(failed).getNextStartedActivity());

		profile = openStarTechnician(main);
		click(profile, R.id.to_chat);
		// Once logged in, chat opens with the technician's user id, "2".
		assertEquals("2", next(profile, StandInChattingActivity.class).getIntent().getStringExtra("userId"));
	}

	/** J24: technicians near the located point on the map, and near a searched place. */
	@Test
	public void techniciansOnTheMap() {
		MainActivity main = startInBeijing();
		// Each nearby technician's gender is removed, and two markers must still appear.
		changeNext("techManNearbyListURl", answer -> answer.path("data").forEach(row -> ((ObjectNode) row).remove("gender")));
		click(main, R.id.home_map);
		TechManMapActivity map = next(main, TechManMapActivity.class);
		assertEquals("附近技师", text(map, R.id.title));
		// The map's own marker map is read by reflection, so the waits below see it change live.
		Map<Marker, TechManModel> markers = ReflectionHelpers.getField(map, "markersMap");
		waitFor("the technicians' markers", () -> markers.size() == 2);
		Marker li = null;
		for (Map.Entry<Marker, TechManModel> entry : markers.entrySet()) {
			if (entry.getValue().getUser_id().equals("2")) {
				li = entry.getKey();
			}
		}
		// Positions are compared to within 0.0001 degrees.
		assertEquals(39.915, li.getPosition().latitude, 0.0001);
		View window = map.getInfoWindow(li);
		assertEquals("李明", ((TextView) window.findViewById(R.id.name)).getText().toString());
		assertEquals("京城汽修", ((TextView) window.findViewById(R.id.company)).getText().toString());
		map.onInfoWindowClick(li);
		assertEquals("2", next(map, TechManProfileTheThirdView.class).getIntent().getStringExtra("engineer_id"));

		type(map, R.id.editsearch, "国贸");
		// Pressing Enter in the search field starts the place search.
		map.findViewById(R.id.editsearch).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor("the places", () -> rowCount(map, R.id.listview) == 1);
		assertTrue(visibleTexts(map).contains("国贸大厦"));
		clickRow(map, R.id.listview, 0);
		// The marker is copied to a local the lambda can capture.
		Marker first = li;
		// Picking the place reloads the technicians around it. There are still two markers, but
		// the old ones are replaced.
		waitFor("the technicians near the place", () -> markers.size() == 2 && !markers.containsKey(first));
		Marker place = ReflectionHelpers.getField(map, "geoMarker");
		// The searched place gets its own marker at the place's latitude.
		assertEquals(39.9090, place.getPosition().latitude, 0.0001);
	}
}
