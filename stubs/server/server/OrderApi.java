/*
 * Backend stand-in (the app's own server is not available): orders and coupons on orders.
 */
package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

class OrderApi {

	static void register(BackendServer s) {
		Store store = s.store;

		// books a service: an unpaid order of the logged-in owner, for the service's technician
		// or the one chosen on a technician's profile
		s.route("orderServeURl", req -> {
			ObjectNode user = s.user(req);
			ObjectNode service = BackendServer.found(store.find("services", "id", req.get("service_id")), "服务");
			String engineerId = service.path("user_id").asText();
			if (req.get("assign_type").equals("2")) {
				ObjectNode tech = store.find("users", "id", req.get("engineer_id"));
				if (tech == null || !tech.path("user_type").asText().equals("2")) {
					throw new ApiError("3001", "技师不存在");
				}
				engineerId = tech.path("id").asText();
			}
			if (req.get("phone").isEmpty() || req.getInt("service_time", -1) < 0) {
				throw new ApiError("1001", "缺少联系电话或服务时间");
			}
			ObjectNode order = Store.JSON.createObjectNode();
			for (String key : Arrays.asList("order_type", "address", "phone", "order_name", "remarks", "service_time",
					"color", "vehicle_model_id", "plate_number", "vehicle_name")) {
				order.put(key, req.get(key));
			}
			order.put("user_id", user.path("id").asText());
			order.put("engineer_id", engineerId);
			order.put("assign_type", req.get("assign_type"));
			order.put("service_id", service.path("id").asText());
			order.put("service_name", service.path("title").asText());
			order.put("service_type", service.path("service_type").asText());
			order.put("title", service.path("title").asText());
			order.put("image_1", service.path("image_1").asText());
			order.put("price", service.path("price").asText());
			order.put("order_time", Store.now());
			order.put("status", "2");
			setAppraise(order, "0");
			String id = store.insert("orders", order);
			order.put("order_sn", Store.now() + id);
			ObjectNode answer = BackendServer.ok();
			answer.put("info", "success");
			answer.put("id", id);
			return answer;
		});

		// the owner's orders whose status is in the list, newest first
		s.route("myOrderListURL", req -> {
			ObjectNode user = s.user(req);
			List<String> statuses = Arrays.asList(req.get("status").split(","));
			List<ObjectNode> rows = new ArrayList<>();
			for (ObjectNode order : store.where("orders", "user_id", user.path("id").asText())) {
				if (statuses.contains(order.path("status").asText())) {
					rows.add(orderView(store, order));
				}
			}
			return BackendServer.ok(BackendServer.page(newestFirst(rows), req));
		});

		// a technician's orders: "" all, "0" not finished (unpaid or paid), "1" finished
		s.route("techManOrdersURL", req -> {
			List<String> statuses = req.get("status").equals("0") ? Arrays.asList("2", "0")
					: req.get("status").equals("1") ? Arrays.asList("1", "3") : null;
			List<ObjectNode> rows = new ArrayList<>();
			for (ObjectNode order : store.where("orders", "engineer_id", technicianId(store, req.get("engineer_id")))) {
				if (statuses == null || statuses.contains(order.path("status").asText())) {
					rows.add(orderView(store, order));
				}
			}
			return BackendServer.ok(BackendServer.page(newestFirst(rows), req));
		});

		s.route("orderDetailURL", req -> {
			ObjectNode answer = BackendServer.ok();
			answer.set("detail", orderView(store, BackendServer.found(store.find("orders", "id", req.get("id")), "订单")));
			return answer;
		});

		// an unpaid order is cancelled by its owner or technician; its coupon is freed
		s.route("cancleOrderURL", req -> {
			ObjectNode order = ownOrder(s, req);
			moveStatus(order, "2", "-1");
			releaseCoupon(store, order);
			return success();
		});

		s.route("orderFinishURL", req -> {
			moveStatus(ownOrder(s, req), "0", "1");
			return success();
		});

		// binds the owner's unused coupon to an unpaid order; a refusal is read from "msg"
		s.route("chooseCouponURL", req -> {
			ObjectNode order = BackendServer.found(store.find("orders", "id", req.get("order_id")), "订单");
			ObjectNode coupon = store.find("user_coupons", "id", req.get("coupon_id"));
			if (coupon == null || !coupon.path("user_id").asText().equals(order.path("user_id").asText())) {
				throw new ApiError("3001", "代金券不存在");
			}
			if (!order.path("status").asText().equals("2")) {
				throw new ApiError("3002", "订单已不能使用代金券");
			}
			boolean boundHere = coupon.path("status").asText().equals("1")
					&& coupon.path("order_id").asText().equals(order.path("id").asText());
			if (!coupon.path("status").asText().equals("0") && !boundHere) {
				throw new ApiError("3002", "代金券已被使用");
			}
			if (money(coupon.path("value").asText()).compareTo(money(order.path("price").asText())) >= 0) {
				throw new ApiError("3002", "该服务不支持代金券");
			}
			releaseCoupon(store, order);
			coupon.put("status", "1");
			coupon.put("order_id", order.path("id").asText());
			order.put("coupon_id", coupon.path("id").asText());
			return success();
		});

		s.route("getorderPriceURL", req -> {
			ObjectNode answer = BackendServer.ok();
			answer.put("total_price", totalPrice(store, BackendServer.found(store.find("orders", "id", req.get("id")), "订单")));
			return answer;
		});

		s.route("cancleCouponUseURL", req -> {
			releaseCoupon(store, BackendServer.found(store.find("orders", "id", req.get("order_id")), "订单"));
			return success();
		});

		// the payment service took the amount: the order is paid and its coupon used
		s.route("orderPayURL", req -> {
			ObjectNode order = ownOrder(s, req);
			if (money(req.get("amount")).compareTo(money(totalPrice(store, order))) != 0) {
				throw new ApiError("3002", "支付金额与订单不符");
			}
			moveStatus(order, "2", "0");
			for (JsonNode row : store.table("user_coupons")) {
				if (row.path("status").asText().equals("1") && row.path("order_id").asText().equals(order.path("id").asText())) {
					((ObjectNode) row).put("status", "2");
				}
			}
			return success();
		});

		// the owner rates a completed order once: 3 satisfied, 2 average, 1 unsatisfied
		s.route("orderAppraiseURL", req -> {
			ObjectNode order = ownOrder(s, req);
			String status = order.path("status").asText();
			if (!(status.equals("1") || status.equals("3")) || !order.path("order_log").path("appraise").asText().equals("0")) {
				throw new ApiError("3002", "该订单不能评价");
			}
			if (!Arrays.asList("1", "2", "3").contains(req.get("appraise"))) {
				throw new ApiError("1001", "请选择评价");
			}
			setAppraise(order, req.get("appraise"));
			return success();
		});
	}

