/*
 * Stand-in for Facebook's Graph service (https://graph.facebook.com), which can't be reached from
 * here: a plain HTTPS server on the loopback address of "localhost", port 443, answering the calls
 * the bridge makes from its own state (users by token, friends, app requests, posted actions).
 * Clients reach it through a setting: the JVM's hosts file maps graph.facebook.com to loopback, and
 * its self-signed key (target/graph.jks, made by keytool at build time) is the JVM's trust store.
 */
package com.facebook.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphStandIn {
	private static HttpsServer server;
	private static final Map<String, String[]> users = new LinkedHashMap<String, String[]>(); // token -> {id, name}
	private static final Map<String, List<String>> friends = new HashMap<String, List<String>>(); // id -> friend ids
	private static final Map<String, String[]> requests = new LinkedHashMap<String, String[]>(); // id -> {from, to, message}
	/** Actions posted, as "<user id> <path> <parameters>". */
	public static final List<String> posts = new ArrayList<String>();

	/** Starts the server once per JVM, with the key of the trust store the JVM is given. */
	public static synchronized void start() throws Exception {
		if(server != null) return;
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", GraphStandIn::answer);
		server.start();
	}

	public static synchronized void reset() {
		users.clear();
		friends.clear();
		requests.clear();
		posts.clear();
	}

	public static synchronized void addUser(String token, String id, String name) {
		users.put(token, new String[] { id, name });
	}

	public static synchronized void addFriends(String id, String otherId) {
		friends.computeIfAbsent(id, k -> new ArrayList<String>()).add(otherId);
		friends.computeIfAbsent(otherId, k -> new ArrayList<String>()).add(id);
	}

	public static synchronized void addRequest(String requestId, String fromId, String toId, String message) {
		requests.put(requestId, new String[] { fromId, toId, message });
	}

	private static JSONObject user(String id) throws Exception {
		for(String[] u : users.values()) {
			if(u[0].equals(id)) return new JSONObject().put("id", u[0]).put("name", u[1]);
		}
		return null;
	}

	private static JSONObject error(String message, String type, int code) throws Exception {
		return new JSONObject().put("error", new JSONObject().put("message", message).put("type", type).put("code", code));
	}

	private static synchronized void answer(HttpExchange x) throws IOException {
		byte[] out = null;
		int status = 200;
		String type = "application/json; charset=UTF-8";
		try {
			Map<String, String> p = parameters(x);
			String method = x.getRequestMethod();
			// The version prefix, such as /v2.3/, is dropped here, so every API version gets the
			// same answers, whereas Graph answers each call by the version it names.
			String path = x.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/v\\d+\\.\\d+/", "/");
			String[] me = users.get(p.get("access_token"));
			Matcher picture = Pattern.compile("/([^/]+)/picture").matcher(path);
			JSONObject body = null;
			if(picture.matches() && user(picture.group(1)) != null) {
				// A plain grey square as the placeholder picture.
				BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
				// Every known user gets this same grey 50 by 50 PNG, where Graph gives that user's
				// own profile picture.
				for(int i = 0; i < 50 * 50; i++) image.setRGB(i % 50, i / 50, 0x808080);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				type = "image/png";
				out = png.toByteArray();
			} else if(picture.matches()) {
				// Unknown user: the error below.
			} else if(me == null) {
				status = 400;
				body = error("Invalid OAuth access token.", "OAuthException", 190);
			} else if(method.equals("GET") && path.equals("/me")) {
				body = user(me[0]);
			} else if(method.equals("GET") && path.equals("/me/friends")) {
				JSONArray data = new JSONArray();
				for(String id : friends.getOrDefault(me[0], new ArrayList<String>())) data.put(user(id));
				body = new JSONObject().put("data", data).put("summary", new JSONObject().put("total_count", data.length()));
			} else if(method.equals("GET") && path.equals("/me/apprequests")) {
				JSONArray data = new JSONArray();
				for(Map.Entry<String, String[]> r : requests.entrySet()) {
					if(r.getValue()[1].equals(me[0])) {
						data.put(new JSONObject().put("id", r.getKey()).put("from", user(r.getValue()[0]))
							.put("to", user(me[0])).put("message", r.getValue()[2]));
					}
				}
				body = new JSONObject().put("data", data);
			} else if(method.equals("DELETE") && requests.containsKey(path.substring(1))
					&& requests.get(path.substring(1))[1].equals(me[0])) {
				requests.remove(path.substring(1));
				body = new JSONObject().put("success", true);
			} else if(method.equals("POST") && path.matches("/me/[^/:]+:[^/]+")) {
				posts.add(me[0] + " " + path + " " + p);
				// The id of a posted action is counted here: the first post gets 1001, the next
				// 1002, and so on until reset() clears the list. Graph issues its own ids instead.
				body = new JSONObject().put("id", String.valueOf(1000 + posts.size()));
			}
			if(out == null && body == null) {
				status = 404;
				body = error("(#803) Some of the aliases you requested do not exist: " + path.substring(1), "OAuthException", 803);
			}
			if(out == null) out = body.toString().getBytes(StandardCharsets.UTF_8);
		} catch(Exception e) {
			status = 500;
			out = ("{\"error\":{\"message\":\"" + e + "\",\"type\":\"GraphStandIn\",\"code\":1}}").getBytes(StandardCharsets.UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	// The query's parameters and those of a form or multipart body.
	private static Map<String, String> parameters(HttpExchange x) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String contentType = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		String form = x.getRequestURI().getRawQuery() + (contentType.startsWith("application/x-www-form-urlencoded") ? "&" + body : "");
		for(String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			if(kv.length == 2) p.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		Matcher part = Pattern.compile("name=\"([^\"]+)\"[^\\n]*\\n(?:[^\\r\\n]+\\r?\\n)*\\r?\\n(.*?)\\r?\\n--", Pattern.DOTALL).matcher(body);
		while(part.find()) p.put(part.group(1), part.group(2));
		return p;
	}
}
