/*
 * Talks to the Keycloak OpenID Connect token and userinfo endpoints, both built from one realm
 * base URL. Password logins and refreshes both go through auth, which posts a form body and turns
 * the JSON reply into an Authentication, or into a KeycloakException for a non-2xx reply.
 * buildAuthenticatedClient chains a refresh, a userinfo query and the creation of an
 * AuthenticatedHttpClient, each step starting only from the previous step's success callback.
 */
package net.prideno.condor.services.auth;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

import net.prideno.condor.services.http.AuthenticatedHttpClient;
import net.prideno.condor.services.http.HttpClient;
import net.prideno.condor.services.http.RemoteRequestCallback;
import net.prideno.condor.services.http.RemoteRequestPayload;
import net.prideno.condor.services.http.SimpleRequestPayload;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class KeycloakClient implements ContinuousAuthenticationProvider {

	public final String clientId;
	public final String clientSecret;
	
	public final String tokenUrl;
	public final String userInfoUrl;
	
	public final HttpClient httpClient;
	
	/**
	 * baseUrl is joined as is, so "X/realms/r" yields "X/realms/r/protocol/openid-connect/token",
	 * and a trailing slash would produce a double slash.
	 */
	public KeycloakClient(String baseUrl, String clientId, String clientSecret) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		
		tokenUrl = baseUrl + "/protocol/openid-connect/token";
		userInfoUrl = baseUrl + "/protocol/openid-connect/userinfo";
		
		httpClient = new HttpClient();
	}
	
	/**
	 * formParams must already be form-encoded. If a reply lacks a token field, the
	 * KeycloakAuthentication constructor throws inside HttpClient's response handler, which
	 * reports it through failed, so callback.onFailure still fires.
	 */
	public final void auth(String formParams, RemoteRequestCallback<Authentication> callback) {
		RemoteRequestPayload payload = SimpleRequestPayload.of(
				"application/x-www-form-urlencoded", formParams);
		
		httpClient.post(tokenUrl, payload, new HttpClient.QueryCallback() {
			@Override
			public void failed(Throwable error) {
				callback.onFailure(error);
			}
			
			@Override
			public void erred(Net.HttpResponse httpResponse, JsonValue result) {
				callback.onFailure(new KeycloakException(httpResponse, result));
			}
			
			@Override
			public void succeeded(JsonValue result) {
				callback.onSuccess(new KeycloakAuthentication(result));
			}
		});
	}

	// Form-encodes a parameter value; null is left as is
	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Only name and password pass through encode; clientId and clientSecret are inserted as given.
	 * The offline_access scope asks for the refresh token that refresh and
	 * buildAuthenticatedClient later consume.
	 */
	public void authenticate(String name, String password, RemoteRequestCallback<Authentication> callback) {
		auth("username=" + encode(name) + "&password=" + encode(password) + "&client_id=" + clientId + "&grant_type=password&scope=offline_access&client_secret=" + clientSecret, callback);
	}
	
	/**
	 * The refresh token from this first refresh goes to the new client but not to
	 * refreshTokenRenewalCallback, which only hears of the client's own later refreshes. This
	 * access token serves only the userinfo query, so the client starts without one and refreshes
	 * again on its first send.
	 */
	public void buildAuthenticatedClient(String refreshToken, RemoteRequestCallback<AuthenticatedHttpClient> callback, RefreshTokenRenewalCallback refreshTokenRenewalCallback) {
		refresh(refreshToken, new RemoteRequestCallback<Authentication>() {
			@Override
			public void onFailure(Throwable error) {
				callback.onFailure(error);
			}
			@Override
			public void onSuccess(final Authentication authentication) {
				
				queryUserInfo(authentication.getAccessToken(), new RemoteRequestCallback<KeycloakUserInformation>() {
					@Override
					public void onFailure(Throwable error) {
						callback.onFailure(error);
					}
					@Override
					public void onSuccess(KeycloakUserInformation keycloakUserInformation) {
						callback.onSuccess(new AuthenticatedHttpClient(KeycloakClient.this, keycloakUserInformation, authentication.getRefreshToken()){
							@Override
							public void onNewRefreshToken(String refreshToken) {
								refreshTokenRenewalCallback.onNewRefreshToken(refreshToken);
							}
						});
					}
				});
			}
		});
	}
	
	/**
	 * Any non-2xx reply, including a 401 for an expired access token, becomes a KeycloakException,
	 * with no retry.
	 */
	public void queryUserInfo(String accessToken, RemoteRequestCallback<KeycloakUserInformation> callback) {
		ObjectMap<String, String> headers = new ObjectMap<String, String>();
		headers.put("Authorization", "Bearer " + accessToken);
		
		httpClient.get(userInfoUrl, headers, new HttpClient.QueryCallback() {
			@Override
			public void failed(Throwable error) {
				callback.onFailure(error);
			}
			@Override
			public void erred(Net.HttpResponse httpResponse, JsonValue result) {
				callback.onFailure(new KeycloakException(httpResponse, result));
			}
			@Override
			public void succeeded(final JsonValue result) {
				callback.onSuccess(new KeycloakUserInformation(result));
			}
		});
	}
	
	@Override
	public void refresh(String refreshToken, RemoteRequestCallback<Authentication> callback) {
		auth("refresh_token=" + refreshToken + "&client_id=" + clientId + "&grant_type=refresh_token&client_secret=" + clientSecret, callback);
	}

	/**
	 * For a body {"error":"invalid_grant","error_description":"Token is not active"}, the message
	 * is "Token is not active" and getErrorCode gives "invalid_grant". When a field is absent, the
	 * status code and raw body, or "unknown", are used instead.
	 */
	public static class KeycloakException extends RuntimeException {
		private final String errorCode;
		public KeycloakException(Net.HttpResponse httpResponse, JsonValue result) {
			super(result.getString("error_description",
					"Unknown error: [" + httpResponse.getStatus().getStatusCode() + "] " + httpResponse.getResultAsString()));
			errorCode = result.getString("error", "unknown");
		}

		public String getErrorCode() {
			return errorCode;
		}
	}
}
