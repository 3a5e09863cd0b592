// Stand-in for the AppBooster SDK vendor's servers (sdk.vendor.example and
// static.sdk-vendor.example), which can't be had here. The hosts file beside this file points those
// names at this machine (surefire's -Djdk.net.hosts.file), and sdk-vendor.p12 is the certificate
// of the https endpoint (it also names localhost, for the game-server stand-in), which the test JVM
// trusts (-Djavax.net.ssl.trustStore). It serves, on
// ports 80 and 443 of 127.0.0.1, the notifications held in notifications.json (the type limits
// only on a full sync), setevents.php (keeps the events, answers ACK), the feedback form and news
// pages, a redirect for getapps links, the images in images/, and the dictionary in
// dictionary.json for the asked language.
package appbooster;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorServer implements HttpHandler {
	static final File DATA = new File("stubs/appbooster");

	/** The events posted to setevents.php, in order. */
	public final List<JSONArray> events = Collections.synchronizedList(new ArrayList<JSONArray>());
	/** The path of each request, in order. */
	public final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
	/** The form values of each POST, in order. */
	public final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final HttpServer http;
	private final HttpsServer https;

	private VendorServer() throws Exception {
		InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
		http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
		http.createContext("/", this);
		https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		https.createContext("/", this);
		http.start();
		https.start();
	}

	public static VendorServer start() throws Exception {
		return new VendorServer();
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	/** The TLS context of sdk-vendor.p12, whose certificate names the vendor's host and localhost. */
	public static SSLContext tls() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		char[] password = "changeit".toCharArray();
		keys.load(new FileInputStream(new File(DATA, "sdk-vendor.p12")), password);
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	private static Map<String, String> form(String encoded) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return values;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> params = form(query == null ? "" : query);
		paths.add(path);
		if (exchange.getRequestMethod().equals("POST")) {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			params.putAll(form(body.toString("UTF-8")));
			posts.add(params);
		}
		try {
			if (path.endsWith("/notifications.php")) {
				JSONObject answer = new JSONObject(read("notifications.json"));
				if (!"0".equals(params.get("timestamp"))) {
					answer.remove("setTypeLimits");
				}
				answer.put("lastpoll", System.currentTimeMillis() / 1000);
				send(exchange, 200, "application/json", answer.toString().getBytes("UTF-8"));
			} else if (path.endsWith("/setevents.php")) {
				events.add(new JSONArray(params.get("events")));
				send(exchange, 200, "text/plain", "ACK".getBytes("UTF-8"));
			} else if (path.endsWith("/dictionary.php")) {
				String language = params.get("lang").split("-")[0];
				JSONObject tables = new JSONObject(read("dictionary.json"));
				JSONObject answer = new JSONObject().put(params.get("lang"), tables.optJSONObject(language) != null
						? tables.getJSONObject(language) : tables.getJSONObject("en"));
				send(exchange, 200, "application/json", answer.toString().getBytes("UTF-8"));
			} else if (path.endsWith("/getapps.php")) {
				exchange.getResponseHeaders().add("Location", "http://static.sdk-vendor.example/apps/" + params.get("nid") + ".html");
				send(exchange, 302, "text/plain", new byte[0]);
			} else if (path.endsWith(".php") || path.startsWith("/apps/")) {
				String page = "<html><body><h1>" + path.substring(path.lastIndexOf('/') + 1) + "</h1>"
						+ (path.endsWith("feedbackForm.php") ? "<form method=\"post\"><textarea name=\"text\"></textarea>"
								+ "<input type=\"hidden\" name=\"did\" value=\"" + params.get("did") + "\"></form>" : "")
						+ "</body></html>";
				send(exchange, 200, "text/html", page.getBytes("UTF-8"));
			} else {
				File image = new File(new File(DATA, "images"), path.substring(path.lastIndexOf('/') + 1));
				if (image.isFile()) {
					send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
				} else {
					send(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
				}
			}
		} catch (JSONException e) {
			send(exchange, 400, "text/plain", e.getMessage().getBytes("UTF-8"));
		}
	}

	private static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DATA, name).toPath()), "UTF-8");
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
