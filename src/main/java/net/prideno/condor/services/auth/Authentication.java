package net.prideno.condor.services.auth;

/**
 * A simple authentication information holder, with access and refresh tokens.
 */
public interface Authentication {

	/**
	 * The value sent as the Bearer authorization header on each request.
	 */
	String getAccessToken();
	
	String getRefreshToken();
	
}
