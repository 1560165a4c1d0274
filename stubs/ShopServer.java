/*
 * Stand-in for the shop server, which is not part of this code. It answers the three calls of
 * the profile screen (getUserMsg.htm, saveUser.htm, uploadPhoto.htm) from what was sent before,
 * keeps each user's profile in memory, and serves the uploaded photos. JDK only:
 *   java stubs/ShopServer.java [port]     (default 8765, the port of R.string.http_url)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShopServer {

	/** The fields of a profile that saveUser.htm sets as they are sent. */
	private static final String[] FIELDS = { "true_name", "gender", "birthday", "id_number" };

	private final HttpServer server;
	/** user_id to the profile's fields that have been set. */
	private final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
	/** The method and path of each request received, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	/** Uploaded photos by id. */
	private final Map<String, byte[]> photos = new ConcurrentHashMap<>();

	public ShopServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		handle("/app/buyer/getUserMsg.htm", this::getUserMsg);
		handle("/app/buyer/saveUser.htm", this::saveUser);
		handle("/app/buyer/uploadPhoto.htm", this::uploadPhoto);
		handle("/photo/", this::photo);
	}

	/** Serves path with handler, and logs and keeps each request's method and path. */
	private void handle(String path, HttpHandler handler) {
		server.createContext(path, exchange -> {
			String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
			System.out.println(request);
			requests.add(request);
			handler.handle(exchange);
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The profile held for user_id, the fields that have been set. */
	public Map<String, String> profile(String userId) {
		return users.computeIfAbsent(userId, id -> new ConcurrentHashMap<>());
	}

	private void getUserMsg(HttpExchange exchange) throws IOException {
		Map<String, String> profile = profile(form(exchange).get("user_id"));
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> field : profile.entrySet()) {
			result.append(result.length() == 0 ? "" : ",").append(quote(field.getKey())).append(':')
					.append("gender".equals(field.getKey()) ? field.getValue() : quote(field.getValue()));
		}
		answer(exchange, "{\"code\":\"100\",\"result\":{" + result + "}}");
	}

	private void saveUser(HttpExchange exchange) throws IOException {
		answer(exchange, "{\"code\":\"" + save(exchange, form(exchange)) + "\"}");
	}

	/** Applies the one field that was sent: "100", or "101" when there is none to apply. */
	private String save(HttpExchange exchange, Map<String, String> form) {
		Map<String, String> profile = profile(form.get("user_id"));
		for (String field : FIELDS) {
			if (form.containsKey(field)) {
				profile.put(field, "gender".equals(field)
						? String.valueOf(Integer.parseInt(form.get(field))) : form.get(field));
				return "100";
			}
		}
		String imgId = form.get("img_id");
		if (imgId != null && photos.containsKey(imgId)) {
			profile.put("photo", photoUrl(exchange, imgId));
			return "100";
		}
		return "101";
	}

	private void uploadPhoto(HttpExchange exchange) throws IOException {
		byte[] bytes = Base64.getDecoder().decode(form(exchange).get("photo"));
		String id;
		synchronized (photos) {
			id = String.valueOf(photos.size() + 1);
			photos.put(id, bytes);
		}
		answer(exchange, "{\"code\":\"100\",\"result\":{\"id\":" + quote(id) + ",\"url\":"
				+ quote(photoUrl(exchange, id)) + "}}");
	}

	private void photo(HttpExchange exchange) throws IOException {
		byte[] bytes = photos.get(exchange.getRequestURI().getPath().substring("/photo/".length()));
		if (bytes == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", "image/*");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
		}
		exchange.close();
	}

	private static String photoUrl(HttpExchange exchange, String id) {
		return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/photo/" + id;
	}

	/** The request's form fields, decoded as UTF-8. */
	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static String quote(String value) {
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : value.toCharArray()) {
			if (c == '"' || c == '\\') {
				quoted.append('\\').append(c);
			} else if (c < ' ') {
				quoted.append(String.format("\\u%04x", (int) c));
			} else {
				quoted.append(c);
			}
		}
		return quoted.append('"').toString();
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		new ShopServer(port).start();
		System.out.println("Shop server stand-in on http://127.0.0.1:" + port);
	}
}
