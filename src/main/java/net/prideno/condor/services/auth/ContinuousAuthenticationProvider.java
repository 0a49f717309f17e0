package net.prideno.condor.services.auth;

import net.prideno.condor.services.http.RemoteRequestCallback;

/**
 * Connects to an authentication API and query continuous authentication (= with refresh tokens).
 */
public interface ContinuousAuthenticationProvider {

	/**
	 * Exchanges a refresh token for a new access and refresh token pair.
	 */
	void refresh(String refreshToken, RemoteRequestCallback<Authentication> callback);
	
}
