/*
 * Backend stand-in (the app's own server is not available): the user's coupons, table
 * user_coupons (status "0" unused, "1" bound to an order, "2" used).
 */
package server;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.node.ObjectNode;

class CouponApi {

	static void register(BackendServer s) {
		Store store = s.store;

		s.route("myCouponListURL", req -> {
			s.user(req);
			List<ObjectNode> coupons = new ArrayList<>();
			for (ObjectNode coupon : store.where("user_coupons", "user_id", req.get("user_id"))) {
				if (req.get("status").isEmpty() || req.get("status").equals(coupon.path("status").asText())) {
					coupons.add(coupon);
				}
			}
			return BackendServer.ok(BackendServer.page(coupons, req));
		});
	}
}
