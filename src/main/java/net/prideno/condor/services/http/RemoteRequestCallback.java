package net.prideno.condor.services.http;

/**
 * Result of an asynchronous request query : success (one result) or failure (with error).
 */
public interface RemoteRequestCallback<T> {

	/**
	 * Error responses also arrive here through onFailure, e.g. as KeycloakException.
	 */
	void onSuccess(T result);
	
	void onFailure(Throwable error);
}
