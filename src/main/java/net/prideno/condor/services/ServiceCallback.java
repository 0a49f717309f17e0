/*
 * Receives a result with its response on success, or only the response on failure.
 */
package net.prideno.condor.services;

public interface ServiceCallback<T> {
	void onSuccess(T r, ServiceResponse response);
	
	void onFailure(ServiceResponse response);
}
