package gcserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for the GC server, which can't be had here: a small HTTP server on a free localhost
 * port that answers the GC client's JSON requests (POST /login, /gameServerLogin, /pay,
 * /activation, /update) with {"code", "msg", ...}. It keeps its users, orders and activations in
 * memory; its pay-code and version tables are read when it starts.
 */
public class GcServer {
	public static final String PAY_CODES = "stubs/gcserver/paycodes.properties";
	public static final String VERSIONS = "stubs/gcserver/versions.properties";

	private final HttpServer server;
	private final Properties payCodes;
	private final Properties versions;
	private final byte[] signKey = new byte[32];
	private final Map<String, Integer> users = new HashMap<String, Integer>();
	private final Map<String, String> channelUsers = new HashMap<String, String>();
	private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
	private final List<String> activations = new ArrayList<String>();

	/** Starts with the tables in stubs/gcserver. */
	public static GcServer start() throws IOException {
		return start(load(PAY_CODES), load(VERSIONS));
	}

	/**
	 * payCodes: "platform.amountInFen.field" = value, e.g. WOClient.600.consumeCode. versions:
	 * "gameId.version", "gameId.flag", "gameId.desc", "gameId.url".
	 */
	public static GcServer start(Properties payCodes, Properties versions) throws IOException {
		return new GcServer(payCodes, versions);
	}

	private GcServer(Properties payCodes, Properties versions) throws IOException {
		this.payCodes = payCodes;
		this.versions = versions;
		new SecureRandom().nextBytes(signKey);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static Properties load(String path) throws IOException {
		Properties table = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
			table.load(in);
		}
		return table;
	}

	private void serve(HttpExchange exchange) throws IOException {
		byte[] body;
		try (InputStream in = exchange.getRequestBody()) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			in.transferTo(buf);
			JSONObject request = new JSONObject(buf.toString(StandardCharsets.UTF_8));
			body = handle(exchange.getRequestURI().getPath().substring(1), request).toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			body = "{\"code\":-1,\"msg\":\"bad request\"}".getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized JSONObject handle(String action, JSONObject request) throws JSONException {
		switch (action) {
		case "login":
			return login(request);
		case "gameServerLogin":
			return gameServerLogin(request);
		case "pay":
			return pay(request);
		case "activation":
			return activation(request);
		case "update":
			return update(request);
		default:
			return reply(-1, "unknown request " + action);
		}
	}

	private static JSONObject reply(int code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	/**
	 * A channel login (extra.channelType and extra.token) maps the token to a channel user, named
	 * channelType_channelUserId; any other login uses the user name it gets. Each new name gets the
	 * next numeric id.
	 */
	private JSONObject login(JSONObject request) throws JSONException {
		JSONObject extra = request.optJSONObject("extra");
		String channelType = extra == null ? null : extra.optString("channelType", null);
		String userName = request.optString("userName", "");
		String channelUserId = null;

		if (channelType != null) {
			String token = extra.optString("token", "");
			if (token.isEmpty()) {
				return reply(10024, "channel login without token");
			}
			String key = channelType + ":" + token;
			channelUserId = channelUsers.get(key);
			if (channelUserId == null) {
				channelUserId = String.valueOf(channelUsers.size() + 1);
				channelUsers.put(key, channelUserId);
			}
			userName = channelType + "_" + channelUserId;
		} else if (userName.isEmpty()) {
			return reply(10024, "empty user name");
		}

		Integer userId = users.get(userName);
		if (userId == null) {
			userId = 10001 + users.size();
			users.put(userName, userId);
		}

		JSONObject answer = reply(10023, "login ok").put("userName", userName).put("userId", userId)
				.put("sign", sign(userName + "&" + userId));
		if (channelUserId != null) {
			answer.put("extra", new JSONObject().put("channelUserId", channelUserId).put("channelUserName", userName));
		}
		return answer;
	}

	private String sign(String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(signKey, "HmacSHA256"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONObject gameServerLogin(JSONObject request) throws JSONException {
		if (!users.containsKey(request.optString("userName"))) {
			return reply(10091, "unknown user");
		}
		if (request.optString("gameServer").isEmpty()) {
			return reply(10091, "no game server");
		}
		return reply(10090, "game server login ok");
	}

	/**
	 * Creates an order with an id of 22 characters and answers the platform's pay codes for its
	 * amount from the table.
	 */
	private JSONObject pay(JSONObject request) throws JSONException {
		if (!users.containsKey(request.optString("userId"))) {
			return reply(21, "unknown user");
		}
		int amount = request.optInt("payValue");
		if (amount <= 0) {
			return reply(21, "amount must be above 0");
		}

		String orderId = String.format("GC%s%06d", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), orders.size() + 1);
		orders.put(orderId, request);

		JSONObject result = new JSONObject();
		String prefix = request.optString("platform") + "." + amount + ".";
		for (String key : payCodes.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				result.put(key.substring(prefix.length()), payCodes.getProperty(key));
			}
		}
		return reply(20, "order created").put("orderId", orderId)
				.put("notifyUrl", getUrl() + "/notify?orderId=" + orderId).put("result", result);
	}

	private JSONObject activation(JSONObject request) throws JSONException {
		String gameId = request.optString("gameId");
		if (gameId.isEmpty()) {
			return reply(10063, "no game id");
		}
		activations.add(gameId + "|" + request.optString("channelId") + "|" + request.optString("deviceId"));
		return reply(10062, "activated");
	}

	private JSONObject update(JSONObject request) throws JSONException {
		String gameId = request.optString("gameId");
		String latest = versions.getProperty(gameId + ".version");
		if (latest == null || latest.equals(request.optString("version"))) {
			return reply(8, "no newer version");
		}
		return reply(7, versions.getProperty(gameId + ".desc", "")).put("version", latest)
				.put("flag", Integer.parseInt(versions.getProperty(gameId + ".flag", "1")))
				.put("url", versions.getProperty(gameId + ".url", ""));
	}
}