	private static ObjectNode success() {
		ObjectNode answer = BackendServer.ok();
		answer.put("info", "success");
		return answer;
	}

	/** The order named by "order_id", if the user of "user_id" owns it or is its technician. */
	private static ObjectNode ownOrder(BackendServer s, Request req) throws ApiError {
		String userId = s.user(req).path("id").asText();
		ObjectNode order = BackendServer.found(s.store.find("orders", "id", req.get("order_id")), "订单");
		if (!userId.equals(order.path("user_id").asText()) && !userId.equals(order.path("engineer_id").asText())) {
			throw new ApiError("3001", "订单不存在");
		}
		return order;
	}

	private static void moveStatus(ObjectNode order, String from, String to) throws ApiError {
		if (!order.path("status").asText().equals(from)) {
			throw new ApiError("3002", "当前状态不能进行此操作");
		}
		order.put("status", to);
	}

	private static void setAppraise(ObjectNode order, String appraise) {
		order.put("appraise", appraise);
		order.putObject("order_log").put("appraise", appraise);
	}

	/** The user id of the technician whose certificate or user id this is. */
	private static String technicianId(Store store, String engineerId) {
		for (ObjectNode tech : HomeApi.technicians(store)) {
			if (engineerId.equals(tech.path("signed_info").path("id").asText())) {
				return tech.path("id").asText();
			}
		}
		return engineerId;
	}

	/** Frees the coupon bound to the order. */
	static void releaseCoupon(Store store, ObjectNode order) {
		for (JsonNode row : store.table("user_coupons")) {
			if (row.path("status").asText().equals("1") && row.path("order_id").asText().equals(order.path("id").asText())) {
				((ObjectNode) row).put("status", "0");
				((ObjectNode) row).put("order_id", "");
			}
		}
		order.put("coupon_id", "");
	}

	/** The price less the coupon bound to the order or used on it. */
	static String totalPrice(Store store, ObjectNode order) {
		BigDecimal total = money(order.path("price").asText());
		for (JsonNode row : store.table("user_coupons")) {
			if (!row.path("status").asText().equals("0") && row.path("order_id").asText().equals(order.path("id").asText())) {
				total = total.subtract(money(row.path("value").asText()));
			}
		}
		return total.stripTrailingZeros().toPlainString();
	}

	private static BigDecimal money(String value) {
		try {
			return new BigDecimal(value);
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	private static ObjectNode orderView(Store store, ObjectNode order) {
		ObjectNode view = order.deepCopy();
		view.put("total_price", totalPrice(store, order));
		return view;
	}

	private static List<ObjectNode> newestFirst(List<ObjectNode> rows) {
		rows.sort(Comparator.comparingLong((ObjectNode row) -> row.path("order_time").asLong())
				.thenComparingInt(row -> row.path("id").asInt()).reversed());
		return rows;
	}
}
