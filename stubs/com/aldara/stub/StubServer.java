/*
 * Answers each /JK/ form POST from in-memory accounts keyed by deviceid, where a token from
 * noAuthLogin, login or updateNewPassword unlocks the other calls. Every reply is HTTP 200 JSON,
 * and failures show only in code, with 4 for an unknown name or any exception. Accounts and tokens
 * last only until the process ends.
 */
package com.aldara.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * STAND-IN for the app's HTTP server (the real one cannot be reached here). It listens on
 * 127.0.0.1 and answers the ten form POSTs /JK/&lt;name&gt; with JSON ("code" "0" = success),
 * keeping in memory, per device: its password, access tokens, day records, profile and coil
 * averages. Every answer is computed from what was posted before. Runs on its own too:
 * java ... com.aldara.stub.StubServer PORT
 */
public class StubServer {

	private static class Account {
		String password = "";
		final TreeMap<Integer, JSONObject> days = new TreeMap<Integer, JSONObject>();
		Map<String, String> profile;
		Map<String, String> vrp;
	}

	private static final String[] PROFILE = { "name", "gender", "age", "flavor", "nicotine", "brand", "price" };
	private static final String[] VRP = { "voltage", "resistance", "power", "num" };

	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Account> tokens = new HashMap<String, Account>();
	private HttpServer server;

	/** Starts on the port of the system property esmoking.server (http://127.0.0.1:PORT). */
	public static StubServer startForApp() throws Exception {
		String address = System.getProperty("esmoking.server");
		return new StubServer().start(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
	}

	public StubServer start(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/JK/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		String name = exchange.getRequestURI().getPath().substring("/JK/".length());
		String answer;
		try {
			answer = answer(name, form(exchange.getRequestBody())).toString();
		} catch (Exception e) {
			answer = "{\"code\":\"4\"}";
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> form(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static JSONObject code(String code) throws org.json.JSONException {
		return new JSONObject().put("code", code);
	}

	private JSONObject access(Account account) throws org.json.JSONException {
		String token = UUID.randomUUID().toString();
		tokens.put(token, account);
		return code("0").put("access", token);
	}

	private synchronized JSONObject answer(String name, Map<String, String> form) throws Exception {
		if ("noAuthLogin".equals(name)) {
			if (!accounts.containsKey(form.get("deviceid"))) {
				accounts.put(form.get("deviceid"), new Account());
			}
			return access(accounts.get(form.get("deviceid")));
		}
		if ("login".equals(name) || "updateNewPassword".equals(name)) {
			Account account = accounts.get(form.get("deviceid"));
			if (account == null || ("login".equals(name) && account.password.isEmpty())) {
				return code("1");
			}
			if (!account.password.equals(form.get("password"))) {
				return code("2");
			}
			if ("updateNewPassword".equals(name)) {
				account.password = form.get("newpassword");
			}
			return access(account);
		}
		Account account = tokens.get(form.get("access"));
		if (account == null) {
			return code("3");
		}
		if ("getMaxDate".equals(name)) {
			return code("0").put("maxdate", account.days.isEmpty() ? "0" : String.valueOf(account.days.lastKey()));
		}
		if ("getDataByDate".equals(name)) {
			JSONArray data = new JSONArray();
			for (JSONObject day : account.days.subMap(Integer.valueOf(form.get("fromdate")), true,
					Integer.valueOf(form.get("todate")), true).values()) {
				data.put(day);
			}
			return code("0").put("data", data);
		}
		if ("updateDeviceData".equals(name)) {
			JSONArray data = new JSONArray(form.get("data"));
			for (int i = 0; i < data.length(); i++) {
				account.days.put(data.getJSONObject(i).getInt("date"), data.getJSONObject(i));
			}
			return code("0");
		}
		if ("getUserInfo".equals(name) || "getVrpData".equals(name)) {
			Map<String, String> stored = "getUserInfo".equals(name) ? account.profile : account.vrp;
			return stored == null ? code("1") : new JSONObject(stored).put("code", "0");
		}
		if ("updateUserInfo".equals(name) || "updateVrpData".equals(name)) {
			Map<String, String> stored = new HashMap<String, String>();
			for (String key : "updateUserInfo".equals(name) ? PROFILE : VRP) {
				stored.put(key, form.get(key));
			}
			if ("updateUserInfo".equals(name)) {
				account.profile = stored;
			} else {
				account.vrp = stored;
			}
			return code("0");
		}
		return code("4");
	}

	public static void main(String[] args) throws Exception {
		new StubServer().start(Integer.parseInt(args[0]));
		System.out.println("stub server on http://127.0.0.1:" + args[0]);
	}
}
