package net.prideno.condor.services;

/**
 * The error code and message matter only when isSuccessful returns false.
 */
public interface ServiceResponse {
	/**
	 * Check response success
	 * 
	 * @return Response success
	 */
	boolean isSuccessful();
	
	/**
	 * Get error detail, if any
	 * 
	 * @return Error detail
	 */
	int getErrorCode();
	
	/**
	 * Get error message, if any
	 * 
	 * @return Error message
	 */
	String getErrorMessage();
}
