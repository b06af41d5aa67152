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
import android.widget.ListView;
import android.widget.TextView;

import cn.prinovia.app.AppTestBase;
import cn.prinovia.app.MainActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.model.User;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class WalletTest extends AppTestBase {

	@Before
	public void accelerometer() {
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** Shakes the phone hard once, then waits for the draw's dialog. */
	private AlertDialog shake(ShakeActivity screen) {
		ShadowAlertDialog.reset();
		SensorManager sensors = (SensorManager) screen.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {30f, 12f, 9.8f}).build());
		waitFor("the draw", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** The texts of a row of the list, once the list has rows. */
	private static List<String> row(ListView list, int position) {
		waitFor("the list", () -> list.getAdapter() != null && list.getChildCount() > position + 1);
		List<String> texts = new ArrayList<String>();
		collect(list.getChildAt(position), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** J46: a shake costs coins; with a sure win the prize goes to my prizes, with no chance nothing. */
	@Test
	public void shakeWinsAPrizeThenLoses() {
		MainActivity main = login("13800000001", "123456");
		click(main, R.id.my_shake);
		ShakeActivity screen = next(main, ShakeActivity.class);
		ObjectNode campaign = server.store.find("shakes", "id", "1");

		campaign.put("win_rate", "1");
		AlertDialog won = shake(screen);
		assertEquals("恭喜您！摇到奖品", message(won));
		assertEquals("90", User.getInstance().getCoins());
		assertEquals("90", server.store.find("users", "id", "1").path("coins").asText());
		assertEquals(3, server.store.where("user_prizes", "user_id", "1").size());
		won.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MyPrize prizes = next(screen, MyPrize.class);
		String prize = server.store.find("user_prizes", "id", "3").path("prize").asText();
		assertEquals(Arrays.asList(prize, "未兑奖"), row((ListView) prizes.findViewById(R.id.listview), 0).subList(0, 2));

		campaign.put("win_rate", "0");
		AlertDialog lost = shake(screen);
		assertEquals("很遗憾，您没有中奖", message(lost));
		assertEquals("80", User.getInstance().getCoins());
		assertEquals(3, server.store.where("user_prizes", "user_id", "1").size());
	}

	/** J47: my prizes, an expired one forfeited; claiming the open one asks for the address first. */
	@Test
	public void claimMyPrize() {
		MainActivity main = login("13800000001", "123456");
		click(main, R.id.my_prize);
		MyPrize prizes = next(main, MyPrize.class);
		ListView list = (ListView) prizes.findViewById(R.id.listview);
		assertEquals(Arrays.asList("车载充电器", "已放弃"), row(list, 0).subList(0, 2));
		assertFalse(list.getChildAt(0).findViewById(R.id.get_prize).isEnabled());
		assertEquals(Arrays.asList("免费洗车一次", "未兑奖", "兑奖截止：", "2100-01-01", "兑奖"), row(list, 1));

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
		ObjectNode mine = server.store.find("user_prizes", "id", "1");
		assertEquals("-2", mine.path("status").asText());
		assertEquals("东长安街1号", mine.path("address").asText());

		prizes.onRefresh();
		waitFor("the claim shown", () -> ((TextView) list.getChildAt(1).findViewById(R.id.status)).getText().toString().equals("申请兑奖"));
		assertFalse(list.getChildAt(1).findViewById(R.id.get_prize).isEnabled());
	}
}
