/*
 * Drives CondorServicesHandler against ServicesStandIn, whose auth and game servers listen on
 * loopback on free ports and know two accounts. Each test gets fresh servers, settings with
 * nothing stored, and a handler, and native notifications are collected into a list. The handler's
 * callbacks arrive on other threads, so results are turned into futures by Answer or polled by
 * eventually with a time limit. Helper clients sign in directly to play another device of the same
 * account: they seed remote records and achievements and read back what the handler synced.
 */
package net.prideno.condor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectMap;

import net.prideno.condor.Condor;
import net.prideno.condor.assets.Assets;
import net.prideno.condor.i18n.SupportedLanguage;
import net.prideno.condor.i18n.Translations;
import net.prideno.condor.model.Stunt;
import net.prideno.condor.services.auth.Authentication;
import net.prideno.condor.services.auth.KeycloakClient;
import net.prideno.condor.services.auth.KeycloakUserInformation;
import net.prideno.condor.services.auth.RefreshTokenRenewalCallback;
import net.prideno.condor.services.http.AuthenticatedHttpClient;
import net.prideno.condor.services.http.RemoteRequestCallback;
import net.prideno.condor.services.spooky.SpookyUniverseClient;
import net.prideno.condor.services.spooky.SpookyUserAchievement;
import net.prideno.condor.services.spooky.SpookyUserAchievementSubmissionResult;
import net.prideno.condor.services.spooky.SpookyUserHighscore;
import net.prideno.condor.services.spooky.SpookyUserHighscoreSubmissionResult;
import net.prideno.condor.settings.CondorSettings;
import net.prideno.condor.utils.DualFileHandleResolver;
import standin.ServicesStandIn;

/**
 * The online features driven through CondorServicesHandler against the services stand-in on loopback:
 * login and logout, sync at start and after login, submission after a run, the leaderboard, and
 * the token errors they rest on. Another device of the same account is played by the first
 * commit's own clients.
 */
public class CondorServicesHandlerTest {

	// Relative to the user home, where the headless backend keeps preferences
	static final String PreferencesDirectory = ".prefs/condor-services-test/";

	/**
	 * One headless application serves every test and is exited after the class.
	 */
	static HeadlessApplication application;

	@Rule
	public final TemporaryFolder records = new TemporaryFolder();

	/**
	 * Copy-on-write because the notifier may add messages from callback threads while the test
	 * thread scans the list.
	 */
	final List<String> notifications = new CopyOnWriteArrayList<>();
	ServicesStandIn standIn;
	NetworkPlaces places;
	CondorSettings settings;
	CondorServicesHandler handler;
	Translations i18n;

	@BeforeClass
	public static void startLibGdx() {
		HeadlessApplicationConfiguration cfg = new HeadlessApplicationConfiguration();
		// The preferences are kept in a folder of their own, which is deleted after the class.
		cfg.preferencesDirectory = PreferencesDirectory;
		application = new HeadlessApplication(new ApplicationAdapter() {}, cfg);
		// As Assets sets it, so an unknown error key falls back to the server's detail
		I18NBundle.setExceptionOnMissingKey(false);
	}

	@AfterClass
	public static void stopLibGdx() {
		Gdx.files.external(PreferencesDirectory).deleteDirectory();
		application.exit();
	}

	@Before
	public void start() throws Exception {
		// Port 0 lets each server take a free port, and the two strings are the known accounts as
		// user and password.
		standIn = new ServicesStandIn(0, 0, "alice:secret", "bob:hunter2");
		// The URLs are built from the ports that were actually bound, with the auth realm path
		// under the auth server.
		places = new NetworkPlaces("http://127.0.0.1:" + standIn.auth.getAddress().getPort() + "/realms/spooky", "condor", "secret",
				"http://127.0.0.1:" + standIn.game.getAddress().getPort(), null);

		Condor app = new Condor(false, "test", new Array<String>());
		i18n = app.i18n = new Translations(I18NBundle.createBundle(Gdx.files.classpath(Assets.Translations),
				SupportedLanguage.English.locale), SupportedLanguage.English);
		app.nativeNotifier = (message, level) -> notifications.add(message);
		// Clearing the stored settings means each test starts logged out, with no refresh token.
		Gdx.app.getPreferences("settings.xml").clear();
		app.settings = settings = new CondorSettings();
		app.servicesHandler = handler = new CondorServicesHandler(settings, false, "test", places);
	}

