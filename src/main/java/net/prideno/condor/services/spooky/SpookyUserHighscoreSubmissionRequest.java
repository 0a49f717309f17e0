/*
 * Immutable body for a highscore submission that carries both leaderboard values and a timestamp
 * string.
 */
package net.prideno.condor.services.spooky;

public class SpookyUserHighscoreSubmissionRequest {

	public final long score;
	public final long fall;
	public final String timestamp;
	
	public SpookyUserHighscoreSubmissionRequest(long score, long fall, String timestamp) {
		this.score = score;
		this.fall = fall;
		this.timestamp = timestamp;
	}
	
}
