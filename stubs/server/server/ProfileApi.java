/*
 * Backend stand-in (the app's own server is not available): profile and certification, and the
 * provinces and cities of the region picker.
 */
package server;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.node.ObjectNode;

class ProfileApi {

	static void register(BackendServer s) {
		Store store = s.store;

		s.route("provinceInfoURL", req -> BackendServer.ok(store.table("provinces")));

		s.route("cityInfoURL", req -> {
			ObjectNode province = BackendServer.found(store.find("provinces", "province_id", req.get("province_id")), "省份");
			List<ObjectNode> cities = new ArrayList<>();
			for (ObjectNode city : store.where("cities", "province_id", req.get("province_id"))) {
				ObjectNode view = city.deepCopy();
				view.put("province_name", province.path("province_name").asText());
				cities.add(view);
			}
			return BackendServer.ok(BackendServer.array(cities));
		});

		// a partial update: only the keys sent change; an empty email leaves the email alone
		s.route("modifyUserInfoURL", req -> {
			ObjectNode user = s.user(req);
			for (String key : new String[] { "user_name", "gender", "slogan", "email", "province_name", "city_name" }) {
				if (req.params.containsKey(key) && !(key.equals("email") && req.get(key).isEmpty())) {
					user.put(key, req.get(key));
				}
			}
			return BackendServer.ok();
		});

		s.route("setAvatarURL", req -> {
			ObjectNode user = s.user(req);
			if (!store.uploads.containsKey(req.get("avatar"))) {
				throw new ApiError("3001", "图片不存在");
			}
			user.put("avatar", req.get("avatar"));
			return BackendServer.ok();
		});

		s.route("carOwnerCertificateInfoSubmitURL", req -> {
			ObjectNode user = s.user(req);
			ObjectNode info = signedInfo(user);
			for (String key : new String[] { "phone", "vehicle_model_id", "vehicle_model", "vehicle_code", "vehicle_logo",
					"driving_permit", "vehicle_photo" }) {
				info.put(key, req.get(key));
			}
			user.put("audit_status", "0");
			return success();
		});

		// step 1 keeps the personal details and gives the id that step 2 sends back with the rest
		s.route("techManCertificateInfoSubmitURL", req -> {
			ObjectNode user = s.user(req);
			ObjectNode info = signedInfo(user);
			if (req.get("step").equals("1")) {
				for (String key : new String[] { "real_name", "id_card", "personal_photo" }) {
					info.put(key, req.get(key));
				}
				info.put("phone", user.path("phone").asText());
				info.put("step", "1");
				ObjectNode answer = BackendServer.ok();
				answer.put("id", info.path("id").asText());
				return answer;
			}
			if (!req.get("step").equals("2") || !req.get("id").equals(info.path("id").asText())
					|| !info.path("step").asText().equals("1")) {
				throw new ApiError("3001", "请先填写个人资料");
			}
			for (String key : new String[] { "company", "position", "title", "employee_card_image", "certificates_image" }) {
				info.put(key, req.get(key));
			}
			info.put("step", "2");
			user.put("audit_status", "0");
			user.put("user_type", "2");
			return BackendServer.ok();
		});

		s.route("startTimeURL", req -> {
			signedInfo(s.user(req)).put("start_time", req.get("start_time"));
			return success();
		});

		s.route("techSkillsModifyURL", req -> {
			signedInfo(s.user(req)).put("about", req.get("about"));
			return success();
		});
	}

	/** The user's certification details, made on first use with the user's id. */
	private static ObjectNode signedInfo(ObjectNode user) {
		ObjectNode info = user.with("signed_info");
		if (!info.has("id")) {
			info.put("id", user.path("id").asText());
			info.put("user_id", user.path("id").asText());
		}
		return info;
	}

	/** ok() with info "success", which these screens wait for. */
	private static ObjectNode success() {
		ObjectNode answer = BackendServer.ok();
		answer.put("info", "success");
		return answer;
	}
}
