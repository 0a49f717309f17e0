/*
 * Connects the game to the remote Spooky Universe services: password login through a Keycloak
 * client, one cached authenticated API client, and pushing or pulling achievements and highscores.
 * Each API method first gets the client through getSpookyUniverseClient, which reuses the cached
 * instance or builds one from the stored refresh token. It then nests the remote call in a
 * SpookyUniverseCallback, whose default failure path logs the error and shows a translated
 * notification. Login state lives in the settings as the refresh token; logout blanks it and drops
 * the cached client. A full sync runs achievements first, then scores, so that values missing on
 * either side reach the other.
 */
package net.prideno.condor.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;

import java.net.ConnectException;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Locale;

import net.prideno.condor.Condor;
import net.prideno.condor.CondorScoreBoard;
import net.prideno.condor.i18n.SupportedLanguage;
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
import net.prideno.condor.utils.StringUtils;

public class CondorServicesHandler implements Disposable {

    /**
     * Maps each achievement to its remote id and is built once when the class loads; for example,
     * a constant named FIRST_JUMP becomes "condor-first_jump".
     */
    public static final ObjectMap<CondorAchievement, String> SpookyAchievementMapping;

    static {
        SpookyAchievementMapping = new ObjectMap<>();
        for (CondorAchievement achievement : CondorAchievement.All) {
            // Locale.ROOT keeps the lowercasing independent of the device locale, so the ids are
            // the same on every device.
            SpookyAchievementMapping.put(achievement, "condor-" + achievement.name().toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Returns null for an achievement absent from the map, although the static block fills it from
     * every entry of CondorAchievement.All.
     */
    public static String condorAchievementToSpookyAchievementId(CondorAchievement achievement) {
        return SpookyAchievementMapping.get(achievement);
    }

    /**
     * Reverse lookup by value using equals (identity false); it scans all entries and returns null
     * when the remote id matches no local achievement.
     */
    public static CondorAchievement spookyAchievementToCondorAchievement(SpookyUserAchievement achievement) {
        return SpookyAchievementMapping.findKey(achievement.getId(), false);
    }

    public final CondorSettings settings;

    /**
     * When true, achievement and score submissions return early; authentication, fetching and
     * local updates from remote data still run.
     */
    public final boolean safe;
    /**
     * Sent in the User-Agent of the API client built in getSpookyUniverseClient.
     */
    public final String version;
    public final String servicesUrl;

    /**
     * Used both for password login and for turning the stored refresh token into an authenticated
     * HTTP client.
     */
    public final KeycloakClient spookyAuthClient;

    /* ------------------------------------------------ */
    /* Commons                                          */
    /* ------------------------------------------------ */

    public SpookyUniverseClient spookyUniverseClient;

    /**
     * Only builds the auth client; no network call happens until login or initialize.
     */
    public CondorServicesHandler(CondorSettings settings, boolean safe, String version, NetworkPlaces network) {
        this.settings = settings;
        this.version = version;
        this.safe = safe;
        servicesUrl = network.spookyUniverseServices;

        // Auth
        spookyAuthClient = new KeycloakClient(network.authUrl, network.authClientId, network.authClientSecret);
    }

    @Override
    public void dispose() {

    }

    /* ------------------------------------------------ */
    /* Generics                                         */
    /* ------------------------------------------------ */

    public boolean fetchingSpookyUniverseClient;

    /**
     * Base for every remote callback here: subclasses supply onSuccess and inherit a failure
     * handler that logs and, for recognized errors, notifies; overrides call super.onFailure to
     * keep that behavior.
     */
    public static abstract class SpookyUniverseCallback<T> implements RemoteRequestCallback<T> {

        /**
         * Picks a translation key: the service's own error code, a token-expired key for an
         * invalid_grant auth error, a connection-refused key for ConnectException, and null for
         * anything else, including other auth errors.
         */
        public static String computeErrorKey(Throwable t) {
            if (t instanceof SpookyUniverseClient.SpookyServicesException) {
                // Service errors
                return ((SpookyUniverseClient.SpookyServicesException) t).getErrorCode();
            } else if (t instanceof KeycloakClient.KeycloakException) {
                // Auth tokens errors
                if ("invalid_grant".equals(((KeycloakClient.KeycloakException) t).getErrorCode())) {
                    // Refresh token must have expired
                    return "error.token.expired";
                }
            } else if (t instanceof ConnectException) {
                return "error.connection.refused";
            }

            return null;
        }

        public static String computeErrorMessage(Throwable t) {
            String errorKey = computeErrorKey(t);
            if (errorKey == null) {
                return null;
            }

            return Condor.app.i18n.spookyUniverseError(errorKey, t.getMessage());
        }

        @Override
        public void onFailure(Throwable t) {
            Condor.error("Spooky Universe service error: " + t.getMessage(), t);

            // The message is null when the error is unrecognized, and then no notification is
            // shown.
            String errorMessage = computeErrorMessage(t);
            if (errorMessage != null) {
                Condor.notify(errorMessage, true);
            }
        }

    }

    /**
     * Passes the cached client to the callback, or builds it once from the stored refresh token.
     * Under this object's lock it checks, in order, for a cached client, a stored token and a
     * fetch already in flight. A caller that arrives while fetchingSpookyUniverseClient is true
     * gets a ConcurrentModificationException failure instead of waiting.
     */
    public final void getSpookyUniverseClient(final RemoteRequestCallback<SpookyUniverseClient> spookyUniverseClientCallback) {
        // Synchronize on this so the client is not fetched twice
        synchronized (this) {
            if (spookyUniverseClient != null) {
                spookyUniverseClientCallback.onSuccess(spookyUniverseClient);
                return;
            }

            String refreshToken = settings.getSpookyUniverseRefreshToken();
            if (refreshToken == null) {
                spookyUniverseClientCallback.onFailure(new IllegalStateException("No Spooky Universe refresh token registered, login first"));
                return;
            }

            if (fetchingSpookyUniverseClient) {
                // A fetch is already in progress: drop this request
                spookyUniverseClientCallback.onFailure(new ConcurrentModificationException("Already fetching Spooky Universe client"));
                return;
            }

            // Set before the auth call so that overlapping requests are rejected; both result
            // branches reset it.
            fetchingSpookyUniverseClient = true;
            Condor.info("Authenticate on Spooky Universe...");

            spookyAuthClient.buildAuthenticatedClient(refreshToken, new RemoteRequestCallback<AuthenticatedHttpClient>() {
                @Override
                public void onSuccess(AuthenticatedHttpClient client) {
                    Condor.info("Authenticated on Spooky Universe!");
                    Condor.notify(Condor.app.i18n.spookyUniverseWelcome(client.getAuthenticatedUser().getName()), false);
                    // The User-Agent takes the form Condor/<version> (<application type> <platform
                    // version>).
                    spookyUniverseClient = new SpookyUniverseClient(client, servicesUrl, "Condor/" + version + " (" + Gdx.app.getType() + " " + Gdx.app.getVersion() + ")");
                    // Applies the saved language now; later changes go through
                    // setSpookyUniverseClientLanguage.
                    spookyUniverseClient.setAcceptedLanguage(settings.getLanguage());
                    // Cleared only after the client is stored; clearing it first would let a
                    // caller see neither a client nor a fetch in flight, and start a second
                    // authentication.
                    fetchingSpookyUniverseClient = false;
                    spookyUniverseClientCallback.onSuccess(spookyUniverseClient);
                }

                @Override
                public void onFailure(Throwable t) {
                    fetchingSpookyUniverseClient = false;
                    spookyUniverseClientCallback.onFailure(t);
                    // An invalid_grant reply means the refresh token is no longer accepted, so the
                    // stored token and any cached client are cleared and later calls see the user
                    // as logged out.
                    if (t instanceof KeycloakClient.KeycloakException && "invalid_grant".equals(((KeycloakClient.KeycloakException) t).getErrorCode())) {
                        // Refresh token must have expired
                        spookyUniverseLogout();
                    }
                }
            }, new RefreshTokenRenewalCallback() {
                @Override
                public void onNewRefreshToken(String newRefreshToken) {
                    Condor.debug("Save new refresh token");
                    // The auth client may hand out a new refresh token; saving it keeps the next
                    // session from starting with the old one.
                    settings.setSpookyUniverseRefreshToken(newRefreshToken);
                }
            });
        }
    }

    /* ------------------------------------------------ */
    /* API                                              */
    /* ------------------------------------------------ */

    public void getScores(final ServiceCallback<ObjectMap<CondorLeaderboard, Array<LeaderboardEntry>>> callback) {
        // Fails at once with code -1, making no network call, when no refresh token is stored.
        if (!isSpookyUniverseLoggedIn()) {
            callback.onFailure(PlainServiceResponse.error(-1, "User not logged in"));
            return;
        }

        // Query
        getSpookyUniverseClient(new SpookyUniverseCallback<SpookyUniverseClient>() {

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                // Keeps the default logging and notification, then reports to the ServiceCallback
                // with code -1 and the exception message.
                callback.onFailure(PlainServiceResponse.error(-1, t.getMessage()));
            }

            @Override
            public void onSuccess(SpookyUniverseClient client) {
                client.fetchTopHighscores(new SpookyUniverseCallback<ObjectMap<CondorLeaderboard, Array<SpookyUserHighscore>>>() {

                    @Override
                    public void onSuccess(ObjectMap<CondorLeaderboard, Array<SpookyUserHighscore>> objectMap) {
                        // We have to transform SpookyUniverse highscores to Condor ones
                        ObjectMap<CondorLeaderboard, Array<LeaderboardEntry>> result = new ObjectMap<>(objectMap.size);
                        // Copies each leaderboard's highscores, in order, into a LeaderboardEntry
                        // array; the entries are added as they are, since SpookyUserHighscore is
                        // itself a LeaderboardEntry.
                        Iterator<ObjectMap.Entry<CondorLeaderboard, Array<SpookyUserHighscore>>> entries = objectMap.entries().iterator();
                        while (entries.hasNext()) {
                            ObjectMap.Entry<CondorLeaderboard, Array<SpookyUserHighscore>> entry = entries.next();
                            Array<SpookyUserHighscore> inputHighscores = entry.value;
                            Array<LeaderboardEntry> outputHighscores = new Array<>(inputHighscores.size);
                            for (SpookyUserHighscore inputHighscore : inputHighscores) {
                                outputHighscores.add(inputHighscore);
                            }
                            result.put(entry.key, outputHighscores);
                        }
                        callback.onSuccess(result, PlainServiceResponse.SUCCESS);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        super.onFailure(t);
                        callback.onFailure(PlainServiceResponse.error(-1, t.getMessage()));
                    }
                });
            }
        });
    }

    /**
     * Reads the user id from the API client, so the first call after startup may trigger
     * authentication.
     */
    public void getUserId(final ServiceCallback<String> callback) {
        if (!isSpookyUniverseLoggedIn()) {
            callback.onFailure(PlainServiceResponse.error(-1, "User not logged in"));
            return;
        }

        // Query
        getSpookyUniverseClient(new SpookyUniverseCallback<SpookyUniverseClient>() {

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                callback.onFailure(PlainServiceResponse.error(-1, t.getMessage()));
            }

            @Override
            public void onSuccess(SpookyUniverseClient client) {
                callback.onSuccess(client.getUserId(), PlainServiceResponse.SUCCESS);
            }
        });
    }

    /**
     * Runs at startup: when a refresh token is stored it starts a full achievement and score sync
     * with an empty completion action; otherwise it does nothing.
     */
    public void initialize(final CondorScoreBoard scoreBoard) {
        Condor.info("Initialize services handler" + (safe ? " (safe mode)" : ""));

        // Only sync if a refresh token is registered
        if (isSpookyUniverseLoggedIn()) {
            syncSpookyUniverse(scoreBoard, new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    /**
     * Logged in means a non-blank refresh token in settings; logout stores an empty string, which
     * counts as logged out.
     */
    public boolean isSpookyUniverseLoggedIn() {
        return !StringUtils.isNullOrBlank(settings.getSpookyUniverseRefreshToken());
    }

    /**
     * Without a cached client this does nothing; a client built later takes its language from
     * settings.
     */
    public void setSpookyUniverseClientLanguage(SupportedLanguage lang) {
        if (spookyUniverseClient != null) {
            spookyUniverseClient.setAcceptedLanguage(lang.key);
        }
    }

    /**
     * On success it saves the refresh token and username, then starts the user-info query and a
     * full sync side by side, with neither waiting for the other. The callback may be null and is
     * answered only by the user-info query, so the sync still runs when that query fails.
     */
    public void spookyUniverseLogin(final String username, String password, final RemoteRequestCallback<KeycloakUserInformation> callback) {
        spookyAuthClient.authenticate(username, password, new RemoteRequestCallback<Authentication>() {

            @Override
            public void onSuccess(Authentication auth) {
                Condor.debug("Save authentication details");
                settings.setSpookyUniverseRefreshToken(auth.getRefreshToken());
                settings.setSpookyUniverseUsername(username);

                // Get info
                spookyAuthClient.queryUserInfo(auth.getAccessToken(), new RemoteRequestCallback<KeycloakUserInformation>() {
                    @Override
                    public void onSuccess(KeycloakUserInformation userInfo) {
                        String message = "Player " + userInfo.getId() + " (" + userInfo.getName() + ") connected from Spooky Universe";
                        Condor.info(message);
                        Condor.notify(Condor.app.i18n.spookyUniverseWelcome(userInfo.getName()), true);
                        if (callback != null) callback.onSuccess(userInfo);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Condor.error("Unable to fetch user info from Spooky Universe", t);
                        if (callback != null) callback.onFailure(t);
                    }
                });

                syncSpookyUniverse(Condor.app.getScoreBoard(), new Runnable() {
                    @Override
                    public void run() {
                        Condor.debug("Synchronized Spooky Universe after login");
                    }
                });
            }

            @Override
            public void onFailure(Throwable t) {
                // A failed login clears any token and client left from an earlier session, leaving
                // the user logged out.
                spookyUniverseLogout();

                Condor.error("Spooky Universe connection failed", t);
                if (callback != null) callback.onFailure(t);
            }
        });
    }

    public void spookyUniverseLogout() {
        settings.setSpookyUniverseRefreshToken("");
        // Dropping the client forces the next request to authenticate again before any API call.
        spookyUniverseClient = null;
    }

    /**
     * Does nothing when logged out; the remote submit it calls also returns early in safe mode.
     */
    public void submitAchievement(CondorAchievement achievement) {
        if (isSpookyUniverseLoggedIn()) submitSpookyUniverseAchievement(achievement);
    }

    public void submitScores(long score, long depth) {
        if (isSpookyUniverseLoggedIn()) submitSpookyUniverseScores(score, depth);
    }

    /**
     * Nothing waits on the outcome: failures only go through the default log-and-notify handler,
     * and a notification appears only when the server reports the achievement as updated.
     */
    public final void submitSpookyUniverseAchievement(CondorAchievement achievement) {
        if (safe) return;

        getSpookyUniverseClient(new SpookyUniverseCallback<SpookyUniverseClient>() {

            @Override
            public void onSuccess(final SpookyUniverseClient client) {
                client.submitAchievement(condorAchievementToSpookyAchievementId(achievement), new SpookyUniverseCallback<SpookyUserAchievementSubmissionResult>() {

                    @Override
                    public void onSuccess(SpookyUserAchievementSubmissionResult result) {
                        // Assert it has been updated
                        if (result.isUpdated()) {
                            // Submit to notifier
                            Condor.notify(Condor.app.i18n.spookyUniverseAchievementSubmitted(achievement), false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends score and fall depth in one request; the result lists which leaderboards were updated.
     */
    public final void submitSpookyUniverseScores(final long score, final long depth) {
        if (safe) return;

        getSpookyUniverseClient(new SpookyUniverseCallback<SpookyUniverseClient>() {

            @Override
            public void onSuccess(SpookyUniverseClient client) {
                client.submitHighscore(score, depth, new SpookyUniverseCallback<SpookyUserHighscoreSubmissionResult>() {

                    @Override
                    public void onSuccess(SpookyUserHighscoreSubmissionResult result) {
                        // The list becomes text such as "[score, fall]" and is searched for each
                        // leaderboard name, so each notification appears only for a leaderboard
                        // the server reported as updated.
                        String updatedLeaderboards = Arrays.toString(result.getLeaderboardsUpdated());
                        Condor.info("Submitted highscores on Spooky Universe for leaderboards " + updatedLeaderboards);
                        if (updatedLeaderboards.contains("score")) {
                            Condor.notify(Condor.app.i18n.spookyUniverseHighscoreSubmitted(CondorLeaderboard.Score, score), false);
                        }
                        if (updatedLeaderboards.contains("fall")) {
                            Condor.notify(Condor.app.i18n.spookyUniverseHighscoreSubmitted(CondorLeaderboard.Fall, depth), false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs achievement sync, then score sync from its success action; a failure in either step
     * stops the chain, and successCallback never runs.
     */
    public final void syncSpookyUniverse(final CondorScoreBoard scoreBoard, final Runnable successCallback) {
        syncSpookyUniverseAchievements(new Runnable() {
            @Override
            public void run() {
                syncSpookyUniverseScores(scoreBoard, successCallback);
            }
        });
    }

    /**
     * Two-way merge: achievements achieved remotely are unlocked locally, then each locally
     * unlocked achievement missing from the remote achieved set is submitted.
     */
    public final void syncSpookyUniverseAchievements(final Runnable successCallback) {
        getSpookyUniverseClient(new SpookyUniverseCallback<SpookyUniverseClient>() {

            @Override
            public void onSuccess(SpookyUniverseClient client) {
                client.fetchAchievements(new SpookyUniverseCallback<SpookyUserAchievement[]>() {

                    @Override
                    public void onSuccess(SpookyUserAchievement[] userAchievements) {
                        // Collect
                        Array<CondorAchievement> remoteAchievements = new Array<>(userAchievements.length);
                        for (SpookyUserAchievement userAchievement : userAchievements) {
                            if (userAchievement.isAchieved()) {
                                CondorAchievement achievement = spookyAchievementToCondorAchievement(userAchievement);
                                remoteAchievements.add(achievement);
                            }
                        }

                        // Sync
                        for (CondorAchievement a : remoteAchievements) {
                            boolean unlocked = CondorAchievement.unlockAchievement(a);
                            if (unlocked) {
                                Condor.info("Achievement remotely unlocked: " + a);
                            }
                        }

                        // Sync back
                        CondorAchievement[] localAchievements = CondorAchievement.getUnlockedAchievements();
                        for (CondorAchievement a : localAchievements) {
                            // Checks against the list fetched before the local unlocks, so
                            // achievements just pulled from the server are not sent back.
                            if (!remoteAchievements.contains(a, true)) {
                                // Each achievement is sent as its own request, and the submission
                                // is skipped in safe mode.
                                submitSpookyUniverseAchievement(a);
                            }
                        }

                        // Runs as soon as the submissions are started, not after they finish.
                        successCallback.run();
                    }
                });
            }
        });
    }

    /**
     * Compares the local best score and best fall with the player's own remote highscores.
     */
    public final void syncSpookyUniverseScores(final CondorScoreBoard scoreBoard, final Runnable successCallback) {
        getSpookyUniverseClient(new SpookyUniverseCallback<SpookyUniverseClient>() {

            @Override
            public void onSuccess(SpookyUniverseClient client) {
                client.fetchOwnHighscores(new SpookyUniverseCallback<ObjectMap<CondorLeaderboard, SpookyUserHighscore>>() {
                    @Override
                    public void onSuccess(ObjectMap<CondorLeaderboard, SpookyUserHighscore> scores) {
                        long score = scoreBoard.getHighestScore();
                        long depth = scoreBoard.getHighestFall();

                        SpookyUserHighscore s = scores.get(CondorLeaderboard.Score);
                        SpookyUserHighscore d = scores.get(CondorLeaderboard.Fall);

                        // Compare
                        if (s != null && score <= s.score && d != null && depth <= d.score) {
                            // Remote scores are at least as high as local ones: update local ones
                            if (score < s.score) {
                                Condor.info("Update local score from Spooky Universe: " + s.score);
                                // Records the remote score alone, with 0 for the fall depth,
                                // stamped with the current time.
                                scoreBoard.addScore(System.currentTimeMillis(), s.score, 0);
                            }
                            if (depth < d.score) {
                                Condor.info("Update local fall from Spooky Universe: " + d.score);
                                scoreBoard.addScore(System.currentTimeMillis(), 0, d.score);
                            }
                        } else {
                            // Local scores are higher or missing remotely: submit them
                            submitSpookyUniverseScores(score, depth);
                        }

                        // Called in both branches, without waiting for the submission to finish.
                        successCallback.run();
                    }
                });
            }
        });
    }
}
