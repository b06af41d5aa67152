/*
 * Backend stand-in (the app's own server is not available): splash ad, account, version and
 * image upload. SMS codes are written to the log: the SMS gateway is outside.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

class AccountApi {
	private static final Random RANDOM = new Random();

	static void register(BackendServer s) {
		Store store = s.store;

		s.route("splashAdURL", req -> {
			ArrayNode ads = Store.JSON.createArrayNode();
			for (JsonNode ad : store.table("ads")) {
				if (ad.path("type").asText().equals(req.get("type")) || ad.path("type").asText().isEmpty()) {
					ObjectNode view = ad.deepCopy();
					if (view.path("url").asText().startsWith("/")) {
						view.put("url", req.base + view.path("url").asText().substring(1));
					}
					ads.add(view);
				}
			}
			return BackendServer.ok(ads);
		});

		s.route("userLogin", req -> {
			ObjectNode user = store.find("users", "phone", req.get("phone"));
			if (user == null || !user.path("password").asText().equals(req.posted("password"))) {
				throw new ApiError("2002", "手机号或密码错误");
			}
			if (!req.get("longitude").isEmpty() && !req.get("latitude").isEmpty()) {
				user.put("longitude", req.get("longitude"));
				user.put("latitude", req.get("latitude"));
			}
			return BackendServer.ok(BackendServer.userView(user));
		});

		s.route("getAliUserInfo", req -> BackendServer.ok());

		s.route("userInfoURL", req -> {
			ObjectNode user = BackendServer.userView(s.user(req));
			user.remove(java.util.Arrays.asList("phone", "email", "coins", "charges", "longitude", "latitude"));
			return BackendServer.ok(user);
		});

		s.route("getVerCodeURL", req -> {
			if (req.get("phone").isEmpty()) {
				throw new ApiError("1001", "请输入手机号");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			store.verifyCodes.put(req.get("phone"), code);
			BackendServer.log("SMS to " + req.get("phone") + ": code " + code);
			ObjectNode answer = BackendServer.ok();
			answer.put("info", "success");
			return answer;
		});

		s.route("userRegister", req -> {
			checkCode(store, req);
			if (store.find("users", "phone", req.get("phone")) != null) {
				throw new ApiError("2001", "该手机号已注册");
			}
			ObjectNode user = Store.JSON.createObjectNode();
			user.put("phone", req.get("phone"));
			user.put("password", req.posted("password"));
			user.put("user_name", req.get("phone"));
			user.put("user_type", req.get("user_type").isEmpty() ? "1" : req.get("user_type"));
			user.put("avatar", "");
			user.put("gender", "0");
			user.put("slogan", "");
			user.put("email", "");
			user.put("audit_status", "-1");
			user.put("user_diff", "0");
			user.put("level", "1");
			user.put("reg_time", Store.now());
			user.put("city_id", req.get("city_id"));
			user.put("coins", "100");
			user.put("charges", "100");
			store.insert("users", user);
			return BackendServer.ok();
		});

		s.route("resetPasswordByVerifyCodeURL", req -> {
			checkCode(store, req);
			ObjectNode user = store.find("users", "phone", req.get("phone"));
			if (user == null) {
				throw new ApiError("2004", "用户不存在");
			}
			user.put("password", req.posted("password"));
			return BackendServer.ok();
		});

		s.route("modifyPasswordURL", req -> {
			ObjectNode user = s.user(req);
			if (!user.path("password").asText().equals(req.posted("password"))) {
				throw new ApiError("2005", "原密码错误");
			}
			user.put("password", req.posted("new_password"));
			return BackendServer.ok();
		});

		s.route("getUpdateVersionInfoURL", req -> {
			ObjectNode version = BackendServer.found(store.find("versions", "plate", req.get("plate")), "版本");
			ObjectNode data = version.deepCopy();
			data.put("url", req.base + "download/");
			return BackendServer.ok(data);
		});

		s.route("uploadImageURL", req -> {
			Request.Upload media = req.files.get("media");
			if (media == null) {
				throw new ApiError("1001", "没有图片");
			}
			String savepath = "upload/" + new SimpleDateFormat("yyyy/MM/").format(new Date());
			String savename = UUID.randomUUID().toString().replace("-", "") + ".jpg";
			store.uploads.put(savepath + savename, media.data);
			ObjectNode saved = Store.JSON.createObjectNode();
			saved.put("savepath", savepath);
			saved.put("savename", savename);
			ObjectNode answer = BackendServer.ok();
			answer.putObject("info").set("media", saved);
			return answer;
		});
	}

	/** The code sent to this phone must match "ver_code"; it is used up. */
	private static void checkCode(Store store, Request req) throws ApiError {
		String code = store.verifyCodes.get(req.get("phone"));
		if (code == null || !code.equals(req.get("ver_code"))) {
			throw new ApiError("2003", "验证码错误或已过期");
		}
		store.verifyCodes.remove(req.get("phone"));
	}
}
