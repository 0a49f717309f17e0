/*
 * Holds the display name read from the "name" field of a user information JSON object.
 */
package net.prideno.condor.services.spooky;

import com.badlogic.gdx.utils.JsonValue;

public class SpookyUserInformation {

	private final String name;

	public SpookyUserInformation(JsonValue json) {
		name = json.getString("name");
	}

	public String getName() {
		return name;
	}

}
