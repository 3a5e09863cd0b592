// Stand-in for the incredigame game server, the maker's multiplayer server, which can't be had
// here. It serves the library's protocol over https on loopback, with the certificate of
// stubs/appbooster/sdk-vendor.p12 (which names localhost): a POST to <serverUrl><Action>.action with
// form values encrypted by AppUtils.encrypt is answered with "sessionId___payload", encrypted the
// same way (or in plain text with the header "Encr: f" when the request can't be read), the
// payload's fields joined by ",,,". Players, tables, chat, purchases and push registrations are
// kept in memory. A chat poll answers with the table's messages so far, at once when there are
// more than ts, else after up to 300 ms; a bot takes a seat on each lobby poll that waited.
package gameserver;

import com.drabeto.incredigame.library.AppConfig;
import com.drabeto.incredigame.library.AppUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.commons.lang3.StringEscapeUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class GameServer implements HttpHandler {
	static final String SEP = ",,,";
	static final String F = "___";
	static final String[][] PRODUCTS = {{"coins_1000", "1000 coins", "0.99", "1.99", "1000"},
			{"coins_5000", "5000 coins", "3.99", "3.99", "5000"}, {"coins_20000", "20000 coins", "9.99", "14.99", "20000"}};

	/** One request as the server read it, in arrival order. */
	public static class Request {
		public final String action;
		public final Map<String, String> params;
		public final String cookie;

		Request(String action, Map<String, String> params, String cookie) {
			this.action = action;
			this.params = params;
			this.cookie = cookie;
		}
	}

	static class User {
		int id, type, balance = 5000, exp, level = 1;
		String name, email = ".", avatar = ".";
		Table table;
	}

	static class Table {
		final int id, buyIn, seats, win, seconds;
		final List<String> players = new ArrayList<String>();
		final List<String> chat = new ArrayList<String>();
		boolean started;

		Table(int id, int buyIn, int seats, int win, int seconds) {
			this.id = id;
			this.buyIn = buyIn;
			this.seats = seats;
			this.win = win;
			this.seconds = seconds;
		}
	}

	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	public final Map<String, String> pushRegistrations = Collections.synchronizedMap(new HashMap<String, String>());
	private final Map<String, User> sessions = new HashMap<String, User>();
	private final Map<String, User> usersByDevice = new HashMap<String, User>();
	private final Map<String, User> usersByEmail = new HashMap<String, User>();
	private final List<User> users = new ArrayList<User>();
	private final List<Table> tables = new ArrayList<Table>();
	private int listVersion = 1;
	private int nextTableId = 1;
	private final HttpsServer https;

	private GameServer() throws Exception {
		for (int[] t : new int[][] {{100, 2, 180, 125}, {500, 4, 1800, 300}, {10000, 4, 36000, 605}}) {
			tables.add(new Table(nextTableId++, t[0], t[1], t[2], t[3]));
		}
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(appbooster.VendorServer.tls()));
		https.createContext("/incredigame/", this);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
	}

	/** Starts the server on a free loopback port and points AppConfig.serverUrl at it. */
	public static GameServer start() throws Exception {
		GameServer server = new GameServer();
		AppConfig.serverUrl = "https://localhost:" + server.https.getAddress().getPort() + "/incredigame/";
		return server;
	}

	public void stop() {
		https.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String action = path.substring(path.lastIndexOf('/') + 1).replace(".action", "");
		String cookie = exchange.getRequestHeaders().getFirst("cookie");
		String session = cookie != null && cookie.startsWith("JSESSIONID=") ? cookie.substring(11) : UUID.randomUUID().toString();
		Map<String, String> params = new HashMap<String, String>();
		String payload;
		boolean plain = false;
		try {
			for (String pair : read(exchange.getRequestBody()).split("&")) {
				if (pair.contains("=") && !pair.endsWith("=")) { // a null value is sent empty
					String value = AppUtils.decrypt(URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
					if (value == null) {
						throw new IllegalArgumentException("unreadable value of " + pair.substring(0, pair.indexOf('=')));
					}
					params.put(pair.substring(0, pair.indexOf('=')), value);
				}
			}
			requests.add(new Request(action, params, cookie));
			payload = answer(action, params, session);
		} catch (IllegalArgumentException e) {
			plain = true;
			payload = "err" + SEP + e.getMessage();
		}
		String body = session + F + payload;
		if (plain) {
			exchange.getResponseHeaders().add("Encr", "f");
		} else {
			body = AppUtils.encrypt(body);
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}

	private static String join(Object... fields) {
		StringBuilder sb = new StringBuilder();
		for (Object field : fields) {
			if (field instanceof List) {
				for (Object item : (List<?>) field) {
					sb.append(sb.length() == 0 ? "" : SEP).append(item);
				}
			} else {
				sb.append(sb.length() == 0 ? "" : SEP).append(field);
			}
		}
		return sb.toString();
	}

	synchronized String answer(String action, Map<String, String> p, String session) {
		User user = sessions.get(session);
		if (action.equals("Entry")) {
			return "ent";
		} else if (action.equals("GuestReg")) {
			User guest = usersByDevice.get(p.get("se"));
			if (guest == null) {
				guest = newUser(1, "Guest " + (users.size() + 1));
				usersByDevice.put(p.get("se"), guest);
			}
			return login(session, guest);
		} else if (action.equals("NormalReg")) {
			if (usersByEmail.containsKey(p.get("ema"))) {
				return join("err", "The email " + p.get("ema") + " is already registered.");
			}
			User member = newUser(2, p.get("fna") + " " + p.get("lna"));
			member.email = p.get("ema");
			usersByEmail.put(member.email, member);
			return login(session, member);
		} else if (action.equals("FacebookReg")) {
			User member = usersByEmail.get(p.get("ema"));
			if (member == null) {
				member = newUser(3, p.get("ful"));
				member.email = p.get("ema");
				member.avatar = p.get("pic");
				usersByEmail.put(member.email, member);
			}
			return login(session, member);
		} else if (action.equals("RegisterC2DM")) {
			pushRegistrations.put(p.get("se"), p.get("c2r"));
			return "c2r";
		} else if (action.equals("UnregisterC2DM")) {
			pushRegistrations.remove(p.get("se"));
			return "c2u";
		} else if (user == null) {
			return join("err", "Please sign in first.");
		} else if (action.equals("FacebookConnect")) {
			if (user.type == 3) {
				return join("spp", "Facebook", "This account is already connected.", "OK");
			}
			user.type = 3;
			user.balance += 1000;
			return join("fbc", user.balance, "Facebook connected", "You got 1000 coins.");
		} else if (action.equals("SitAndGoGamesListAction")) {
			return join("sng", gameList());
		} else if (action.equals("PlayNow") || action.equals("PlayAgain")) {
			Table cheapest = tables.get(0);
			return sit(user, action.equals("PlayAgain") && user.table != null ? table(user.table.buyIn) : cheapest);
		} else if (action.equals("JoinGame")) {
			if (!p.get("glv").equals(String.valueOf(listVersion))) {
				return join("err", "The game list has changed.");
			}
			for (Table t : tables) {
				if (String.valueOf(t.id).equals(p.get("jgi"))) {
					return sit(user, t);
				}
			}
			return join("err", "No such game.");
		} else if (action.equals("PollGS")) {
			return pollLobby(user, Long.parseLong(p.get("ts")));
		} else if (action.equals("PollGOChat")) {
			List<String> chat = user.table == null ? new ArrayList<String>() : user.table.chat;
			awaitNews(chat, Long.parseLong(p.get("ts")));
			return join("goc", chat.size(), chat.size(), chat);
		} else if (action.equals("SendChat")) {
			String text = p.get("msg");
			if (text.length() > 200) {
				return join("sto", "s", "Message too long.");
			}
			if (user.table != null) {
				user.table.chat.add(user.name + F + text);
				notifyAll();
			}
			return "bkr";
		} else if (action.equals("LeaveGame")) {
			if (user.table == null) {
				return join("lga", "t");
			}
			if (user.table.started) {
				return join("lga", "f", "l", "The game has already started.");
			}
			user.table.players.remove(user.name);
			user.table = null;
			return join("lga", "t");
		} else if (action.equals("ReviewGame")) {
			if (user.table == null || !user.table.started) {
				return join("err", "There is no game to review.");
			}
			return join("rvg", user.table.id, user.table.players.size(), user.table.players);
		} else if (action.equals("GetLeaderboards")) {
			return leaderboard("ldr", user, null);
		} else if (action.equals("GetSpecialLeaderboard")) {
			return leaderboard("sld", user, "Top players by coins");
		} else if (action.equals("MoreCoinsListAction")) {
			return join("moc", PRODUCTS.length, products());
		} else if (action.equals("RefreshBalance")) {
			return join("reb", user.balance);
		} else if (action.equals("BoughtPoints")) {
			for (String[] product : PRODUCTS) {
				if (product[0].equals(p.get("pid"))) {
					user.balance += Integer.parseInt(product[4]);
					return join("iac", user.balance, "Thank you!", product[1] + " were added.");
				}
			}
			return join("err", "Unknown product " + p.get("pid"));
		}
		return join("err", "Unknown action " + action);
	}

	private User newUser(int type, String name) {
		User created = new User();
		created.id = users.size() + 1;
		created.type = type;
		created.name = StringEscapeUtils.escapeJava(name); // answers carry names as ASCII
		users.add(created);
		return created;
	}

	private String login(String session, User user) {
		sessions.put(session, user);
		return join("log", user.id, user.type, user.balance, user.exp, user.level, 100 * user.level, 0, ".", tables.size(),
				"f", user.email, ".", user.avatar, 2, "maxChat" + F + "200", "tables" + F + tables.size());
	}

	private List<String> gameList() {
		List<String> list = new ArrayList<String>();
		list.add(String.valueOf(listVersion));
		list.add(String.valueOf(tables.size()));
		for (Table t : tables) {
			list.add(t.id + F + t.buyIn + F + t.players.size() + F + t.win + F + t.seconds);
		}
		return list;
	}

	private Table table(int buyIn) {
		for (Table t : tables) {
			if (t.buyIn == buyIn && !t.started) {
				return t;
			}
		}
		return tables.get(0);
	}

	private List<String> products() {
		List<String> list = new ArrayList<String>();
		for (String[] product : PRODUCTS) {
			list.add(product[0] + F + product[1] + F + product[2] + F + product[3]);
		}
		return list;
	}

	private String sit(User user, Table table) {
		if (user.balance < table.buyIn) {
			return join("nec", "Not enough coins", "This table needs " + table.buyIn + " coins.", PRODUCTS.length, products());
		}
		user.balance -= table.buyIn;
		user.table = table;
		table.players.add(user.name);
		return join("jnd", 0, tables.indexOf(table) + 1, table.seats, "#" + table.id, table.players.size(), players(table));
	}

	private List<String> players(Table table) {
		List<String> list = new ArrayList<String>();
		for (String name : table.players) {
			list.add(name + F + "." + F + "level 1");
		}
		return list;
	}

	/** Long poll: waits up to 300 ms for a chat message after ts; true when none came. */
	private boolean awaitNews(List<String> chat, long ts) {
		if (ts >= chat.size()) {
			try {
				wait(300);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return ts >= chat.size();
	}

	private String pollLobby(User user, long ts) {
		Table table = user.table;
		if (table == null) {
			return join("sngr", user.id, gameList());
		}
		if (awaitNews(table.chat, ts) && table.players.size() < table.seats) {
			table.players.add("Bot " + table.players.size());
		}
		if (table.players.size() == table.seats && !table.started) {
			table.started = true;
			replaceTable(table);
		}
		if (table.started) {
			return join("gs", table.chat.size(), table.chat.size(), table.chat, 1);
		}
		return join("gs", table.chat.size(), table.chat.size(), table.chat, 0, table.players.size(), players(table));
	}

	/** A started table leaves the list and a new one with the same stakes takes its place. */
	private void replaceTable(Table started) {
		tables.set(tables.indexOf(started), new Table(nextTableId++, started.buyIn, started.seats, started.win, started.seconds));
		listVersion++;
	}

	private String leaderboard(String code, User user, String caption) {
		List<User> ranked = new ArrayList<User>(users);
		Collections.sort(ranked, new java.util.Comparator<User>() {
			public int compare(User a, User b) {
				return b.balance - a.balance;
			}
		});
		List<String> rows = new ArrayList<String>();
		for (User u : ranked) {
			rows.add(u.name + F + u.avatar + F + u.balance + F + "level " + u.level);
		}
		String own = user.name + F + user.avatar + F + user.balance + F + "level " + user.level;
		String position = String.valueOf(ranked.indexOf(user) + 1);
		return caption == null ? join(code, position, own, rows) : join(code, position, caption, own, rows);
	}
}
