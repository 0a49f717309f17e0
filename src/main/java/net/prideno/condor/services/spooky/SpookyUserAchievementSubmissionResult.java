/*
 * Reads the outcome of an achievement submission; when the "updated" flag is absent, it counts as
 * false.
 */
package net.prideno.condor.services.spooky;

import com.badlogic.gdx.utils.JsonValue;

public class SpookyUserAchievementSubmissionResult {
	
	private final boolean updated;
	
	public SpookyUserAchievementSubmissionResult(JsonValue json) {
		updated = json.getBoolean("updated", false);
	}

	public boolean isUpdated() {
		return updated;
	}
}
