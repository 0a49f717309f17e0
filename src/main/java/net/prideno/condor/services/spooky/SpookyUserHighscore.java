/*
 * Adapts one leaderboard row from JSON to LeaderboardEntry and labels every entry with a fixed
 * source name.
 */
package net.prideno.condor.services.spooky;

import com.badlogic.gdx.utils.JsonValue;

import java.util.Date;

import net.prideno.condor.services.LeaderboardEntry;
import net.prideno.condor.utils.DateUtils;

public class SpookyUserHighscore
implements LeaderboardEntry {

	public final String userId;
	public final String userName;
	public final long rank;
	public final long score;
	public final Date timestamp;

	public SpookyUserHighscore(JsonValue json) {
		// Only userId has a default ("" when absent); userName, rank, score and timestamp are read
		// without defaults.
		userId = json.getString("userId", "");
		userName = json.getString("userName");
		rank = json.getLong("rank");
		score = json.getLong("score");

		timestamp = parseDate(json.getString("timestamp"));
	}

	/**
	 * Any exception from DateUtils.toDate is swallowed and the time of parsing is used instead, so
	 * a malformed timestamp shows as "now".
	 */
	private static Date parseDate(String date) {
		try {
			return DateUtils.toDate(date);
		}
		catch (Exception e) {
			return new Date();
		}
	}

	@Override
	public Date getDate() {
		return timestamp;
	}

	@Override
	public String getPlayerId() {
		return userId;
	}

	@Override
	public String getPlayerName() {
		return userName;
	}

	@Override
	public long getRank() {
		return rank;
	}

	@Override
	public long getScore() {
		return score;
	}

	@Override
	public String getSource() {
		return "Spooky Universe";
	}

}
