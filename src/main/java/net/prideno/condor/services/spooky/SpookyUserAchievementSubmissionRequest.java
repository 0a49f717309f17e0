/*
 * Immutable body for an achievement submission: a progress count and a timestamp string.
 */
package net.prideno.condor.services.spooky;

public class SpookyUserAchievementSubmissionRequest {
	
	public final int progress;
	public final String timestamp;
	
	public SpookyUserAchievementSubmissionRequest(int progress, String timestamp) {
		this.progress = progress;
		this.timestamp = timestamp;
	}
}
