/*
 * Backend stand-in (the app's own server is not available): home: services and technicians.
 */
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

class HomeApi {

	static void register(BackendServer s) {
		Store store = s.store;

		// services of one type in the city, nearest first when a position is sent
		s.route("techServeListURl", req -> {
			List<ObjectNode> rows = new ArrayList<>();
			for (ObjectNode service : store.where("services", "service_type", req.get("service_type"))) {
				if (service.path("city_code").asText().equals(req.get("city_code"))) {
					rows.add(serviceView(store, service, req));
				}
			}
			if (!Double.isNaN(req.getDouble("latitude")) && !Double.isNaN(req.getDouble("longitude"))) {
				rows.sort(Comparator.comparingDouble(row -> row.path("distance").asDouble()));
			}
			return BackendServer.ok(BackendServer.page(rows, req));
		});

		s.route("techServeDetailURl", req -> BackendServer.ok(serviceView(store,
				BackendServer.found(store.find("services", "id", req.get("service_id")), "服务"), req)));

		// approved technicians of the city, highest level first
		s.route("techManStarListURl", req -> {
			List<ObjectNode> rows = new ArrayList<>();
			for (ObjectNode tech : technicians(store)) {
				if (tech.path("city_id").asText().equals(req.get("city_code"))) {
					rows.add(engineer(tech));
				}
			}
			rows.sort(Comparator.comparingInt((ObjectNode row) -> row.path("level").asInt()).reversed());
			return BackendServer.ok(BackendServer.array(rows));
		});

		// technicians with a known position, nearest first (page 0 gives the first page too)
		s.route("techManNearbyListURl", req -> {
			double lat = req.getDouble("latitude");
			double lon = req.getDouble("longitude");
			if (Double.isNaN(lat) || Double.isNaN(lon)) {
				throw new ApiError("1001", "缺少位置");
			}
			List<ObjectNode> rows = new ArrayList<>();
			for (ObjectNode tech : technicians(store)) {
				if (tech.path("latitude").asText().isEmpty() || tech.path("longitude").asText().isEmpty()) {
					continue;
				}
				ObjectNode row = Store.JSON.createObjectNode();
				row.put("id", tech.path("id").asText());
				row.put("user_id", tech.path("id").asText());
				row.put("gender", tech.path("gender").asText());
				row.put("latitude", tech.path("latitude").asText());
				row.put("longitude", tech.path("longitude").asText());
				row.put("level", tech.path("level").asText());
				row.put("user_diff", tech.path("user_diff").asText());
				row.put("distance", String.valueOf(Math.round(BackendServer.distance(lat, lon,
						tech.path("latitude").asDouble(), tech.path("longitude").asDouble()))));
				row.set("engineer", engineer(tech));
				rows.add(row);
			}
			rows.sort(Comparator.comparingDouble(row -> row.path("distance").asDouble()));
			return BackendServer.ok(BackendServer.page(rows, req));
		});

		// a technician's profile: ratings of the orders, the technician, the services
		s.route("techManServeListURL", req -> {
			ObjectNode tech = store.find("users", "id", req.get("engineer_id"));
			if (tech == null || !tech.path("user_type").asText().equals("2")) {
				throw new ApiError("3001", "技师不存在");
			}
			int[] counts = new int[4];
			for (ObjectNode order : store.where("orders", "engineer_id", tech.path("id").asText())) {
				int appraise = order.path("order_log").path("appraise").asInt();
				if (appraise >= 1 && appraise <= 3) {
					counts[appraise]++;
				}
			}
			ObjectNode appraise = Store.JSON.createObjectNode();
			appraise.put("good_num", counts[3]);
			appraise.put("general_num", counts[2]);
			appraise.put("bad_num", counts[1]);
			List<ObjectNode> services = new ArrayList<>();
			for (ObjectNode service : store.where("services", "user_id", tech.path("id").asText())) {
				services.add(serviceView(store, service, req));
			}
			ObjectNode answer = BackendServer.ok();
			answer.set("appraise", appraise);
			answer.set("engineer", engineer(tech));
			answer.set("service", BackendServer.page(services, req));
			return answer;
		});

		// the colours of a car model; rows without ccid are offered for every model
		s.route("CarStylesColorListURL", req -> {
			List<ObjectNode> rows = new ArrayList<>();
			for (JsonNode color : store.table("car_colors")) {
				String ccid = color.path("ccid").asText();
				if (ccid.isEmpty() || ccid.equals(req.get("ccid"))) {
					rows.add((ObjectNode) color);
				}
			}
			return BackendServer.ok(BackendServer.array(rows));
		});
	}

	/** The service as the app reads it: with its order count and, given a position, its distance. */
	static ObjectNode serviceView(Store store, ObjectNode service, Request req) {
		ObjectNode view = service.deepCopy();
		view.put("order_number", String.valueOf(store.where("orders", "service_id", service.path("id").asText()).size()));
		double lat = req.getDouble("latitude");
		double lon = req.getDouble("longitude");
		if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
			view.put("distance", String.valueOf(Math.round(BackendServer.distance(lat, lon,
					service.path("latitude").asDouble(), service.path("longitude").asDouble()))));
		}
		return view;
	}

	/** Approved technicians. */
	static List<ObjectNode> technicians(Store store) {
		List<ObjectNode> rows = new ArrayList<>();
		for (ObjectNode user : store.where("users", "user_type", "2")) {
			if (user.path("audit_status").asText().equals("1") && user.has("signed_info")) {
				rows.add(user);
			}
		}
		return rows;
	}

	/** The technician as EngineerModel: the certificate, keyed by the user id. */
	static ObjectNode engineer(ObjectNode tech) {
		ObjectNode engineer = tech.path("signed_info").deepCopy();
		engineer.put("user_id", tech.path("id").asText());
		engineer.put("level", tech.path("level").asText());
		return engineer;
	}
}
