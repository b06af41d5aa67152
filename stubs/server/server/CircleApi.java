/*
 * Backend stand-in (the app's own server is not available): the circle, its posts and replies,
 * and the users near a position.
 */
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

class CircleApi {

	static void register(BackendServer s) {
		Store store = s.store;

		s.route("bbsListURL", req -> BackendServer.ok(BackendServer.page(posts(store, store.where("posts", "article_id", "")), req)));

		s.route("myPostListURL", req -> {
			s.user(req);
			List<ObjectNode> mine = new ArrayList<>();
			for (ObjectNode post : store.where("posts", "user_id", req.get("user_id"))) {
				if (post.path("article_id").asText().isEmpty()) {
					mine.add(post);
				}
			}
			return BackendServer.ok(BackendServer.page(posts(store, mine), req));
		});

		s.route("postDetailURL", req -> {
			ObjectNode post = BackendServer.found(store.find("posts", "id", req.get("id")), "帖子");
			List<ObjectNode> replies = new ArrayList<>();
			for (ObjectNode reply : store.where("posts", "article_id", post.path("id").asText())) {
				replies.add(postView(store, reply));
			}
			replies.sort(Comparator.comparingLong(r -> Long.parseLong(r.path("add_time").asText())));
			ObjectNode answer = BackendServer.ok();
			answer.set("article", postView(store, post));
			answer.set("replies", BackendServer.array(replies));
			return answer;
		});

		s.route("replyPostURL", req -> {
			ObjectNode user = s.user(req);
			ObjectNode post = BackendServer.found(store.find("posts", "id", req.get("article_id")), "帖子");
			if (req.get("content").trim().isEmpty()) {
				throw new ApiError("1001", "回复不能为空");
			}
			ObjectNode reply = newPost(user, req.get("content"));
			reply.put("article_id", post.path("id").asText());
			reply.put("at_user", req.get("at_user"));
			store.insert("posts", reply);
			ObjectNode answer = BackendServer.ok();
			answer.put("message", "OK");
			return answer;
		});

		s.route("pubPostURL", req -> {
			ObjectNode user = s.user(req);
			if (req.get("content").trim().isEmpty() && req.get("images").isEmpty()) {
				throw new ApiError("1001", "内容不能为空");
			}
			ObjectNode post = newPost(user, req.get("content"));
			post.put("images", req.get("images"));
			post.put("location", req.get("location"));
			ObjectNode answer = BackendServer.ok();
			answer.put("id", store.insert("posts", post));
			return answer;
		});

		s.route("nearbyFriendsURL", req -> {
			double lat = req.getDouble("latitude");
			double lon = req.getDouble("longitude");
			List<ObjectNode> friends = new ArrayList<>();
			for (JsonNode user : store.table("users")) {
				if (user.path("latitude").asText().isEmpty() || user.path("longitude").asText().isEmpty()) {
					continue;
				}
				ObjectNode friend = Store.JSON.createObjectNode();
				friend.put("user_id", user.path("id").asText());
				friend.put("user_name", user.path("user_name").asText());
				friend.put("avatar", avatarOf(user));
				friend.put("gender", user.path("gender").asText());
				friend.put("slogan", user.path("slogan").asText());
				friend.put("longitude", user.path("longitude").asText());
				friend.put("latitude", user.path("latitude").asText());
				friend.put("distance", Double.isNaN(lat) || Double.isNaN(lon) ? "" : String.valueOf(Math.round(
						BackendServer.distance(lat, lon, user.path("latitude").asDouble(), user.path("longitude").asDouble()))));
				friends.add(friend);
			}
			if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
				friends.sort(Comparator.comparingLong(f -> Long.parseLong(f.path("distance").asText())));
			}
			return BackendServer.ok(BackendServer.page(friends, req));
		});
	}

	private static ObjectNode newPost(ObjectNode user, String content) {
		ObjectNode post = Store.JSON.createObjectNode();
		post.put("user_id", user.path("id").asText());
		post.put("content", content);
		post.put("images", "");
		post.put("location", "");
		post.put("article_id", "");
		post.put("add_time", Store.now());
		return post;
	}

	/** The posts as the app reads them, newest first. */
	private static List<ObjectNode> posts(Store store, List<ObjectNode> rows) {
		List<ObjectNode> views = new ArrayList<>();
		for (ObjectNode post : rows) {
			views.add(postView(store, post));
		}
		views.sort(Comparator.comparingLong((ObjectNode p) -> Long.parseLong(p.path("add_time").asText()))
				.thenComparingLong(p -> Long.parseLong(p.path("id").asText())).reversed());
		return views;
	}

	/** A post or reply with its author and, for a post, the number of replies. */
	private static ObjectNode postView(Store store, ObjectNode post) {
		ObjectNode view = post.deepCopy();
		ObjectNode user = store.find("users", "id", post.path("user_id").asText());
		view.put("user_type", user == null ? "" : user.path("user_type").asText());
		view.set("user_info", user == null ? null : businessUser(user));
		view.put("replay_num", String.valueOf(store.where("posts", "article_id", post.path("id").asText()).size()));
		return view;
	}

	/** A user as others see them in posts and questions. */
	static ObjectNode businessUser(ObjectNode user) {
		ObjectNode view = Store.JSON.createObjectNode();
		for (String field : new String[] {"id", "user_name", "user_type", "user_diff", "gender", "avatar", "slogan", "level"}) {
			view.put(field, user.path(field).asText());
		}
		JsonNode signed = user.path("signed_info");
		view.put("personal_photo", signed.path("personal_photo").asText());
		ObjectNode signedView = view.putObject("signed_info");
		signedView.put("personal_photo", signed.path("personal_photo").asText());
		if (signed.has("vehicle_logo")) {
			signedView.put("vehicle_logo", signed.path("vehicle_logo").asText());
		}
		return view;
	}

	/** A car owner's own picture, or a technician's certified photo. */
	static String avatarOf(JsonNode user) {
		String photo = user.path("signed_info").path("personal_photo").asText();
		return user.path("user_type").asText().equals("2") && !photo.isEmpty() ? photo : user.path("avatar").asText();
	}
}