	@After
	public void stop() {
		standIn.stop();
	}

	@Test
	public void loginSyncsUpAndLogoutLetsAnotherAccountIn() throws Exception {
		// A local record of score 700 and fall 70 exists before any login.
		Condor.app.scoreBoard.addScore(1L, 700L, 70L);
		CondorAchievement.unlockAchievement(CondorAchievement.FirstFall);
		SpookyUniverseClient alice = remote("alice", "secret");
		// The remote account already holds an achievement that the device does not have.
		achieve(alice, "condor-impaled");

		// Translations share one builder, so texts are made before the callbacks make theirs
		String welcome = i18n.spookyUniverseWelcome("alice");

		// The settings panel toasts the reason and unchecks its button
		Answer<KeycloakUserInformation> refused = new Answer<>();
		// A wrong password must fail with the auth server's message and leave the handler logged
		// out.
		handler.spookyUniverseLogin("alice", "wrong", refused);
		assertEquals("Invalid user credentials", refused.failure().getLocalizedMessage());
		assertFalse(handler.isSpookyUniverseLoggedIn());

		Answer<KeycloakUserInformation> login = new Answer<>();
		handler.spookyUniverseLogin("alice", "secret", login);
		assertEquals("alice", login.await().getName());
		assertTrue(handler.isSpookyUniverseLoggedIn());
		assertEquals("alice", settings.getSpookyUniverseUsername());
		assertTrue(notifications.contains(welcome));
		// Login syncs both ways: the local records and FirstFall go up, and the remote Impaled
		// achievement comes down.
		eventually(() -> own(alice).equals("Score=700 Fall=70") && achieved(alice).contains("condor-firstfall")
				&& Arrays.asList(CondorAchievement.getUnlockedAchievements()).contains(CondorAchievement.Impaled));

		handler.spookyUniverseLogout();
		assertFalse(handler.isSpookyUniverseLoggedIn());
		// The next start does not try the forgotten account
		handler.initialize(Condor.app.scoreBoard);
		// No client fetch is started, because logout dropped the refresh token.
		assertFalse(handler.fetchingSpookyUniverseClient);

		Answer<KeycloakUserInformation> other = new Answer<>();
		handler.spookyUniverseLogin("bob", "hunter2", other);
		other.await();
		SpookyUniverseClient bob = remote("bob", "hunter2");
		// The second account receives the same local records, and also Impaled, which was pulled
		// down earlier from the first account.
		eventually(() -> own(bob).equals("Score=700 Fall=70") && achieved(bob).contains("condor-impaled"));
	}

	@Test
	public void startSyncBringsBetterRemoteRecordsDownAndLocalAchievementsUp() throws Exception {
		SpookyUniverseClient alice = remote("alice", "secret");
		// The remote records (900 and 90) beat the local ones (500 and 40), so the sync should
		// bring them down.
		submit(alice, 900L, 90L);
		achieve(alice, "condor-sliced");
		Condor.app.scoreBoard.addScore(1L, 500L, 40L);
		CondorAchievement.unlockAchievement(CondorAchievement.Crushed);
		String token = refreshToken("alice", "secret");
		// The token is stored as if it came from an earlier login, so that initialize picks it up.
		settings.setSpookyUniverseRefreshToken(token);

		handler.initialize(Condor.app.scoreBoard);

		eventually(() -> Condor.app.scoreBoard.getHighestScore() == 900L && Condor.app.scoreBoard.getHighestFall() == 90L
				&& Arrays.asList(CondorAchievement.getUnlockedAchievements()).contains(CondorAchievement.Sliced)
				&& achieved(alice).contains("condor-crushed"));
		// The renewed refresh token is kept for the next start
		assertNotEquals(token, settings.getSpookyUniverseRefreshToken());
		assertTrue(handler.isSpookyUniverseLoggedIn());
	}

