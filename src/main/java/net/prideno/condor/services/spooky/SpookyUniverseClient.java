/*
 * Builds the game's endpoint URLs from a base URL and sends GET, PUT and POST requests through the
 * authenticated HTTP client. Each public call wraps the caller's RemoteRequestCallback in an
 * anonymous SpookyQueryCallback, whose buildResponse turns the JSON body into a typed result. A
 * success goes through buildResponse and then to onSuccess. A transport failure passes its
 * Throwable straight to onFailure. An error response becomes a SpookyServicesException built from
 * its JSON body. The wrapped client is shared state: the constructor and setAcceptedLanguage
 * register default headers on it.
 */
package net.prideno.condor.services.spooky;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

import net.prideno.condor.services.CondorLeaderboard;
import net.prideno.condor.services.http.AuthenticatedHttpClient;
import net.prideno.condor.services.http.HttpClient;
import net.prideno.condor.services.http.JsonRequestPayload;
import net.prideno.condor.services.http.RemoteRequestCallback;
import net.prideno.condor.utils.DateUtils;

public class SpookyUniverseClient {

	/**
	 * URL templates fixed at construction; the ones holding %s or %d are filled with String.format
	 * just before each request.
	 */
	private final String userInfoUrl, achievementsFetchUrl, achievementsSubmitUrl,
		leaderboardsFetchTopUrl, leaderboardsFetchOwnUrl, leaderboardsSubmitUrl;

	private final AuthenticatedHttpClient httpClient;

	/**
	 * baseUrl is joined as-is, so a base ending in "/" yields paths such as
	 * "…//api/games/condor/highscores".
	 */
	public SpookyUniverseClient(AuthenticatedHttpClient httpClient, String baseUrl, String userAgent) {
		userInfoUrl = baseUrl + "/api/users/%s/info";
		achievementsFetchUrl = baseUrl + "/api/games/condor/achievements";
		achievementsSubmitUrl = baseUrl + "/api/games/condor/achievements/%s";
		leaderboardsFetchTopUrl = baseUrl + "/api/games/condor/highscores/top?size=%d";
		leaderboardsFetchOwnUrl = baseUrl + "/api/games/condor/highscores/own";
		leaderboardsSubmitUrl = baseUrl + "/api/games/condor/highscores";

		this.httpClient = httpClient;
		// The header is registered on the client instance passed in, not on a copy.
		this.httpClient.addDefaultHeader("User-Agent", userAgent);
	}

	public void fetchAchievements(final RemoteRequestCallback<SpookyUserAchievement[]> callback) {
		httpClient.get(achievementsFetchUrl, new SpookyQueryCallback<SpookyUserAchievement[]>(callback) {
			@Override
			public SpookyUserAchievement[] buildResponse(JsonValue json) {

				// The response must hold an "achievements" array; its size fixes the result
				// length, and entries keep the server's order.
				JsonValue achievements = json.get("achievements");

				SpookyUserAchievement[] ret = new SpookyUserAchievement[achievements.size];
				int idx = 0;
				for (JsonValue achievement : achievements) {
					ret[idx++] = new SpookyUserAchievement(achievement);
				}

				return ret;
			}
		});
	}

	public void fetchOwnHighscores(final RemoteRequestCallback<ObjectMap<CondorLeaderboard, SpookyUserHighscore>> callback) {
		httpClient.get(leaderboardsFetchOwnUrl, new SpookyQueryCallback<ObjectMap<CondorLeaderboard, SpookyUserHighscore>>(callback) {
			@Override
			public ObjectMap<CondorLeaderboard, SpookyUserHighscore> buildResponse(JsonValue json) {

				ObjectMap<CondorLeaderboard, SpookyUserHighscore> ret = new ObjectMap<CondorLeaderboard, SpookyUserHighscore>();

				// Each leaderboard is optional here: an absent key adds no map entry, so the map
				// can be empty or hold only one of the two boards.
				final JsonValue score = json.get("score");
				if (score != null) {
					ret.put(CondorLeaderboard.Score, new SpookyUserHighscore(score));
				}
				final JsonValue dist = json.get("fall");
				if (dist != null) {
					ret.put(CondorLeaderboard.Fall, new SpookyUserHighscore(dist));
				}

				return ret;
			}
		});
	}

