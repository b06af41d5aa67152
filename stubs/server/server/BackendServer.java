/*
 * Backend stand-in (the app's own server is not available): a small working replacement built on
 * the JDK's HTTP server. Each URLManager address is a route under /api/; images are served under
 * /images/ from uploads and the images folder beside it. It does not check "sign".
 *
 * Alone: mvn -q compile exec:java   (port from -Dprinovia.port, 8787 by default)
 */
package server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {

	/** One endpoint: its answer is a JSON object, or text for a page. */
	public interface Route {
		Object handle(Request req) throws ApiError;
	}

	private static BackendServer running;

	public final Store store = new Store();
	private final Map<String, Route> routes = new HashMap<>();
	private final File imageDir = new File(System.getProperty("prinovia.images", "stubs/server/images"));
	private HttpServer http;

	BackendServer() {
		AccountApi.register(this);
		CarApi.register(this);
		CouponApi.register(this);
		ProfileApi.register(this);
		HomeApi.register(this);
		OrderApi.register(this);
		CircleApi.register(this);
		InfoApi.register(this);
		WalletApi.register(this);
	}

	public static void main(String[] args) throws IOException {
		start();
		log("listening on port " + port());
	}

	/** Starts the server once per process and gives it back. */
	public static synchronized BackendServer start() throws IOException {
		if (running == null) {
			BackendServer server = new BackendServer();
			server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
			server.http.createContext("/", server::serve);
			server.http.setExecutor(Executors.newFixedThreadPool(4));
			server.http.start();
			running = server;
		}
		return running;
	}

	private static int port() {
		return Integer.parseInt(System.getProperty("prinovia.port", "8787"));
	}

	/** Answers the address with the route; gives back the one it replaces. */
	public Route route(String name, Route route) {
		return routes.put(name, route);
	}

	static void log(String text) {
		System.out.println("[backend] " + text);
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			Request req = new Request(exchange);
			if (req.path.startsWith("/images/")) {
				serveImage(exchange, req.path.substring("/images/".length()));
				return;
			}
			if (req.path.startsWith("/download/") || req.path.startsWith("/pages/")) {
				send(exchange, 200, "text/html; charset=utf-8", "<html><body><h3>车服务</h3><p>" + req.path + "</p></body></html>");
				return;
			}
			Route route = req.path.startsWith("/api/") ? routes.get(req.path.substring("/api/".length())) : null;
			if (route == null) {
				send(exchange, 404, "text/plain", "no such address: " + req.path);
				return;
			}
			log(req.path + " " + req.params);
			Object answer;
			try {
				synchronized (store) {
					answer = route.handle(req);
				}
			} catch (ApiError e) {
				ObjectNode fail = Store.JSON.createObjectNode();
				fail.put("return_status", 0);
				fail.put("error_code", e.code);
				fail.put("info", "fail");
				fail.put("msg", e.getMessage());
				answer = fail;
			}
			if (answer instanceof String) {
				send(exchange, 200, "text/html; charset=utf-8", (String) answer);
			} else {
				send(exchange, 200, "application/json; charset=utf-8", Store.JSON.writeValueAsString(answer));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	private void serveImage(HttpExchange exchange, String path) throws IOException {
		byte[] data = store.uploads.get(path);
		File file = new File(imageDir, path);
		if (data == null && !path.contains("..") && file.isFile()) {
			data = Files.readAllBytes(file.toPath());
		}
		if (data == null) {
			send(exchange, 404, "text/plain", "no image " + path);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
		exchange.sendResponseHeaders(200, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	// ---------- answers ----------

	/** {"return_status":1,"info":"ok"} */
	public static ObjectNode ok() {
		ObjectNode answer = Store.JSON.createObjectNode();
		answer.put("return_status", 1);
		answer.put("info", "ok");
		return answer;
	}

	/** ok() with "data". */
	public static ObjectNode ok(JsonNode data) {
		ObjectNode answer = ok();
		answer.set("data", data);
		return answer;
	}

	public static ArrayNode array(List<? extends JsonNode> rows) {
		ArrayNode array = Store.JSON.createArrayNode();
		array.addAll(rows);
		return array;
	}

	/** The rows of one page; "page" counts from 1 and "per_page" defaults to 20. */
	public static ArrayNode page(List<? extends JsonNode> rows, Request req) {
		int perPage = req.getInt("per_page", 20);
		int from = Math.max(0, (req.getInt("page", 1) - 1) * perPage);
		return array(rows.subList(Math.min(from, rows.size()), Math.min(from + perPage, rows.size())));
	}

	/** The row, or the error 3001 when it is null. */
	public static ObjectNode found(ObjectNode row, String what) throws ApiError {
		if (row == null) {
			throw new ApiError("3001", what + "不存在");
		}
		return row;
	}

	/** The logged-in user named by "user_id". */
	public ObjectNode user(Request req) throws ApiError {
		ObjectNode user = store.find("users", "id", req.get("user_id"));
		if (user == null) {
			throw new ApiError("2004", "用户不存在");
		}
		return user;
	}

	/** The user as the app reads it: everything but the password. */
	public static ObjectNode userView(ObjectNode user) {
		ObjectNode view = user.deepCopy();
		view.remove("password");
		return view;
	}

	/** Metres between two points. */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}
}
