/*
 * Holds one achievement's id and achieved flag, read once from an entry of the achievements list
 * response.
 */
package net.prideno.condor.services.spooky;

import com.badlogic.gdx.utils.JsonValue;

public class SpookyUserAchievement {

	private final String id;
	private final boolean achieved;

	public SpookyUserAchievement(JsonValue json) {
		id = json.getString("id");
		achieved = json.getBoolean("achieved");
	}

	public String getId() {
		return id;
	}

	public boolean isAchieved() {
		return achieved;
	}

}
