/*
 * Backend stand-in (the app's own server is not available): news, jobs, questions and answers,
 * and the user's activities.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

class InfoApi {

	static void register(BackendServer s) {
		Store store = s.store;

		s.route("newsListURL", req -> {
			List<ObjectNode> news = new ArrayList<>();
			for (JsonNode row : store.table("news")) {
				news.add((ObjectNode) row);
			}
			news = newestFirst(news, "add_time");
			ObjectNode answer = BackendServer.ok();
			answer.set("news", BackendServer.page(news, req));
			return answer;
		});

		s.route("newsDetailURL", req -> {
			ObjectNode news = BackendServer.found(store.find("news", "id", req.get("news_id")), "资讯");
			String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(news.path("add_time").asLong() * 1000));
			return "<html><head><meta charset=\"utf-8\"><title>" + news.path("title").asText() + "</title></head><body><h2>"
					+ news.path("title").asText() + "</h2><p>" + date + "</p>" + news.path("content").asText() + "</body></html>";
		});

		s.route("jobListURL", req -> {
			List<ObjectNode> jobs = new ArrayList<>();
			for (ObjectNode job : newestFirst(store.where("jobs", "type", req.get("type")), "id")) {
				jobs.add(jobView(store, job, req));
			}
			return BackendServer.ok(BackendServer.page(jobs, req));
		});

		s.route("jobDetailURL", req -> {
			ObjectNode job = BackendServer.found(store.find("jobs", "id", req.get("job_id")), "职位");
			ObjectNode company = store.find("companies", "id", job.path("company_id").asText());
			ObjectNode answer = BackendServer.ok();
			answer.set("job", jobView(store, job, req));
			if (company != null) {
				answer.set("company", company.deepCopy());
			} else {
				answer.putObject("company").put("name", "").put("is_verify", "").put("intro", "");
			}
			return answer;
		});

		s.route("askListURl", req -> {
			List<ObjectNode> asks = new ArrayList<>();
			for (JsonNode ask : store.table("asks")) {
				if ((req.get("user_id").isEmpty() || ask.path("user_id").asText().equals(req.get("user_id")))
						&& (req.get("ask_type").isEmpty() || ask.path("ask_type").asText().equals(req.get("ask_type")))) {
					asks.add(askView(store, (ObjectNode) ask));
				}
			}
			return BackendServer.ok(BackendServer.page(newestFirst(asks, "create_time"), req));
		});

		s.route("askDetailURL", req -> {
			ObjectNode ask = BackendServer.found(store.find("asks", "id", req.get("ask_id")), "问题");
			List<ObjectNode> answers = new ArrayList<>();
			for (ObjectNode answer : store.where("answers", "ask_id", ask.path("id").asText())) {
				ObjectNode view = answer.deepCopy();
				view.set("user", userOf(store, answer));
				view.put("ask_user_id", ask.path("user_id").asText());
				view.put("accept_answer", ask.path("accept_answer").asText());
				view.put("accepted", answer.path("id").asText().equals(ask.path("accept_answer").asText()) ? "1" : "0");
				answers.add(view);
			}
			answers.sort(Comparator.comparingLong(a -> a.path("answer_time").asLong()));
			ObjectNode answer = BackendServer.ok();
			answer.set("ask", askView(store, ask));
			answer.set("answers", BackendServer.array(answers));
			return answer;
		});

		s.route("continueAskURL", req -> {
			ObjectNode ask = askOfAsker(s, req);
			ObjectNode answered = answerOf(store, ask, req);
			if (req.get("content").trim().isEmpty()) {
				throw new ApiError("1001", "请输入追问内容");
			}
			ObjectNode followUp = Store.JSON.createObjectNode();
			followUp.put("ask_id", ask.path("id").asText());
			followUp.put("user_id", req.get("user_id"));
			followUp.put("content", req.get("content"));
			followUp.put("answer_time", Store.now());
			followUp.put("sub_ask", "1");
			followUp.put("relate_answer_id", answered.path("id").asText());
			followUp.put("relate_answer", answered.path("content").asText());
			followUp.put("relate_user_id", answered.path("user_id").asText());
			followUp.put("relate_user", userOf(store, answered).path("user_name").asText());
			store.insert("answers", followUp);
			ObjectNode answer = BackendServer.ok();
			answer.put("msg", "已追问");
			return answer;
		});

		s.route("acceptAnswerURL", req -> {
			ObjectNode ask = askOfAsker(s, req);
			ObjectNode accepted = answerOf(store, ask, req);
			if (!ask.path("accept_answer").asText("0").equals("0")) {
				throw new ApiError("3002", "已采纳过答案");
			}
			ask.put("accept_answer", accepted.path("id").asText());
			accepted.put("accepted_time", Store.now());
			ObjectNode answer = BackendServer.ok();
			answer.put("msg", "已采纳");
			return answer;
		});

		s.route("myAnswerListURL", req -> {
			s.user(req);
			List<ObjectNode> mine = new ArrayList<>();
			for (ObjectNode answer : store.where("answers", "user_id", req.get("user_id"))) {
				if (answer.path("sub_ask").asText().equals("0")) {
					mine.add(answer);
				}
			}
			return BackendServer.ok(BackendServer.page(newestFirst(mine, "answer_time"), req));
		});

		s.route("myActivitiesURL", req -> {
			s.user(req);
			List<ObjectNode> rows = new ArrayList<>();
			if (req.get("type").equals("1")) {
				rows.addAll(store.where("activities", "user_id", req.get("user_id")));
			} else {
				for (ObjectNode member : store.where("activity_members", "user_id", req.get("user_id"))) {
					rows.add(store.find("activities", "id", member.path("activity_id").asText()));
				}
			}
			List<ObjectNode> views = new ArrayList<>();
			for (ObjectNode activity : rows) {
				ObjectNode view = activity.deepCopy();
				view.put("people_num", String.valueOf(store.where("activity_members", "activity_id", activity.path("id").asText()).size()));
				views.add(view);
			}
			views.sort(Comparator.comparingLong(a -> a.path("start_time").asLong()));
			return BackendServer.ok(BackendServer.page(views, req));
		});
	}

	/** The rows, the largest value of the field (a number) first. */
	private static List<ObjectNode> newestFirst(List<ObjectNode> rows, String field) {
		List<ObjectNode> sorted = new ArrayList<>(rows);
		sorted.sort(Comparator.comparingLong((ObjectNode r) -> r.path(field).asLong()).reversed());
		return sorted;
	}

	/** The job with its company's name and introduction, and its distance from the position sent. */
	private static ObjectNode jobView(Store store, ObjectNode job, Request req) {
		ObjectNode view = job.deepCopy();
		ObjectNode company = store.find("companies", "id", job.path("company_id").asText());
		view.put("company_name", company == null ? "" : company.path("name").asText());
		view.put("company_intro", company == null ? "" : company.path("intro").asText());
		double lat = req.getDouble("latitude");
		double lon = req.getDouble("longitude");
		view.put("distance", Double.isNaN(lat) || Double.isNaN(lon) ? "" : Math.round(BackendServer.distance(lat, lon,
				job.path("latitude").asDouble(), job.path("longitude").asDouble())) + "米");
		return view;
	}

	private static ObjectNode askView(Store store, ObjectNode ask) {
		ObjectNode view = ask.deepCopy();
		view.set("user", userOf(store, ask));
		int answers = 0;
		for (ObjectNode answer : store.where("answers", "ask_id", ask.path("id").asText())) {
			answers += answer.path("sub_ask").asText().equals("0") ? 1 : 0;
		}
		view.put("answer_number", String.valueOf(answers));
		return view;
	}

	private static ObjectNode userOf(Store store, ObjectNode row) {
		ObjectNode user = store.find("users", "id", row.path("user_id").asText());
		return user == null ? null : CircleApi.businessUser(user);
	}

	/** The question of "ask_id", when "user_id" asked it. */
	private static ObjectNode askOfAsker(BackendServer s, Request req) throws ApiError {
		s.user(req);
		ObjectNode ask = BackendServer.found(s.store.find("asks", "id", req.get("ask_id")), "问题");
		if (!ask.path("user_id").asText().equals(req.get("user_id"))) {
			throw new ApiError("3002", "只有提问者可以这样做");
		}
		return ask;
	}

	/** The answer of "answer_id" to the question; follow-ups do not count. */
	private static ObjectNode answerOf(Store store, ObjectNode ask, Request req) throws ApiError {
		ObjectNode answer = store.find("answers", "id", req.get("answer_id"));
		if (answer == null || !answer.path("ask_id").asText().equals(ask.path("id").asText())
				|| !answer.path("sub_ask").asText().equals("0")) {
			throw new ApiError("3001", "回答不存在");
		}
		return answer;
	}
}
