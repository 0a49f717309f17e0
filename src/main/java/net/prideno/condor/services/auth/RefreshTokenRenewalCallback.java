/*
 * Told of each new refresh token an AuthenticatedHttpClient obtains by refreshing.
 */
package net.prideno.condor.services.auth;

public interface RefreshTokenRenewalCallback {

	void onNewRefreshToken(String refreshToken);
	
}