	@Test
	public void runEndSubmitsAndNotifiesRaisedBoardsAndNewAchievements() throws Exception {
		SpookyUniverseClient alice = remote("alice", "secret");
		submit(alice, 300L, 30L);
		settings.setSpookyUniverseRefreshToken(refreshToken("alice", "secret"));
		// As the start sync leaves it
		new Answer<SpookyUniverseClient>().await(handler::getSpookyUniverseClient);
		// Records written at the end of the run go to the temporary folder rather than to the
		// working directory.
		Condor app = Condor.app;
		app.fileResolver = new DualFileHandleResolver(new InternalFileHandleResolver(), name -> Gdx.files.absolute(records.getRoot() + "/" + name));
		// A fresh achievements data object, so this run's stunts decide which achievements unlock.
		app.achievementsData = new CondorAchievement.Data();
		// The achievements unlocked before the run, used to tell which ones are new.
		Set<CondorAchievement> before = new HashSet<>(Arrays.asList(CondorAchievement.getUnlockedAchievements()));
		ObjectMap<CondorAchievement, String> submitted = new ObjectMap<>();
		for (CondorAchievement achievement : CondorAchievement.All) submitted.put(achievement, i18n.spookyUniverseAchievementSubmitted(achievement));
		// A score of 500 beats the remote 300, so the Score board is raised, while a fall of 20
		// stays under the remote 30, so the Fall board is not.
		String scoreRaised = i18n.spookyUniverseHighscoreSubmitted(CondorLeaderboard.Score, 500L);
		String fallRaised = i18n.spookyUniverseHighscoreSubmitted(CondorLeaderboard.Fall, 20L);

		app.gameEnded(1000L, 500L, 20L, 5, new Array<>(Stunt.All), "Falling_Slash_Arm");

		List<String> expected = new ArrayList<>(List.of(scoreRaised));
		// The expected notifications are the raised score plus one for each achievement that this
		// run unlocked.
		for (CondorAchievement achievement : CondorAchievement.getUnlockedAchievements()) {
			if (!before.contains(achievement)) expected.add(submitted.get(achievement));
		}
		assertTrue("this run obtains achievements", expected.size() > 1);
		eventually(() -> notifications.containsAll(expected));
		// The server keeps the best of each board: 500 from this run and the earlier 30.
		assertEquals("Score=500 Fall=30", own(alice));
		assertFalse(notifications.contains(fallRaised));
	}

