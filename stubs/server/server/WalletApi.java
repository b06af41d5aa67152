/*
 * Backend stand-in (the app's own server is not available): wallet, mall, prizes and coupons.
 * "charges" (银两) buy mall gifts; "coins" (元宝) pay for shakes and coupons. A shake campaign
 * ("shakes") has a cost, a win rate and a pool: the prizes with its shake_id and stock left.
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

class WalletApi {
	private static final Random RANDOM = new Random();

	static void register(BackendServer s) {
		Store store = s.store;

		s.route("myWalletURL", req -> {
			ObjectNode data = Store.JSON.createObjectNode();
			data.put("charges", s.user(req).path("charges").asText("0"));
			return BackendServer.ok(data);
		});

		s.route("rechargeURL", req -> {
			// called once the payment service has taken the amount; an order number counts once
			ObjectNode user = s.user(req);
			int amount = req.getInt("amount", 0);
			if (amount < 1 || req.get("order_number").isEmpty()) {
				throw new ApiError("1001", "参数错误");
			}
			if (store.find("bills", "order_number", req.get("order_number")) != null) {
				throw new ApiError("3002", "该笔充值已到账");
			}
			user.put("charges", String.valueOf(num(user, "charges") + amount));
			bill(store, user, "充值", "1", amount).put("order_number", req.get("order_number"));
			ObjectNode answer = BackendServer.ok();
			answer.put("charges", user.path("charges").asText());
			return answer;
		});

		s.route("mallListURL", req -> BackendServer.ok(BackendServer.array(rows(store, "gifts"))));

		s.route("exchangeURL", req -> {
			ObjectNode user = s.user(req);
			ObjectNode gift = BackendServer.found(store.find("gifts", "id", req.get("gift_id")), "礼品");
			int number = req.getInt("gift_number", 1);
			if (number < 1 || req.get("address").isEmpty() || req.get("consignee").isEmpty() || req.get("phone").isEmpty()) {
				throw new ApiError("1001", "参数错误");
			}
			int total = num(gift, "price") * number;
			int charges = num(user, "charges");
			if (charges < total) {
				throw new ApiError("4002", "余额不足");
			}
			if (num(gift, "gift_number") < number) {
				throw new ApiError("4003", "库存不足");
			}
			gift.put("gift_number", String.valueOf(num(gift, "gift_number") - number));
			user.put("charges", String.valueOf(charges - total));
			ObjectNode record = Store.JSON.createObjectNode();
			record.put("user_id", user.path("id").asText());
			record.put("gift_id", gift.path("id").asText());
			record.put("gift_title", gift.path("gift_title").asText());
			record.put("image", gift.path("image").asText());
			record.put("price", String.valueOf(total));
			record.put("gift_number", String.valueOf(number));
			record.put("description", gift.path("description").asText());
			record.put("address", req.get("address"));
			record.put("consignee", req.get("consignee"));
			record.put("phone", req.get("phone"));
			record.put("add_time", Store.now());
			record.put("status", "0");
			store.insert("exchange_records", record);
			bill(store, user, "兑换礼品：" + gift.path("gift_title").asText(), "2", total);
			ObjectNode answer = BackendServer.ok();
			answer.put("info", "success");
			answer.put("charges", user.path("charges").asText());
			return answer;
		});

		s.route("exchangeRecordURL", req ->
				BackendServer.ok(BackendServer.array(newest(store.where("exchange_records", "user_id", s.user(req).path("id").asText())))));

		s.route("billListURL", req ->
				BackendServer.ok(BackendServer.page(newest(store.where("bills", "user_id", s.user(req).path("id").asText())), req)));

		s.route("prizeListURL", req -> {
			List<ObjectNode> prizes = new ArrayList<>();
			for (ObjectNode prize : rows(store, "prizes")) {
				ObjectNode view = prize.deepCopy();
				ObjectNode shake = store.find("shakes", "id", prize.path("shake_id").asText());
				view.put("need_coins", shake == null ? "" : shake.path("cost").asText());
				prizes.add(view);
			}
			return BackendServer.ok(BackendServer.array(prizes));
		});

		s.route("shakeURL", req -> {
			ObjectNode user = s.user(req);
			ObjectNode shake = BackendServer.found(store.find("shakes", "id", req.get("shake_id")), "摇奖活动");
			int coins = num(user, "coins");
			int cost = num(shake, "cost");
			if (coins < cost) {
				throw new ApiError("4001", "元宝不足");
			}
			user.put("coins", String.valueOf(coins - cost));
			List<ObjectNode> pool = new ArrayList<>();
			for (ObjectNode prize : store.where("prizes", "shake_id", shake.path("id").asText())) {
				if (num(prize, "prize_storage") > 0) {
					pool.add(prize);
				}
			}
			boolean won = !pool.isEmpty() && RANDOM.nextDouble() < shake.path("win_rate").asDouble(0);
			if (won) {
				ObjectNode prize = pool.get(RANDOM.nextInt(pool.size()));
				prize.put("prize_storage", String.valueOf(num(prize, "prize_storage") - 1));
				ObjectNode mine = Store.JSON.createObjectNode();
				mine.put("user_id", user.path("id").asText());
				mine.put("prize_id", prize.path("id").asText());
				mine.put("prize", prize.path("prize").asText());
				mine.put("image", prize.path("image").asText());
				mine.put("status", "0");
				mine.put("dead_line", String.valueOf(Long.parseLong(Store.now()) + num(shake, "days") * 86400L));
				store.insert("user_prizes", mine);
			}
			ObjectNode answer = BackendServer.ok();
			answer.put("info", won ? "1" : "0");
			answer.put("coins", user.path("coins").asText());
			return answer;
		});

		s.route("myPrizeListURL", req -> {
			List<ObjectNode> mine = newest(store.where("user_prizes", "user_id", s.user(req).path("id").asText()));
			for (ObjectNode prize : mine) {
				// an unclaimed prize past its deadline is forfeited
				if (prize.path("status").asText().equals("0") && expired(prize)) {
					prize.put("status", "-1");
				}
			}
			return BackendServer.ok(BackendServer.array(mine));
		});

		s.route("prizeRealizeURL", req -> {
			ObjectNode user = s.user(req);
			ObjectNode prize = store.find("user_prizes", "id", req.get("my_prize_id"));
			if (prize == null || !prize.path("user_id").asText().equals(user.path("id").asText())) {
				throw new ApiError("3001", "奖品不存在");
			}
			if (req.get("address").isEmpty() || req.get("consignee").isEmpty() || req.get("phone").isEmpty()) {
				throw new ApiError("1001", "参数错误");
			}
			if (!prize.path("status").asText().equals("0")) {
				throw new ApiError("3002", "该奖品不能兑奖");
			}
			if (expired(prize)) {
				prize.put("status", "-1");
				throw new ApiError("4004", "已过兑奖期限");
			}
			prize.put("status", "-2");
			prize.put("address", req.get("address"));
			prize.put("consignee", req.get("consignee"));
			prize.put("phone", req.get("phone"));
			ObjectNode answer = BackendServer.ok();
			answer.put("info", "success");
			return answer;
		});

		s.route("couponMallList", req -> {
			ObjectNode answer = BackendServer.ok();
			answer.set("list", BackendServer.array(rows(store, "coupons")));
			return answer;
		});

		s.route("exchangeCoupon", req -> {
			ObjectNode user = s.user(req);
			ObjectNode coupon = BackendServer.found(store.find("coupons", "id", req.get("id")), "代金券");
			int coins = num(user, "coins");
			if (coins < num(coupon, "value")) {
				throw new ApiError("4001", "元宝不足");
			}
			user.put("coins", String.valueOf(coins - num(coupon, "value")));
			ObjectNode mine = Store.JSON.createObjectNode();
			mine.put("user_id", user.path("id").asText());
			mine.put("coupon_id", coupon.path("id").asText());
			mine.put("name", coupon.path("name").asText());
			mine.put("value", coupon.path("value").asText());
			mine.put("status", "0");
			mine.put("order_id", "");
			store.insert("user_coupons", mine);
			ObjectNode answer = BackendServer.ok();
			answer.putObject("result").put("msg", "兑换成功");
			return answer;
		});
	}

	/** A money field of a row as a whole number; 0 when it is none. */
	static int num(JsonNode row, String field) {
		try {
			return Integer.parseInt(row.path(field).asText());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Writes a bill of the user's charges: type "1" adds, else takes away. */
	static ObjectNode bill(Store store, ObjectNode user, String reason, String type, int change) {
		ObjectNode bill = Store.JSON.createObjectNode();
		bill.put("user_id", user.path("id").asText());
		bill.put("reason", reason);
		bill.put("log_time", Store.now());
		bill.put("type", type);
		bill.put("charge_change", String.valueOf(change));
		bill.put("balance", user.path("charges").asText());
		store.insert("bills", bill);
		return bill;
	}

	private static boolean expired(JsonNode prize) {
		return prize.path("dead_line").asLong(0) < Long.parseLong(Store.now());
	}

	private static List<ObjectNode> rows(Store store, String table) {
		List<ObjectNode> rows = new ArrayList<>();
		for (JsonNode row : store.table(table)) {
			rows.add((ObjectNode) row);
		}
		return rows;
	}

	/** The rows, the last added first. */
	private static List<ObjectNode> newest(List<ObjectNode> rows) {
		Collections.reverse(rows);
		return rows;
	}
}
