/*
 * Runs two loopback HTTP servers that share in-memory maps through synchronized handlers: the
 * sign-in side issues tokens, and the game side checks them through bearer before it reads or
 * updates achievements and highscores.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the online services of the "--local" launch (NetworkPlaces.Local), on loopback
 * only, state in memory:
 * - port 8079 stands in for the OpenID Connect sign-in server of the realm "spooky" that
 *   KeycloakClient talks to: the token endpoint (grant types password and refresh_token) and
 *   userinfo;
 * - port 8080 stands in for the game's server that SpookyUniverseClient talks to: achievements and
 *   highscores of the condor game, each path needing a valid bearer token.
 * Accounts are given as name:password arguments, e.g.
 * java stubs/standin/ServicesStandIn.java alice:secret bob:hunter2
 */
public class ServicesStandIn {

	static final String Realm = "/realms/spooky/protocol/openid-connect/", Game = "/api/games/condor/";
	static final String[] Boards = { "score", "fall" };
	// Access tokens last as long as the sign-in server's default, then paths answer 401
	static final long AccessTokenLifetime = 300_000L;

	record Access(String user, long expires) {}
	record Best(long value, Instant timestamp) {}

	final Map<String, String> passwords = new HashMap<>();
	final Map<String, String> refreshTokens = new HashMap<>();
	final Map<String, Access> accessTokens = new HashMap<>();
	final Map<String, Set<String>> achievements = new HashMap<>();
	final Map<String, Map<String, Best>> highscores = new HashMap<>();

	public final HttpServer auth, game;

