/*
 * Carries a caller-chosen content type and an already encoded body unchanged; KeycloakClient
 * builds its form-encoded token requests with it.
 */
package net.prideno.condor.services.http;

public class SimpleRequestPayload implements RemoteRequestPayload {

	public final String contentType;
	public final String content;
	
	public SimpleRequestPayload(String contentType, String content) {
		this.contentType = contentType;
		this.content = content;
	}
	
	public static RemoteRequestPayload of(String contentType, String content) {
		return new SimpleRequestPayload(contentType, content);
	}
	
	@Override
	public String contentType() {
		return contentType;
	}

	@Override
	public String content() {
		return content;
	}
}
