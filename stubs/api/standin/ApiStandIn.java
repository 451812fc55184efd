/*
 * STAND-IN for the app's API server (contest-api.example and app.example), which can't be had here.
 * A small in-memory server on 127.0.0.1, HTTP on 80 and HTTPS on 443 (its key and certificate in
 * stubs/api/standin.p12, which the tests' JVM trusts; a token is taken over HTTPS only): its state is
 * loaded from a JSON data file (stubs/api/data.json by default) and every answer is computed from that
 * state and the request. stubs/hosts points the app's host names at it (-Djdk.net.hosts.file).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiStandIn {

	static final int PAGE_SIZE = 20;
	static final String AVATAR_URL = "http://contest-api.example/images/avatar.png";
	static final Pattern CONTEST = Pattern.compile("/api/contests/([^/]+)(/send|/history)?");
	static final Pattern BANNER_DONE = Pattern.compile("/api/banners/([^/]+)/done");
	static final String KEYS = "stubs/api/standin.p12";
	static final char[] KEYS_PASSWORD = "standin".toCharArray();

	final JSONObject data;
	final Map<String, JSONObject> contests = new LinkedHashMap<>();
	public final Map<String, List<JSONObject>> history = new HashMap<>();
	final Map<String, JSONObject> users = new LinkedHashMap<>();
	final Set<String> chancesUsed = new HashSet<>();
	final Set<String> winners = new HashSet<>();
	public final Map<String, Integer> bannerStarts = new HashMap<>();
	public final Map<String, Integer> bannerDone = new HashMap<>();
	private HttpServer server;
	private HttpsServer secureServer;

	public ApiStandIn(File dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		JSONArray list = data.getJSONArray("Contests");
		for (int i = 0; i < list.length(); i++) {
			JSONObject contest = list.getJSONObject(i);
			String id = contest.getString("Id");
			contests.put(id, contest);
			List<JSONObject> entries = new ArrayList<>();
			JSONArray seeded = contest.optJSONArray("History");
			for (int j = 0; seeded != null && j < seeded.length(); j++) {
				entries.add(seeded.getJSONObject(j));
			}
			history.put(id, entries);
		}
	}

	public static void main(String[] args) throws Exception {
		new ApiStandIn(new File(args.length > 0 ? args[0] : "stubs/api/data.json")).start();
	}

	//Plain HTTP on 80, and HTTPS on 443 with the key in KEYS, whose certificate the tests' JVM trusts
	public void start() throws IOException, GeneralSecurityException {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYS)) {
			keys.load(in, KEYS_PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, KEYS_PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		secureServer.setHttpsConfigurator(new HttpsConfigurator(tls));
		for (HttpServer each : new HttpServer[] { server, secureServer }) {
			each.createContext("/", this::handle);
			each.setExecutor(Executors.newCachedThreadPool());
			each.start();
		}
	}

	public void stop() {
		server.stop(0);
		secureServer.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		int page = Integer.parseInt(query.getOrDefault("page", "1"));
		try {
			if (path.startsWith("/images/")) {
				send(exchange, 200, "image/png", placeholderPng());
				return;
			}
			if (path.equals("/api/contests/stat")) {
				json(exchange, new JSONObject().put("TotalWinners", winners.size()).put("TotalUsers", users.size()));
				return;
			}
			//A token is taken over HTTPS only
			JSONObject user = exchange instanceof HttpsExchange ? user(exchange.getRequestHeaders().getFirst("Authorization")) : null;
			if (user == null) {
				send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> body = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			Matcher contestPath = CONTEST.matcher(path);
			Matcher bannerDonePath = BANNER_DONE.matcher(path);
			if (path.equals("/api/contests")) {
				JSONArray list = new JSONArray();
				for (JSONObject contest : contests.values()) {
					list.put(new JSONObject().put("Id", contest.get("Id")).put("Title", contest.get("Title"))
							.put("BingoLength", contest.get("BingoLength")));
				}
				json(exchange, list);
			} else if (contestPath.matches() && contests.containsKey(contestPath.group(1))) {
				JSONObject contest = contests.get(contestPath.group(1));
				if (contestPath.group(2) == null) {
					json(exchange, detail(contest, user));
				} else if (contestPath.group(2).equals("/history")) {
					json(exchange, page(history.get(contest.getString("Id")), page));
				} else {
					json(exchange, new JSONObject().put("Text", guess(contest, user, body)));
				}
			} else if (path.equals("/api/banners/cache")) {
				json(exchange, new JSONObject().put("SecondsToShow", data.getInt("SecondsToShow"))
						.put("UserAge", user.getInt("Age")).put("Banners", data.getJSONArray("Banners")));
			} else if (path.equals("/api/banners/start")) {
				String bannerId = body.get("BannerId");
				json(exchange, new JSONObject().put("BannerId", bannerId).put("Starts", bannerStarts.merge(bannerId, 1, Integer::sum)));
			} else if (bannerDonePath.matches()) {
				String bannerId = bannerDonePath.group(1);
				json(exchange, new JSONObject().put("BannerId", bannerId).put("Done", bannerDone.merge(bannerId, 1, Integer::sum)));
			} else if (path.equals("/api/account/messages")) {
				List<JSONObject> messages = new ArrayList<>();
				JSONArray list = data.getJSONArray("Messages");
				for (int i = 0; i < list.length(); i++) {
					messages.add(list.getJSONObject(i));
				}
				json(exchange, page(messages, page));
			} else {
				send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException e) {
			send(exchange, 500, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
		}
	}

	//Each token is one user, made from the data file's NewUser on its first request
	private JSONObject user(String authorization) throws JSONException {
		String token = authorization == null || authorization.indexOf(':') < 0 ? "" : authorization.substring(authorization.indexOf(':') + 1).trim();
		if (token.isEmpty()) {
			return null;
		}
		if (!users.containsKey(token)) {
			users.put(token, new JSONObject(data.getJSONObject("NewUser").toString())
					.put("Token", token).put("Name", "Тоглогч " + (users.size() + 1)));
		}
		return users.get(token);
	}

	private JSONObject detail(JSONObject contest, JSONObject user) throws JSONException {
		List<JSONObject> entries = history.get(contest.getString("Id"));
		Set<String> players = new HashSet<>();
		for (JSONObject entry : entries) {
			players.add(entry.getString("User"));
		}
		return new JSONObject().put("Id", contest.get("Id")).put("Title", contest.get("Title"))
				.put("AvailableTo", contest.getLong("AvailableTo")).put("UtcNow", System.currentTimeMillis() / 1000)
				.put("StatActivities", entries.size()).put("StatUsers", players.size())
				.put("ContestActivityCheatScoreFiftyFifty", contest.getInt("CheatScoreFiftyFifty"))
				.put("ContestActivityCheatScoreIgnoreFirstDigit", contest.getInt("CheatScoreIgnoreFirstDigit"))
				.put("User", new JSONObject().put("TotalBingos", user.getInt("TotalBingos"))
						.put("TotalScores", user.getInt("TotalScores")).put("AvatarUrl", user.optString("AvatarUrl", AVATAR_URL)));
	}

	private String guess(JSONObject contest, JSONObject user, Map<String, String> form) throws JSONException {
		String secret = contest.getString("Secret");
		String number = form.getOrDefault("BingoNumber", "");
		if ("true".equals(form.get("UseFiftyFifty"))) {
			if (!charge(contest, user, "FiftyFifty")) {
				return "Оноо хүрэлцэхгүй байна";
			}
			long half = (long) Math.pow(10, secret.length()) / 2;
			long low = Long.parseLong(secret) < half ? 0 : half;
			String format = "%0" + secret.length() + "d";
			return "Нууц тоо " + String.format(format, low) + " - " + String.format(format, low + half - 1) + " хооронд байна";
		}
		if (user.getInt("TotalBingos") <= 0) {
			return "Бинго үлдээгүй байна";
		}
		if ("true".equals(form.get("UseIgnoreFirstDigit")) && !charge(contest, user, "IgnoreFirstDigit")) {
			return "Оноо хүрэлцэхгүй байна";
		}
		user.put("TotalBingos", user.getInt("TotalBingos") - 1);
		history.get(contest.getString("Id")).add(new JSONObject().put("User", user.getString("Name"))
				.put("Timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("BingoNumber", number).put("AvatarUrl", user.optString("AvatarUrl", AVATAR_URL)));
		boolean match = number.length() == secret.length();
		for (int i = 0; match && i < number.length(); i++) {
			match = number.charAt(i) == '+' || number.charAt(i) == secret.charAt(i);
		}
		if (!match) {
			return "Таны тоо буруу байна";
		}
		winners.add(contest.getString("Id") + "/" + user.getString("Token"));
		return "Баяр хүргэе! Бинго!";
	}

	//A chance costs its score once per contest and user
	private boolean charge(JSONObject contest, JSONObject user, String chance) throws JSONException {
		String key = chance + "/" + contest.getString("Id") + "/" + user.getString("Token");
		if (chancesUsed.contains(key)) {
			return true;
		}
		int cost = contest.getInt("CheatScore" + chance);
		if (user.getInt("TotalScores") < cost) {
			return false;
		}
		user.put("TotalScores", user.getInt("TotalScores") - cost);
		chancesUsed.add(key);
		return true;
	}

	//Newest first, PAGE_SIZE a page
	private static JSONArray page(List<JSONObject> oldestFirst, int page) {
		JSONArray result = new JSONArray();
		for (int i = oldestFirst.size() - 1 - (page - 1) * PAGE_SIZE, n = 0; i >= 0 && n < PAGE_SIZE; i--, n++) {
			result.put(oldestFirst.get(i));
		}
		return result;
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> values = new HashMap<>();
		for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
			String[] keyValue = pair.split("=", 2);
			values.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
					keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
		}
		return values;
	}

	private static byte[] placeholderPng() throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				image.setRGB(x, y, 0x3f51b5);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void json(HttpExchange exchange, Object body) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		//Images stream without a length (chunked), as from a server that makes them on the fly
		exchange.sendResponseHeaders(status, type.startsWith("image/") ? 0 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
