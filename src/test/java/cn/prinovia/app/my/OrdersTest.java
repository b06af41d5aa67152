/*
 * Robolectric tests for the order lists and order details of the car owner and the technician, on
 * a 360x640dp xhdpi screen. Many tests first book a service through loginAndBook. The new unpaid
 * order "2" then sits in the lists beside the seeded paid order "1". Tests page through ViewPager
 * tabs, waiting until each tab's list holds an exact row count, and open rows into
 * MyOrderDetailActivity. They then check the screen texts and the orders and user_coupons tables
 * of the backend store. failNext and refuseNext make the next request to a named URL key fail or
 * be refused, to drive the paging and error paths.
 */
package cn.prinovia.app.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.prinovia.app.MainActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.home.HomeTestBase;
import cn.prinovia.app.home.OrderServiceActivity;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pay.PaymentService;

@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrdersTest extends HomeTestBase {

	@After
	public void unpaid() {
		// The gateway is static and payForAnOrder swaps in one that pays, so after each test it is
		// reset to one that answers unpaid for every order.
		PaymentService.setGateway((orderNumber, amount) -> false);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).isShown();
	}

	/** From the app's start in Beijing, logs in and books the first service of the home list. */
	private MainActivity loginAndBook(String phone) {
		// The location is set before login so that the home service list is loaded for that point.
		locateAt(39.9087, 116.3975);
		MainActivity main = login(phone, "123456");
		waitFor("the service list", () -> rowCount(main, R.id.listview) > 0);
		ListView services = list(main, R.id.listview);
		// The order button is clicked on a row view built from the adapter, so the click does not
		// depend on the list having been laid out.
		services.getAdapter().getView(0, null, services).findViewById(R.id.order).performClick();
		OrderServiceActivity order = next(main, OrderServiceActivity.class);
		type(order, R.id.amap_addr, "北京市东城区王府井大街");
		click(order, R.id.date_layout);
		pickDate(2027, 0, 5);
		click(order, R.id.submit_order_btn);
		waitForToast("预约成功！");
		// Booking shows a dialog. Pressing its negative button and idling the main looper lets the
		// dismissal and its callbacks run before the main activity is used again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private CarOwnerMyOrderList openOwnerOrders(MainActivity main) {
		click(main, R.id.tab_my);
		click(main, R.id.my_orders);
		return next(main, CarOwnerMyOrderList.class);
	}

	/** The list of the tab, once it has loaded its rows. */
	private static ListView tab(CarOwnerMyOrderList orders, int position, int rows) {
		((ViewPager) orders.findViewById(R.id.pager)).setCurrentItem(position);
		// Changing the page does not load it synchronously, so this polls the page's list until it
		// holds exactly the given number of rows.
		waitFor("the orders of tab " + position, () -> rowCount(pageList(orders, R.id.pager, position, R.id.listview)) == rows);
		// The list is looked up again after the wait, rather than kept from inside the lambda.
		return pageList(orders, R.id.pager, position, R.id.listview);
	}

	private static MyOrderDetailActivity openOrder(CarOwnerMyOrderList orders, ListView list, int position, String status) {
		clickRow(list, position);
		MyOrderDetailActivity detail = next(orders, MyOrderDetailActivity.class);
		// The detail loads asynchronously, so its status text is awaited before any field is read.
		waitFor("the order " + status, () -> text(detail, R.id.head_status_text).equals(status));
		return detail;
	}

	/** J27: the owner's orders, by tab. */
	@Test
	public void ownerOrdersByTab() {
		CarOwnerMyOrderList orders = openOwnerOrders(loginAndBook("13800000001"));
		// Tab 0 holds both orders, the new unpaid booking first and then the seeded paid one. Tabs
		// 1 and 2 hold one each, and tab 3 holds none.
		ListView all = tab(orders, 0, 2);
		assertEquals("未付款：", rowText(all, 0, R.id.price_status));
		assertEquals("小保养套餐", rowText(all, 0, R.id.name));
		assertEquals("¥ 120", rowText(all, 0, R.id.price));
		assertEquals("已付款：", rowText(all, 1, R.id.price_status));
		assertEquals("未付款：", rowText(tab(orders, 1, 1), 0, R.id.price_status));
		assertEquals("已付款：", rowText(tab(orders, 2, 1), 0, R.id.price_status));
		tab(orders, 3, 0);
	}

	/** J27: a failed next page is shown once after a refresh, and a second scroll waits for the next page. */
	@Test
	public void ownerOrdersNextPage() {
		for (int i = 0; i < 20; i++) {
			// Twenty copies plus the seeded order make 21 paid orders. The first page shows 20, so
			// exactly one row is left for the next page.
			server.store.insert("orders", server.store.find("orders", "id", "1").deepCopy());
		}
		locateAt(39.9087, 116.3975);
		CarOwnerMyOrderList orders = openOwnerOrders(login("13800000001", "123456"));
		ListView all = tab(orders, 0, 20);
		// The next-page request fails. After the footer stops loading, a pull refresh must show
		// only the first 20 rows again, not add them a second time.
		failNext("myOrderListURL");
		scrollToEnd(all);
		waitFor("the footer at rest", () -> !loading(all));
		pull(all);
		assertEquals(20, rowCount(all));

		// Two scrolls in a row must start only one page load: 21 rows, not 22. The count is
		// checked again after settle so that a late reply cannot add rows.
		scrollToEnd(all);
		scrollToEnd(all);
		waitFor("the next page", () -> rowCount(all) == 21);
		settle();
		assertEquals(21, rowCount(all));
	}

	/** J28: the technician's next page comes after a failure; a refused one leaves a refresh showing each order once. */
	@Test
	public void technicianOrdersNextPage() {
		ObjectNode paid = server.store.find("orders", "id", "1");
		for (int i = 0; i < 20; i++) {
			server.store.insert("orders", paid.deepCopy());
		}
		// Copies of paid order "1" make 21 paid orders, plus one with status "1", which the
		// completion test shows as finished. Tab 0 shows a first page of 20, the unfinished tab 20
		// of 21, and the finished tab 1.
		server.store.insert("orders", paid.deepCopy().put("status", "1"));
		locateAt(39.9087, 116.3975);
		MainActivity main = login("13800000002", "123456");
		click(main, R.id.tab_my);
		click(main, R.id.my_orders);
		TechManMyOrderList orders = next(main, TechManMyOrderList.class);
		waitFor("all orders", () -> rowCount(pageList(orders, R.id.pager, 0, R.id.listview)) == 20);
		((ViewPager) orders.findViewById(R.id.pager)).setCurrentItem(1);
		waitFor("unfinished orders", () -> rowCount(pageList(orders, R.id.pager, 1, R.id.listview)) == 20);
		ListView unfinished = pageList(orders, R.id.pager, 1, R.id.listview);
		// After the failed load, a second scroll fetches the same page and brings the 21st row.
		failNext("techManOrdersURL");
		scrollToEnd(unfinished);
		waitFor("the footer at rest", () -> !loading(unfinished));
		scrollToEnd(unfinished);
		waitFor("the page that failed", () -> rowCount(unfinished) == 21);
		// A refused page followed by a pull must leave the first 20 orders, each shown once.
		refuseNext("techManOrdersURL");
		scrollToEnd(unfinished);
		waitFor("the footer at rest", () -> !loading(unfinished));
		pull(unfinished);
		assertEquals(20, rowCount(unfinished));

		((ViewPager) orders.findViewById(R.id.pager)).setCurrentItem(2);
		waitFor("finished orders", () -> rowCount(pageList(orders, R.id.pager, 2, R.id.listview)) == 1);
		ListView finished = pageList(orders, R.id.pager, 2, R.id.listview);
		// The same check on the one-row finished tab: after a refused next page and a pull, the
		// single order is shown once.
		refuseNext("techManOrdersURL");
		scrollToEnd(finished);
		waitFor("the footer at rest", () -> !loading(finished));
		pull(finished);
		assertEquals(1, rowCount(finished));

		// a pull that finds no order shows none
		server.store.table("orders").removeAll();
		ListView all = pageList(orders, R.id.pager, 0, R.id.listview);
		pull(all);
		layOut(all);
		assertEquals(all.getFooterViewsCount(), all.getChildCount());
	}

	/** J28: the technician's orders, by tab, each opening its detail. */
	@Test
	public void technicianOrdersByTab() {
		// The owner books an order and logs out, so the technician sees two orders: the seeded
		// paid one and the new unpaid one.
		MainActivity owner = loginAndBook("13800000001");
		click(owner, R.id.my_setting);
		SettingActivity setting = next(owner, SettingActivity.class);
		click(setting, R.id.logout);
		waitForToast("已退出");
		MainActivity main = login("13800000002", "123456");
		click(main, R.id.tab_my);
		click(main, R.id.my_orders);
		TechManMyOrderList orders = next(main, TechManMyOrderList.class);
		waitFor("all orders", () -> rowCount(pageList(orders, R.id.pager, 0, R.id.listview)) == 2);
		((ViewPager) orders.findViewById(R.id.pager)).setCurrentItem(1);
		waitFor("unfinished orders", () -> rowCount(pageList(orders, R.id.pager, 1, R.id.listview)) == 2);
		((ViewPager) orders.findViewById(R.id.pager)).setCurrentItem(2);
		// A zero row count is already true before the tab loads, so the adapter is awaited instead
		// of the count.
		waitFor("finished orders", () -> pageList(orders, R.id.pager, 2, R.id.listview).getAdapter() != null);
		assertEquals(0, rowCount(pageList(orders, R.id.pager, 2, R.id.listview)));

		// Row 0 of the unfinished tab is the new booking, shown as 未付款.
		clickRow(pageList(orders, R.id.pager, 1, R.id.listview), 0);
		MyOrderDetailActivity detail = next(orders, MyOrderDetailActivity.class);
		waitFor("the order", () -> text(detail, R.id.head_status_text).equals("未付款"));
	}

	/** J29 and J30: an unpaid order's detail; cancelled, it leaves the 未付款 tab. */
	@Test
	public void cancelAnUnpaidOrder() {
		CarOwnerMyOrderList orders = openOwnerOrders(loginAndBook("13800000001"));
		// The unpaid tab holds only the new booking, stored as order "2".
		MyOrderDetailActivity detail = openOrder(orders, tab(orders, 1, 1), 0, "未付款");
		assertEquals("北京市东城区王府井大街", text(detail, R.id.order_addr));
		assertEquals("13800000001", text(detail, R.id.order_phone));
		assertEquals("预约上门", text(detail, R.id.order_type));
		assertEquals("¥120", text(detail, R.id.order_cost));
		assertTrue(shown(detail, R.id.pay_btn) && shown(detail, R.id.del_btn));

		click(detail, R.id.del_btn);
		waitForToast("已取消");
		// Cancelling stores status "-1" and finishes the detail. Passing its result to the list
		// makes the unpaid tab reload.
		assertEquals("-1", server.store.find("orders", "id", "2").path("status").asText());
		assertTrue(detail.isFinishing());
		returnResult(orders, detail);
		ListView unpaid = pageList(orders, R.id.pager, 1, R.id.listview);
		// With the order gone, the first child has no price_status view, so the tab is drawing no
		// order row.
		waitFor("the tab to draw no order", () -> unpaid.getChildAt(0).findViewById(R.id.price_status) == null);
	}

	/** J31: a coupon lowers the price, is refused when worth the price or more, and is released. */
	@Test
	public void couponOnAnOrder() {
		CarOwnerMyOrderList orders = openOwnerOrders(loginAndBook("13800000001"));
		// the coupon box ticked and unticked on a detail that failed to load
		failNext("orderDetailURL");
		clickRow(tab(orders, 1, 1), 0);
		MyOrderDetailActivity failed = next(orders, MyOrderDetailActivity.class);
		waitForDialog();
		click(failed, R.id.quan_select);
		click(failed, R.id.quan_select);

		MyOrderDetailActivity detail = openOrder(orders, tab(orders, 1, 1), 0, "未付款");
		click(detail, R.id.quan_select);
		click(detail, R.id.quan);
		MyCoupon coupons = next(detail, MyCoupon.class);
		waitFor("the coupons", () -> rowCount(coupons, R.id.listview) == 2);
		// Row 1 is the coupon refused below with a toast, per the test's note that a coupon worth
		// the price or more is refused.
		clickRow(coupons, R.id.listview, 1);
		returnResult(detail, coupons);
		assertEquals("该服务不支持代金券", ShadowToast.getTextOfLatestToast());

		click(detail, R.id.quan);
		MyCoupon again = next(detail, MyCoupon.class);
		waitFor("the coupons", () -> rowCount(again, R.id.listview) == 2);
		// Row 0 is the 10 yuan coupon, so 120 - 10 gives ¥110. The coupon is stored as used ("1")
		// and bound to order "2".
		clickRow(again, R.id.listview, 0);
		returnResult(detail, again);
		waitFor("the lower price", () -> text(detail, R.id.another_order_cost).equals("¥110"));
		assertEquals("10元代金券", text(detail, R.id.quan));
		ObjectNode coupon = server.store.find("user_coupons", "id", "1");
		assertEquals("1", coupon.path("status").asText());
		assertEquals("2", coupon.path("order_id").asText());

		// Unticking restores ¥120 at once, but the release reaches the store asynchronously, so
		// status "0" is awaited.
		click(detail, R.id.quan_select);
		assertEquals("¥120", text(detail, R.id.another_order_cost));
		waitFor("the coupon released", () -> coupon.path("status").asText().equals("0"));
	}

	/** J32: the payment service answers unpaid, and the order stays unpaid; once it pays, paid. */
	@Test
	public void payForAnOrder() {
		CarOwnerMyOrderList orders = openOwnerOrders(loginAndBook("13800000001"));
		MyOrderDetailActivity detail = openOrder(orders, tab(orders, 1, 1), 0, "未付款");
		click(detail, R.id.pay_btn);
		PayForServeActivity pay = next(detail, PayForServeActivity.class);
		assertEquals("小保养套餐", text(pay, R.id.name));
		assertEquals("¥120", text(pay, R.id.order_price));
		click(pay, R.id.pay_btn);
		// The default gateway answers unpaid, so the order keeps status "2".
		waitFor("the answer", () -> text(pay, R.id.pay_result).equals("未支付：支付服务暂不可用"));
		assertEquals("2", server.store.find("orders", "id", "2").path("status").asText());

		// This gateway pays only when the amount is "120", so the payment also checks that the
		// order price was passed as that string.
		PaymentService.setGateway((orderNumber, amount) -> amount.equals("120"));
		click(pay, R.id.pay_btn);
		waitForToast("支付成功");
		// Status "0" is what the lists show as paid.
		assertEquals("0", server.store.find("orders", "id", "2").path("status").asText());
		returnResult(detail, pay);
		waitFor("the paid order", () -> text(detail, R.id.head_status_text).equals("已付款"));
	}

	/** J33 and J34: a paid order marked complete, then rated once. */
	@Test
	public void completeAndRateAPaidOrder() {
		locateAt(39.9087, 116.3975);
		// There is no booking here, so the paid tab holds only the seeded order "1".
		CarOwnerMyOrderList orders = openOwnerOrders(login("13800000001", "123456"));
		ListView paid = tab(orders, 2, 1);
		MyOrderDetailActivity detail = openOrder(orders, paid, 0, "已付款");
		// Completing stores status "1", and the detail then offers a rating.
		click(detail, R.id.completed);
		waitForToast("已提交");
		waitFor("the completed order", () -> text(detail, R.id.head_status_text).equals("已完成"));
		assertEquals("1", server.store.find("orders", "id", "1").path("status").asText());
		assertEquals("去评价", text(detail, R.id.comm_btn));

		click(detail, R.id.comm_btn);
		// Confirming with no choice only toasts and leaves the dialog up. Choosing the good rating
		// then stores appraise "3".
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		assertEquals("请选择评价", ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().findViewById(R.id.appraise_good).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		waitForToast("评价成功");
		assertEquals("3", server.store.find("orders", "id", "1").path("order_log").path("appraise").asText());
		waitFor("the rating", () -> text(detail, R.id.comm_btn).equals("已评价：满意"));
		click(detail, R.id.comm_btn);
		// A rated order opens no new dialog, so the latest dialog is the closed rating one.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
