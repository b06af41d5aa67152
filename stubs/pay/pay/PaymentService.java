/*
 * Stand-in for the payment service behind PayActivity and PayForServeActivity (a billing service,
 * not rebuilt): it answers unpaid, on the main thread. Tests alone may hand in a gateway that pays.
 */
package pay;

import android.os.Handler;
import android.os.Looper;

public class PaymentService {

	public interface Callback {
		void onResult(boolean paid, String message);
	}

	/** Takes the payment of an amount for an order number; true when paid. */
	public interface Gateway {
		boolean pay(String orderNumber, String amount);
	}

	private static Gateway gateway = new Gateway() {
		@Override
		public boolean pay(String orderNumber, String amount) {
			return false;
		}
	};

	public static void setGateway(Gateway paymentGateway) {
		gateway = paymentGateway;
	}

	public static void pay(final String orderNumber, final String amount, final Callback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (gateway.pay(orderNumber, amount)) {
					callback.onResult(true, "支付成功");
				} else {
					callback.onResult(false, "未支付：支付服务暂不可用");
				}
			}
		});
	}
}
