/*
 * Robolectric tests of the wallet, gift mall, shake draw, prize and coupon screens, run against
 * server.store from AppTestBase. Each test logs in, drives the screens by clicks and typed text,
 * then checks both the shown texts and the rows in the store. The helpers follow a reset-then-wait
 * pattern: ShadowAlertDialog is reset before a shake so only the new dialog counts, and list rows
 * are read only once both the adapter and the laid-out children reach the row. shakePhone needs
 * the accelerometer that the @Before method registers.
 */
package cn.prinovia.app.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.prinovia.app.AppTestBase;
import cn.prinovia.app.MainActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.model.User;
import cn.prinovia.app.utils.DateTimeFormatUtil;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import pay.PaymentService;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class WalletTest extends AppTestBase {

	@Before
	public void accelerometer() {
		// Without this sensor, getDefaultSensor(TYPE_ACCELEROMETER) returns null under
		// Robolectric, and shakePhone would build an event with no sensor.
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** Shakes the phone hard once. */
	private static void shakePhone(ShakeActivity screen) {
		SensorManager sensors = (SensorManager) screen.getSystemService(Context.SENSOR_SERVICE);
		// The reading is about 33.8 m/s² in magnitude (√(30²+12²+9.8²)), well above the 9.8 of
		// gravity alone, so it reads as a hard shake; the shadow hands it to every listener
		// registered on the SensorManager.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {30f, 12f, 9.8f}).build());
	}

	/** Shakes the phone, then waits for the draw's dialog. */
	private static AlertDialog shake(ShakeActivity screen) {
		// Without the reset, a dialog left by an earlier draw would satisfy the wait below at once
		// and be returned instead.
		ShadowAlertDialog.reset();
		shakePhone(screen);
		waitFor("the draw", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** The texts of a row of the list, once the list has rows. */
	private static List<String> row(ListView list, int position) {
		// Both counts are needed: the adapter may hold the item before layout makes its view, and
		// getChildAt counts only visible children. So row(list, 2) needs three non-footer items
		// and three child views.
		waitFor("the list", () -> list.getCount() - list.getFooterViewsCount() > position && list.getChildCount() > position);
		List<String> texts = new ArrayList<String>();
		collect(list.getChildAt(position), texts);
		return texts;
	}

	/**
	 * Walks the tree depth first, so texts come in layout order. Button and EditText are
	 * TextViews, so a row's button label is included, while views that are neither add nothing.
	 */
	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private MyWallet openWallet() {
		MainActivity main = login("13800000001", "123456");
		click(main, R.id.my_wallet);
		MyWallet wallet = next(main, MyWallet.class);
		// Waits for silver_num to leave "0", which is taken as the sign that the balance has
		// loaded; a balance that really is 0 would never pass this wait.
		waitFor("the balance", () -> !text(wallet, R.id.silver_num).equals("0"));
		return wallet;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens the gift in the given place of the mall tab, then its exchange form. */
	private ExchangeMall openExchange(MyWallet wallet, int position) {
		GridView grid = (GridView) wallet.findViewById(R.id.gridview);
		waitFor("the gifts", () -> grid.getCount() > position);
		// setSelection brings the gift into the laid-out range. The click then picks its view by
		// offset from the first visible position (position 2 with first visible 0 is child 2) and
		// passes position as the id too.
		grid.setSelection(position);
		waitFor("the gift shown", () -> grid.getLastVisiblePosition() >= position);
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
		MallDetail detail = next(wallet, MallDetail.class);
		// The button with id shake on the detail screen is what leads to the exchange form.
		click(detail, R.id.shake);
		return next(detail, ExchangeMall.class);
	}

	private static void fillAddress(android.app.Activity form) {
		type(form, R.id.addr, "东长安街1号");
		type(form, R.id.name, "王先生");
		type(form, R.id.phone, "13800000001");
	}

	/** J42: the wallet shows the charges; its second tab the exchange record. */
	@Test
	public void walletShowsBalanceAndExchangeRecord() {
		MyWallet wallet = openWallet();
		// 500 is the seeded charges of the user openWallet logs in; the later tests count from it.
		assertEquals("500", text(wallet, R.id.silver_num));
		click(wallet, R.id.record_layout);
		ListView records = (ListView) wallet.findViewById(R.id.listview);
		// The date goes through the app's own DateTimeFormatUtil, so the expectation follows
		// whatever pattern and time zone that method uses.
		assertEquals(Arrays.asList("车载香薰", "200两  ×1", DateTimeFormatUtil.long2StringRecord(1420243200L), "已发货"), row(records, 0));
	}

	/** J43: the payment service answers unpaid and nothing changes; paid, the charges grow. */
	@Test
	public void rechargeAnswersUnpaid() {
		MyWallet wallet = openWallet();
		click(wallet, R.id.chongzhi);
		PayActivity pay = next(wallet, PayActivity.class);
		click(pay, R.id.pay_btn);
		// An empty amount is refused before any request, so the toast can be read at once without
		// waiting.
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		type(pay, R.id.money, "100");
		click(pay, R.id.pay_btn);
		waitForToast("未支付：支付服务暂不可用");
		// With the gateway answering unpaid, the page stays open and neither the charges nor the
		// bills change.
		assertFalse(pay.isFinishing());
		assertEquals("500", server.store.find("users", "id", "1").path("charges").asText());
		assertEquals(2, server.store.where("bills", "user_id", "1").size());

		// This gateway always pays. The finally restores one that never pays, the answer the steps
		// above got, so later tests start unpaid even if this wait fails.
		PaymentService.setGateway((orderNumber, amount) -> true);
		try {
			click(pay, R.id.pay_btn);
			waitForToast("充值成功");
		} finally {
			PaymentService.setGateway((orderNumber, amount) -> false);
		}
		// 500 plus the 100 typed, in the store and in the User singleton alike.
		assertEquals("600", server.store.find("users", "id", "1").path("charges").asText());
		assertEquals("600", User.getInstance().getCharges());
		// Back on the wallet, the shown balance must reload to 600 rather than keep the 500 it
		// read when opened.
		ProfileTest.returnTo(wallet, pay);
		waitFor("the new balance", () -> text(wallet, R.id.silver_num).equals("600"));
	}

	/** J44: after an exchange the bills show it first, taken away in red. */
	@Test
	public void billsAfterAnExchange() {
		MyWallet wallet = openWallet();
		// Gift 0 costs 200 charges, as exchangeGiftForCharges checks through the price extra.
		ExchangeMall form = openExchange(wallet, 0);
		fillAddress(form);
		click(form, R.id.submit_btn);
		waitForToast("兑换信息已提交");
		click(wallet, R.id.silver_layout);
		MyBillList bills = next(wallet, MyBillList.class);
		ListView list = (ListView) bills.findViewById(R.id.listview);
		List<String> first = row(list, 0);
		// The new bill is row 0; its texts at index 0 and 2 are the description and the change,
		// shown as -200.
		assertEquals(Arrays.asList("兑换礼品：车载香薰", "-200"), Arrays.asList(first.get(0), first.get(2)));
		TextView change = (TextView) list.getChildAt(0).findViewById(R.id.change);
		assertEquals(wallet.getResources().getColor(R.color.bill_change_reduced), change.getCurrentTextColor());
		// The third row is an earlier top-up, shown as +700.
		assertEquals("+700", row(list, 2).get(2));
		// Subtracting 1 leaves three bills: the two for user 1 counted in rechargeAnswersUnpaid,
		// plus this exchange.
		assertEquals(3, list.getAdapter().getCount() - 1);
	}

	/** J45: a gift for charges: the address is asked for, then the charges and the stock drop. */
	@Test
	public void exchangeGiftForCharges() {
		MyWallet wallet = openWallet();
		ExchangeMall form = openExchange(wallet, 0);
		// The detail screen hands the gift's price on as a string extra.
		assertEquals("200", form.getIntent().getStringExtra("price"));
		type(form, R.id.name, "王先生");
		type(form, R.id.phone, "13800000001");
		click(form, R.id.submit_btn);
		// A missing address is caught before any request, so the toast is there at once.
		assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());
		type(form, R.id.addr, "东长安街1号");
		click(form, R.id.submit_btn);
		waitForToast("兑换信息已提交");
		assertTrue(form.isFinishing());
		// 500 minus the 200 price leaves 300, both locally and on the server, and the gift's stock
		// drops to 9.
		assertEquals("300", User.getInstance().getCharges());
		assertEquals("300", server.store.find("users", "id", "1").path("charges").asText());
		assertEquals("9", server.store.find("gifts", "id", "1").path("gift_number").asText());
		// The seeded record has id 1, so this exchange is stored as id 2.
		ObjectNode record = server.store.find("exchange_records", "id", "2");
		assertEquals("王先生", record.path("consignee").asText());

		// A fresh start reads the user again, so the wallet must show 300 from the server as well.
		MainActivity main = startApp();
		click(main, R.id.my_wallet);
		MyWallet again = next(main, MyWallet.class);
		waitFor("the new balance", () -> text(again, R.id.silver_num).equals("300"));
	}

	/** A gift dearer than the charges, or out of stock, is refused and nothing is taken. */
	@Test
	public void exchangeRefusedWithoutChargesOrStock() {
		MyWallet wallet = openWallet();
		// Gift 1 costs more than the 500 charges and gift 2 has no stock; both are refused with a
		// toast.
		ExchangeMall dear = openExchange(wallet, 1);
		fillAddress(dear);
		click(dear, R.id.submit_btn);
		waitForToast("余额不足");
		ExchangeMall gone = openExchange(wallet, 2);
		fillAddress(gone);
		click(gone, R.id.submit_btn);
		waitForToast("库存不足");
		// Neither refusal took charges or added a record beyond the one seeded.
		assertEquals("500", server.store.find("users", "id", "1").path("charges").asText());
		assertEquals(1, server.store.table("exchange_records").size());
	}

	/** J46: a shake costs coins; a sure win goes to my prizes, no chance wins nothing, too few coins draw nothing. */
	@Test
	public void shakeWinsAPrizeThenLoses() {
		MainActivity main = login("13800000001", "123456");
		click(main, R.id.my_shake);
		ShakeActivity screen = next(main, ShakeActivity.class);
		ObjectNode campaign = server.store.find("shakes", "id", "1");

		// A win rate of 1 makes the draw a sure win.
		campaign.put("win_rate", "1");
		// the draw is answered only once the phone was shaken again while it was pending
		CountDownLatch shakenAgain = new CountDownLatch(1);
		// The handler holds the draw request for up to 5 seconds on the latch, so the second shake
		// below arrives while the first draw is still pending.
		answerNext("shakeURL", draw -> req -> {
			try {
				shakenAgain.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return draw.handle(req);
		});
		ShadowAlertDialog.reset();
		shakePhone(screen);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// This second shake must neither start nor charge another draw: the coins go from 100 to
		// 90, the 10 that one shake costs in prizeCatalogue.
		shakePhone(screen);
		// Releasing the latch lets the held draw answer.
		shakenAgain.countDown();
		waitFor("the draw", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog won = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A hidden pb_rl is taken to mean no draw is pending, so the next shake can start one.
		waitFor("no draw pending", () -> screen.findViewById(R.id.pb_rl).getVisibility() == View.GONE);
		assertEquals("恭喜您！摇到奖品", message(won));
		assertEquals("90", User.getInstance().getCoins());
		assertEquals("90", server.store.find("users", "id", "1").path("coins").asText());
		// Two seeded prizes plus the one just won.
		assertEquals(3, server.store.where("user_prizes", "user_id", "1").size());
		won.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MyPrize prizes = next(screen, MyPrize.class);
		String prize = server.store.find("user_prizes", "id", "3").path("prize").asText();
		// The new prize, id 3, heads the list with its unclaimed status.
		assertEquals(Arrays.asList(prize, "未兑奖"), row((ListView) prizes.findViewById(R.id.listview), 0).subList(0, 2));

		// A win rate of 0 always loses: 90 minus 10 leaves 80, and no prize is added.
		campaign.put("win_rate", "0");
		AlertDialog lost = shake(screen);
		assertEquals("很遗憾，您没有中奖", message(lost));
		assertEquals("80", User.getInstance().getCoins());
		assertEquals(3, server.store.where("user_prizes", "user_id", "1").size());

		lost.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// 5 coins is below the 10 a shake costs, so the shake is refused with a toast and the
		// store keeps 5.
		server.store.find("users", "id", "1").put("coins", "5");
		shakePhone(screen);
		waitForToast("元宝不足");
		assertEquals("5", server.store.find("users", "id", "1").path("coins").asText());

		// after a reply that cannot be read the phone can be shaken again
		server.store.find("users", "id", "1").put("coins", "80");
		// The next draw answer is stripped of all its fields, a reply the app cannot read.
		answerNext("shakeURL", draw -> req -> ((ObjectNode) draw.handle(req)).removeAll());
		shakePhone(screen);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The progress view must be hidden again after the unread reply, or no later shake would
		// draw; at rate 0 the next shake still loses.
		waitFor("the unread reply", () -> screen.findViewById(R.id.pb_rl).getVisibility() == View.GONE);
		assertEquals("很遗憾，您没有中奖", message(shake(screen)));
	}

	/** J47: my prizes, an expired one forfeited; claiming the open one asks for the address first. */
	@Test
	public void claimMyPrize() {
		MainActivity main = login("13800000001", "123456");
		// The first prize-list request fails, so the screen opens with a dialog and no rows.
		failNext("myPrizeListURL");
		click(main, R.id.my_prize);
		MyPrize prizes = next(main, MyPrize.class);
		ListView list = (ListView) prizes.findViewById(R.id.listview);
		// the first load failed: a pull-down loads the list
		waitForDialog();
		// onRefresh is called directly, as a pull-down would call it.
		prizes.onRefresh();
		assertEquals(Arrays.asList("车载充电器", "已放弃"), row(list, 0).subList(0, 2));
		// The expired prize in row 0 is forfeited, and its claim button is disabled.
		assertFalse(list.getChildAt(0).findViewById(R.id.get_prize).isEnabled());
		assertEquals(Arrays.asList("免费洗车一次", "未兑奖", "兑奖截止：", "2100-01-01", "兑奖"), row(list, 1));

		// Claiming the open prize opens the address form, which refuses an empty address at once.
		list.getChildAt(1).findViewById(R.id.get_prize).performClick();
		ExchangePrize claim = next(prizes, ExchangePrize.class);
		type(claim, R.id.name, "王先生");
		type(claim, R.id.phone, "13800000001");
		click(claim, R.id.submit_btn);
		assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());
		type(claim, R.id.addr, "东长安街1号");
		click(claim, R.id.submit_btn);
		waitForToast("兑奖信息已提交");
		assertTrue(claim.isFinishing());
		// The claimed prize is id 1 in the store; claiming sets its status to -2 and saves the
		// address.
		ObjectNode mine = server.store.find("user_prizes", "id", "1");
		assertEquals("-2", mine.path("status").asText());
		assertEquals("东长安街1号", mine.path("address").asText());

		// After a reload the claimed row shows its new status, and its button stays disabled.
		prizes.onRefresh();
		waitFor("the claim shown", () -> ((TextView) list.getChildAt(1).findViewById(R.id.status)).getText().toString().equals("申请兑奖"));
		assertFalse(list.getChildAt(1).findViewById(R.id.get_prize).isEnabled());
	}

	/** J48: coins for a coupon after the confirmation; MyCoupon lists it; too dear a coupon is refused. */
	@Test
	public void exchangeCoinsForCoupon() {
		MainActivity main = login("13800000001", "123456");
		click(main, R.id.my_coupon_mall);
		CouponMall mall = next(main, CouponMall.class);
		ListView list = (ListView) mall.findViewById(R.id.listview);
		// Row 0 is the header with the user's 100 coins; the coupons start at row 1, the first
		// costing 10.
		assertEquals("我的元宝：100", row(list, 0).get(1));
		assertEquals(Arrays.asList("10元代金券", "10元代金券", "所需元宝：", "10", "兑换"), row(list, 1));

		list.getChildAt(1).findViewById(R.id.exchange).performClick();
		// The exchange button asks for confirmation first; the coins move only once the positive
		// button is pressed.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("将扣除相应元宝，是否确认兑换？", message(confirm));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("兑换成功");
		// 100 minus 10 leaves 90; the new user coupon is id 3, for user 1 and coupon 1, with
		// status 0.
		assertEquals("90", server.store.find("users", "id", "1").path("coins").asText());
		ObjectNode coupon = server.store.find("user_coupons", "id", "3");
		assertEquals(Arrays.asList("1", "1", "0"), Arrays.asList(coupon.path("user_id").asText(),
				coupon.path("coupon_id").asText(), coupon.path("status").asText()));

		// The coupon in row 3 costs more than the 90 coins left, so it is refused and the coins
		// stay at 90.
		list.getChildAt(3).findViewById(R.id.exchange).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("元宝不足");
		assertEquals("90", server.store.find("users", "id", "1").path("coins").asText());

		// right_title in the header row opens MyCoupon, where the new coupon is row 2, after two
		// earlier rows.
		list.getChildAt(0).findViewById(R.id.right_title).performClick();
		MyCoupon mine = next(mall, MyCoupon.class);
		ListView coupons = (ListView) mine.findViewById(R.id.listview);
		assertEquals(Arrays.asList("¥10", "10元代金券", "未使用"), row(coupons, 2));

		// the coins left show when the mall is opened again from the My tab
		mine.finish();
		// Back on the main screen, the test waits for the User singleton to read 90 again before
		// it reopens the mall.
		back(mall, main);
		waitFor("the user read again", () -> "90".equals(User.getInstance().getCoins()));
		click(main, R.id.my_coupon_mall);
		assertEquals("我的元宝：90", row((ListView) next(main, CouponMall.class).findViewById(R.id.listview), 0).get(1));
	}

	/** J49: the prize catalogue with stock and the coins a shake costs. */
	@Test
	public void prizeCatalogue() {
		MyWallet wallet = openWallet();
		click(wallet, R.id.right_title);
		PrizesList prizes = next(wallet, PrizesList.class);
		ListView list = (ListView) prizes.findViewById(R.id.listview);
		// Row 0 is the first prize, with its stock of 3 and the 10 coins a shake costs.
		assertEquals(Arrays.asList("行车记录仪", "库存：", "3", "每次摇奖：", "10", "元宝"), row(list, 0));
	}
}
