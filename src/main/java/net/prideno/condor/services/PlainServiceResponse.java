/*
 * Fixed ServiceResponse holding a success flag, a numeric error code and an optional message. One
 * shared SUCCESS instance, with code 0 and no message, serves every success, while the error
 * factories build a new failed response on each call. error(String) sets the code to -1, the same
 * code the services handler uses.
 */
package net.prideno.condor.services;

public class PlainServiceResponse implements ServiceResponse {
	
	public static final PlainServiceResponse SUCCESS = new PlainServiceResponse(true, 0, null);
	
	public final boolean successful;
	public final int errorCode;
	public final String errorMessage;
	
	public PlainServiceResponse(boolean successful, int errorCode, String errorMessage) {
		super();
		this.successful = successful;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
	
	public static ServiceResponse success() {
		return SUCCESS;
	}
	
	public static ServiceResponse error(int errorCode) {
		return error(errorCode, null);
	}
	
	public static ServiceResponse error(String errorMessage) {
		return error(-1, errorMessage);
	}
	
	public static ServiceResponse error(int errorCode, String errorMessage) {
		return new PlainServiceResponse(false, errorCode, errorMessage);
	}

	@Override
	public boolean isSuccessful() {
		return successful;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

}
