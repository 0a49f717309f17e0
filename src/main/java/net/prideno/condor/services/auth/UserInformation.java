package net.prideno.condor.services.auth;

/**
 * A simple holder for user information.
 */
public interface UserInformation {

	/**
	 * KeycloakUserInformation fills this with the OpenID sub claim.
	 */
	String getId();
	
	String getName();
	
}
