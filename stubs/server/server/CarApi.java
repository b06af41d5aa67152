/*
 * Backend stand-in (the app's own server is not available): the car catalogue, brands by initial
 * letter, then the series and models of a brand.
 */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

class CarApi {

	static void register(BackendServer s) {
		Store store = s.store;

		s.route("carBrandListURL", req -> {
			ObjectNode byLetter = Store.JSON.createObjectNode();
			for (JsonNode brand : store.table("car_brands")) {
				String letter = brand.path("letter").asText();
				if (!byLetter.has(letter)) {
					byLetter.putArray(letter);
				}
				byLetter.withArray(letter).add(brand);
			}
			return BackendServer.ok(byLetter);
		});

		s.route("carsFroBrandURL", req -> {
			BackendServer.found(store.find("car_brands", "level0_ccid", req.get("ccid")), "品牌");
			return BackendServer.ok(BackendServer.array(store.where("car_series", "brand_ccid", req.get("ccid"))));
		});
	}
}