	@Test
	public void leaderboardHasBothBoardsBestFirstWithOwnRowsAndFailsWhenUnreachable() throws Exception {
		submit(remote("bob", "hunter2"), 800L, 20L);
		// Each board gets a different leader, so both orderings and both own rows are checked.
		submit(remote("alice", "secret"), 500L, 60L);
		settings.setSpookyUniverseRefreshToken(refreshToken("alice", "secret"));

		// The signed-in player's id, used to mark that player's own rows.
		String playerId = new Answer<String>().await(handler::getUserId);
		ObjectMap<CondorLeaderboard, Array<LeaderboardEntry>> boards = new Answer<ObjectMap<CondorLeaderboard, Array<LeaderboardEntry>>>().await(handler::getScores);
		assertEquals("1 bob 800, 2 alice 500 own", rows(boards.get(CondorLeaderboard.Score), playerId));
		assertEquals("1 alice 60 own, 2 bob 20", rows(boards.get(CondorLeaderboard.Fall), playerId));

		// A game server out of reach: the score board enables its button again on failure
		int closedPort;
		// The socket takes a free port and is closed when the try block ends, so that port should
		// refuse connections.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		CondorServicesHandler unreachableHandler = new CondorServicesHandler(settings, false, "test",
				new NetworkPlaces(places.authUrl, places.authClientId, places.authClientSecret, "http://127.0.0.1:" + closedPort, null));
		Answer<ObjectMap<CondorLeaderboard, Array<LeaderboardEntry>>> unreachable = new Answer<>();
		unreachableHandler.getScores(unreachable);
		String reason = unreachable.failure().getMessage();
		// The notification combines the connection-refused key with the failure's own message.
		assertTrue(notifications.contains(i18n.spookyUniverseError("error.connection.refused", reason)));
	}

	@Test
	public void rejectedAccessTokenIsRenewedOnceAndAnUnknownRefreshTokenFails() throws Exception {
		List<String> renewed = new CopyOnWriteArrayList<>();
		// Every refresh token handed to the renewal callback is collected here.
		AuthenticatedHttpClient client = signIn("alice", "secret", renewed::add);
		SpookyUniverseClient spooky = new SpookyUniverseClient(client, places.spookyUniverseServices, "test");
		// Forces the next request to be refused so the client has to renew its access token.
		client.accessToken = "rejected";

		// The account has no achievements, and exactly one renewal took place, reporting the
		// client's new refresh token.
		assertEquals(0, new Answer<SpookyUserAchievement[]>().await(spooky::fetchAchievements).length);
		assertNotEquals("rejected", client.accessToken);
		assertEquals(List.of(client.refreshToken), renewed);

		client.accessToken = "rejected";
		// With both tokens unknown, renewal fails and the auth server's invalid_grant error
		// reaches the caller.
		client.refreshToken = "unknown";
		Answer<SpookyUserAchievement[]> refused = new Answer<>();
		spooky.fetchAchievements(refused);
		assertEquals("invalid_grant", ((KeycloakClient.KeycloakException) refused.failure()).getErrorCode());

		// A server that refuses the renewed token too: its error reaches the caller after one renewal
		HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Answers every request with 401 and a JSON body that gives an error key and a detail.
		refusing.createContext("/", exchange -> {
			byte[] body = "{\"key\":\"unauthorized\",\"detail\":\"Refused\"}".getBytes();
			exchange.sendResponseHeaders(401, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		refusing.start();
		client.accessToken = "rejected";
		client.refreshToken = refreshToken("alice", "secret");
		renewed.clear();
		Answer<SpookyUserAchievement[]> denied = new Answer<>();
		new SpookyUniverseClient(client, "http://127.0.0.1:" + refusing.getAddress().getPort(), "test").fetchAchievements(denied);
		assertEquals("unauthorized", ((SpookyUniverseClient.SpookyServicesException) denied.failure()).getErrorCode());
		// Exactly one renewal took place before the error was passed on, so a refused renewed
		// token does not start a loop.
		assertEquals(1, renewed.size());
		refusing.stop(0);
	}

	@Test
	public void unknownRefreshTokenAtStartLogsOutAndNotifies() throws Exception {
		// A refresh token that the auth server does not know.
		settings.setSpookyUniverseRefreshToken("forgotten");
		String expired = i18n.spookyUniverseError("error.token.expired", "Invalid refresh token");

		handler.initialize(Condor.app.scoreBoard);

		eventually(() -> !handler.isSpookyUniverseLoggedIn() && notifications.contains(expired));
	}

	/* Another device of the same account */

	AuthenticatedHttpClient signIn(String user, String password, RefreshTokenRenewalCallback renewal) throws Exception {
		// A new KeycloakClient for each sign-in, independent of the handler's own.
		KeycloakClient keycloak = new KeycloakClient(places.authUrl, places.authClientId, places.authClientSecret);
		String token = refreshToken(user, password);
		// A refresh token is fetched first, and it is then turned into an authenticated client.
		return new Answer<AuthenticatedHttpClient>().await(callback -> keycloak.buildAuthenticatedClient(token, callback, renewal));
	}

	String refreshToken(String user, String password) throws Exception {
		KeycloakClient keycloak = new KeycloakClient(places.authUrl, places.authClientId, places.authClientSecret);
		return new Answer<Authentication>().await(callback -> keycloak.authenticate(user, password, callback)).getRefreshToken();
	}

	SpookyUniverseClient remote(String user, String password) throws Exception {
		// The renewal callback ignores the new tokens, since this client is never stored.
		return new SpookyUniverseClient(signIn(user, password, token -> {}), places.spookyUniverseServices, "test");
	}

	static void achieve(SpookyUniverseClient client, String id) throws Exception {
		new Answer<SpookyUserAchievementSubmissionResult>().await(callback -> client.submitAchievement(id, callback));
	}

	static void submit(SpookyUniverseClient client, long score, long fall) throws Exception {
		new Answer<SpookyUserHighscoreSubmissionResult>().await(callback -> client.submitHighscore(score, fall, callback));
	}

	static String own(SpookyUniverseClient client) throws Exception {
		ObjectMap<CondorLeaderboard, SpookyUserHighscore> own = new Answer<ObjectMap<CondorLeaderboard, SpookyUserHighscore>>().await(client::fetchOwnHighscores);
		StringJoiner text = new StringJoiner(" ");
		// Gives text such as "Score=700 Fall=70", with "none" for a board that has no record.
		for (CondorLeaderboard board : CondorLeaderboard.All) text.add(board + "=" + (own.containsKey(board) ? own.get(board).score : "none"));
		return text.toString();
	}

	static Set<String> achieved(SpookyUniverseClient client) throws Exception {
		Set<String> ids = new HashSet<>();
		for (SpookyUserAchievement achievement : new Answer<SpookyUserAchievement[]>().await(client::fetchAchievements)) {
			// Only achievements marked as achieved are kept.
			if (achievement.isAchieved()) ids.add(achievement.getId());
		}
		return ids;
	}

	static String rows(Array<LeaderboardEntry> entries, String playerId) {
		StringJoiner text = new StringJoiner(", ");
		for (LeaderboardEntry entry : entries) {
			// Each row reads as rank, name and score, followed by " own" when the id matches the
			// player.
			text.add(entry.getRank() + " " + entry.getPlayerName() + " " + entry.getScore() + (entry.getPlayerId().equals(playerId) ? " own" : ""));
		}
		return text.toString();
	}

	static void eventually(Callable<Boolean> condition) throws Exception {
		// Polls every 100 ms and fails after 10 seconds.
		long end = System.currentTimeMillis() + 10_000L;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) fail("not reached in 10 s");
			Thread.sleep(100L);
		}
	}

	/** Either callback kind, turned into a result to wait for. */
	static class Answer<T> extends CompletableFuture<T> implements RemoteRequestCallback<T>, ServiceCallback<T> {

		/**
		 * Sends a request that reports back to the given Answer.
		 */
		interface Request<T> {
			void send(Answer<T> answer);
		}

		/**
		 * Sends the request with this Answer as its callback, then blocks until it completes.
		 */
		T await(Request<T> request) throws Exception {
			request.send(this);
			return await();
		}

		T await() throws Exception {
			// Waits at most 10 seconds; a failure completes the future exceptionally, so get
			// throws an ExecutionException carrying the cause.
			return get(10L, TimeUnit.SECONDS);
		}

		/**
		 * A success fails the test; otherwise the cause of the ExecutionException is returned. The
		 * return of null after it is never reached, because fail throws.
		 */
		Throwable failure() throws Exception {
			try {
				fail("succeeded with " + await());
			} catch (ExecutionException e) {
				return e.getCause();
			}
			return null;
		}

		/**
		 * Both callback interfaces complete the same future, so either kind of request can be
		 * awaited the same way.
		 */
		@Override
		public void onSuccess(T result) {
			complete(result);
		}

		@Override
		public void onFailure(Throwable error) {
			completeExceptionally(error);
		}

		@Override
		public void onSuccess(T result, ServiceResponse response) {
			complete(result);
		}

		@Override
		public void onFailure(ServiceResponse response) {
			// A failed ServiceResponse becomes a plain Exception carrying the response's error
			// message.
			completeExceptionally(new Exception(response.getErrorMessage()));
		}
	}
}
