/*
 * Reads the access_token and refresh_token fields of a Keycloak token reply into immutable fields.
 * JsonValue.getString without a default throws when a field is missing, so a reply lacking either
 * token fails construction.
 */
package net.prideno.condor.services.auth;

import com.badlogic.gdx.utils.JsonValue;

/**
 * Implementation of {@link Authentication} for Keycloak.
 */
public class KeycloakAuthentication implements Authentication {
	
	public final String accessToken;
	public final String refreshToken;

	public KeycloakAuthentication(JsonValue json) {
		accessToken = json.getString("access_token");
		refreshToken = json.getString("refresh_token");
	}
	
	@Override
	public String getAccessToken() {
		return accessToken;
	}
	
	@Override
	public String getRefreshToken() {
		return refreshToken;
	}

	@Override
	public String toString() {
		return "KeycloakAuthentication{" +
				"accessToken='" + accessToken + '\'' +
				", refreshToken='" + refreshToken + '\'' +
				'}';
	}
}
