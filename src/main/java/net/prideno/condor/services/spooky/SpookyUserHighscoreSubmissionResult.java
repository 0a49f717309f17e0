/*
 * Reads the list of leaderboard ids a highscore submission updated, in the server's order.
 */
package net.prideno.condor.services.spooky;

import com.badlogic.gdx.utils.JsonValue;

public class SpookyUserHighscoreSubmissionResult {

	private final String[] leaderboardsUpdated;

	public SpookyUserHighscoreSubmissionResult(JsonValue json) {
		final JsonValue leaderboardsJson = json.get("leaderboardsUpdated");

		// An absent key gives an empty array rather than null, so callers can iterate without a
		// null check.
		if (leaderboardsJson == null) {
			leaderboardsUpdated = new String[0];
		}
		else {
			leaderboardsUpdated = new String[leaderboardsJson.size];
			int idx = 0;
			for (JsonValue currentId : leaderboardsJson) {
				leaderboardsUpdated[idx++] = currentId.asString();
			}
		}
	}

	public String[] getLeaderboardsUpdated() {
		return leaderboardsUpdated;
	}

}
