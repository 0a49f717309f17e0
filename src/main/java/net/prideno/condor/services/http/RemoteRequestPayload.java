/*
 * HttpClient copies contentType() into the Content-Type header and content() into the request
 * body.
 */
package net.prideno.condor.services.http;

public interface RemoteRequestPayload {
	
	String contentType();
	String content();
	
}