	/**
	 * Starts both servers on 127.0.0.1; port 0 picks a free one (read it from auth or game).
	 */
	public ServicesStandIn(int authPort, int gamePort, String... accounts) throws IOException {
		for (String account : accounts) {
			String[] nameAndPassword = account.split(":", 2);
			passwords.put(nameAndPassword[0], nameAndPassword[1]);
		}
		for (String board : Boards) highscores.put(board, new HashMap<>());

		auth = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), authPort), 0);
		auth.createContext("/", this::auth);
		game = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), gamePort), 0);
		game.createContext("/", this::game);
		auth.start();
		game.start();
	}

	public void stop() {
		auth.stop(0);
		game.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new ServicesStandIn(8079, 8080, args);
		System.out.println("Sign-in on http://localhost:8079/realms/spooky, game server on http://localhost:8080, accounts: " + args.length);
	}

	/* Sign-in server */

	private synchronized void auth(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		// The form's client_id is never read, whereas Keycloak rejects a token request that names
		// no client.
		if (path.equals(Realm + "token") && x.getRequestMethod().equals("POST")) {
			Map<String, String> form = form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String user;
			switch (String.valueOf(form.get("grant_type"))) {
				case "password":
					user = form.get("username");
					String password = passwords.get(user);
					if (password == null || !password.equals(form.get("password"))) {
						send(x, 401, oauthError("invalid_grant", "Invalid user credentials"));
						return;
					}
					break;
				case "refresh_token":
					user = refreshTokens.get(form.get("refresh_token"));
					if (user == null) {
						send(x, 400, oauthError("invalid_grant", "Invalid refresh token"));
						return;
					}
					break;
				default:
					send(x, 400, oauthError("unsupported_grant_type", "Unsupported grant_type"));
					return;
			}
			// A new pair each time; earlier refresh tokens stay valid
			String accessToken = UUID.randomUUID().toString(), refreshToken = UUID.randomUUID().toString();
			// Unlike Keycloak, whose access tokens are signed JWTs, these tokens are random UUIDs
			// that only this process can check, through accessTokens.
			accessTokens.put(accessToken, new Access(user, System.currentTimeMillis() + AccessTokenLifetime));
			// Refresh tokens here never expire and are never removed, while Keycloak refresh
			// tokens end with their session.
			refreshTokens.put(refreshToken, user);
			send(x, 200, "{\"access_token\":" + q(accessToken) + ",\"token_type\":\"Bearer\",\"expires_in\":" + AccessTokenLifetime / 1000
					+ ",\"refresh_token\":" + q(refreshToken) + "}");
		}
		else if (path.equals(Realm + "userinfo")) {
			// Userinfo answers any HTTP method here, while Keycloak serves it only on GET and
			// POST.
			String user = bearer(x);
			if (user == null) send(x, 401, oauthError("invalid_token", "Token verification failed"));
			else send(x, 200, "{\"sub\":" + q(userId(user)) + ",\"preferred_username\":" + q(user) + "}");
		}
		else {
			send(x, 404, oauthError("not_found", "No such endpoint: " + path));
		}
	}

	/* Game server */

	private synchronized void game(HttpExchange x) throws IOException {
		String user = bearer(x);
		if (user == null) {
			send(x, 401, error("error.token.invalid", "Missing or expired bearer token"));
			return;
		}
		String method = x.getRequestMethod(), path = x.getRequestURI().getPath();
		Set<String> achieved = achievements.computeIfAbsent(user, u -> new LinkedHashSet<>());
		try {
			if (method.equals("GET") && path.equals(Game + "achievements")) {
				StringJoiner list = new StringJoiner(",", "{\"achievements\":[", "]}");
				for (String id : achieved) list.add("{\"id\":" + q(id) + ",\"achieved\":true}");
				send(x, 200, list.toString());
			}
			else if (method.equals("PUT") && path.startsWith(Game + "achievements/")) {
				// Only the first submission of an achievement updates it
				boolean updated = achieved.add(path.substring((Game + "achievements/").length()));
				send(x, 200, "{\"updated\":" + updated + "}");
			}
			else if (method.equals("POST") && path.equals(Game + "highscores")) {
				String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				Instant timestamp = Instant.parse(field(body, "timestamp"));
				StringJoiner updated = new StringJoiner(",", "{\"leaderboardsUpdated\":[", "]}");
				for (String board : Boards) {
					long value = Long.parseLong(field(body, board));
					Best best = highscores.get(board).get(user);
					// -1 is the game's "no score yet", so it never enters a board
					if (value > (best == null ? -1 : best.value)) {
						highscores.get(board).put(user, new Best(value, timestamp));
						updated.add(q(board));
					}
				}
				send(x, 200, updated.toString());
			}
			else if (method.equals("GET") && path.equals(Game + "highscores/own")) {
				StringJoiner own = new StringJoiner(",", "{", "}");
				for (String board : Boards) {
					if (highscores.get(board).containsKey(user)) own.add(q(board) + ":" + highscore(board, user));
				}
				send(x, 200, own.toString());
			}
			else if (method.equals("GET") && path.equals(Game + "highscores/top")) {
				int size = Integer.parseInt(form(x.getRequestURI().getRawQuery()).get("size"));
				StringJoiner top = new StringJoiner(",", "{", "}");
				for (String board : Boards) {
					StringJoiner list = new StringJoiner(",", "[", "]");
					highscores.get(board).entrySet().stream()
							.sorted(Comparator.comparing((Map.Entry<String, Best> e) -> -e.getValue().value)
									.thenComparing(e -> e.getValue().timestamp))
							.limit(size)
							.forEach(e -> list.add(highscore(board, e.getKey())));
					top.add(q(board) + ":" + list);
				}
				send(x, 200, top.toString());
			}
			else {
				send(x, 404, error("error.not.found", "No such path: " + method + " " + path));
			}
		} catch (RuntimeException e) {
			send(x, 400, error("error.request.invalid", "Invalid request: " + e));
		}
	}

	// Equal values share a rank
	private String highscore(String board, String user) {
		Best best = highscores.get(board).get(user);
		long rank = 1 + highscores.get(board).values().stream().filter(b -> b.value > best.value).count();
		return "{\"userId\":" + q(userId(user)) + ",\"userName\":" + q(user) + ",\"rank\":" + rank
				+ ",\"score\":" + best.value + ",\"timestamp\":" + q(best.timestamp.toString()) + "}";
	}

	/* Helpers */

	// The user behind a valid bearer token, or null
	private String bearer(HttpExchange x) {
		String header = x.getRequestHeaders().getFirst("Authorization");
		Access access = header == null ? null : accessTokens.get(header.replaceFirst("^Bearer ", ""));
		return access == null || access.expires < System.currentTimeMillis() ? null : access.user;
	}

	// The "sub" of an account, the same on each start
	private static String userId(String user) {
		// Keycloak gives each user a stored random id; here the sub comes from the name alone.
		return UUID.nameUUIDFromBytes(user.getBytes(StandardCharsets.UTF_8)).toString();
	}

	private static Map<String, String> form(String text) {
		Map<String, String> values = new HashMap<>();
		for (String pair : text.split("&")) {
			String[] keyAndValue = pair.split("=", 2);
			values.put(URLDecoder.decode(keyAndValue[0], StandardCharsets.UTF_8),
					keyAndValue.length > 1 ? URLDecoder.decode(keyAndValue[1], StandardCharsets.UTF_8) : "");
		}
		return values;
	}

	// A top-level number or string field of a flat JSON object, or null
	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
		return m.find() ? m.group(1).trim() : null;
	}

	private static String q(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String oauthError(String error, String description) {
		return "{\"error\":" + q(error) + ",\"error_description\":" + q(description) + "}";
	}

	private static String error(String key, String detail) {
		return "{\"key\":" + q(key) + ",\"detail\":" + q(detail) + "}";
	}

	private static void send(HttpExchange x, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json");
		x.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(bytes);
		}
		System.out.println(x.getRequestMethod() + " " + x.getRequestURI() + " -> " + status);
	}
}