	public void fetchTopHighscores(final RemoteRequestCallback<ObjectMap<CondorLeaderboard, Array<SpookyUserHighscore>>> callback) {
		// The %d template asks for the top 11 entries per leaderboard, giving a query of
		// "size=11".
		httpClient.get(String.format(leaderboardsFetchTopUrl, 11), new SpookyQueryCallback<ObjectMap<CondorLeaderboard, Array<SpookyUserHighscore>>>(callback) {

			// A missing list becomes an empty Array, so, unlike fetchOwnHighscores, both
			// leaderboards are always present in the result map.
			private Array<SpookyUserHighscore> readHighscores(JsonValue json) {
				if (json == null) {
					return new Array<SpookyUserHighscore>();
				}

				else {
					Array<SpookyUserHighscore> ret = new Array<SpookyUserHighscore>(json.size);

					for (JsonValue highscore : json) {
						ret.add(new SpookyUserHighscore(highscore));
					}

					return ret;

				}
			}

			@Override
			public ObjectMap<CondorLeaderboard, Array<SpookyUserHighscore>> buildResponse(JsonValue json) {
				ObjectMap<CondorLeaderboard, Array<SpookyUserHighscore>> ret = new ObjectMap<CondorLeaderboard, Array<SpookyUserHighscore>>();

				ret.put(CondorLeaderboard.Score, readHighscores(json.get("score")));
				ret.put(CondorLeaderboard.Fall, readHighscores(json.get("fall")));

				return ret;
			}
		});
	}

	public String getUserId() {
		return httpClient.getAuthenticatedUser().getId();
	}

	/**
	 * Registered as a default header, so it applies through the shared client rather than to one
	 * request.
	 */
	public void setAcceptedLanguage(String language) {
		httpClient.addDefaultHeader("Accept-Language", language);
	}

	public void submitAchievement(String achievement, RemoteRequestCallback<SpookyUserAchievementSubmissionResult> callback) {
		// The achievement id is inserted into the path through %s without any encoding.
		String url = String.format(achievementsSubmitUrl, achievement);
		// Progress is always sent as 1, stamped with the current time from DateUtils.now().
		SpookyUserAchievementSubmissionRequest request = new SpookyUserAchievementSubmissionRequest(1, DateUtils.now());

		httpClient.put(url, JsonRequestPayload.of(request), new SpookyQueryCallback<SpookyUserAchievementSubmissionResult>(callback) {
			@Override
			public SpookyUserAchievementSubmissionResult buildResponse(JsonValue json) {
				return new SpookyUserAchievementSubmissionResult(json);
			}
		});
	}

	public void submitHighscore(long score, long fall, RemoteRequestCallback<SpookyUserHighscoreSubmissionResult> callback) {
		SpookyUserHighscoreSubmissionRequest request = new SpookyUserHighscoreSubmissionRequest(score, fall, DateUtils.now());

		// Score and fall go out in one request; the result lists which leaderboards the server
		// updated.
		httpClient.post(leaderboardsSubmitUrl, JsonRequestPayload.of(request), new SpookyQueryCallback<SpookyUserHighscoreSubmissionResult>(callback) {
			@Override
			public SpookyUserHighscoreSubmissionResult buildResponse(JsonValue json) {
				return new SpookyUserHighscoreSubmissionResult(json);
			}
		});
	}

	/**
	 * Unchecked exception carrying the server's error key next to its message;
	 * SpookyQueryCallback.erred creates it and hands it to onFailure.
	 */
	public static class SpookyServicesException extends RuntimeException {

		private final String errorCode;

		public SpookyServicesException(String errorCode, String message) {
			super(message);
			this.errorCode = errorCode;
		}

		public String getErrorCode() {
			return errorCode;
		}

		public SpookyServicesException(JsonValue json) {
			// If the error body lacks them, the code falls back to "unknown" and the message to
			// "Unknown error".
			this(json.getString("key", "unknown"), json.getString("detail", "Unknown error"));
		}

	}

	/**
	 * The private constructor still lets the anonymous subclasses in this enclosing class use it,
	 * while code outside cannot subclass it.
	 */
	public abstract static class SpookyQueryCallback<T>
	implements HttpClient.QueryCallback {

		private final RemoteRequestCallback<T> callback;

		private SpookyQueryCallback(RemoteRequestCallback<T> callback) {
			this.callback = callback;
		}

		@Override
		public void succeeded(JsonValue value) {
			// buildResponse runs first, so an exception thrown while parsing leaves succeeded
			// without calling either onSuccess or onFailure.
			callback.onSuccess(buildResponse(value));
		}

		@Override
		public void failed(Throwable error) {
			callback.onFailure(error);
		}

		@Override
		public void erred(Net.HttpResponse response, JsonValue value) {
			// The HTTP response itself is not inspected; only the JSON body supplies the error key
			// and detail.
			callback.onFailure(new SpookyServicesException(value));
		}

		public abstract T buildResponse(JsonValue json);

	}
}
