/*
 * Maps a Keycloak userinfo reply to an id from sub and a name from preferred_username. A missing
 * field throws during construction, which surfaces as a query failure.
 */
package net.prideno.condor.services.auth;

import com.badlogic.gdx.utils.JsonValue;

public class KeycloakUserInformation implements UserInformation {
	
	public final String id;
	public final String name;

	public KeycloakUserInformation(JsonValue json) {
		id = json.getString("sub");
		name = json.getString("preferred_username");
	}

	@Override
	public String getId() {
		return id;
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "KeycloakUserInformation{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				'}';
	}
}
