/*
 * Wraps requests in bearer-token handling: it keeps the current token pair, fetches a new pair
 * from the provider whenever no access token is held, and replays a request once after a 401.
 * Because it overrides the five-argument send, the inherited get, post and put helpers go through
 * the same logic. The token fields are shared by all requests on one client, so a 401 on one
 * request clears the access token for every later send.
 */
package net.prideno.condor.services.http;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

import net.prideno.condor.services.auth.Authentication;
import net.prideno.condor.services.auth.ContinuousAuthenticationProvider;
import net.prideno.condor.services.auth.UserInformation;

public class AuthenticatedHttpClient extends HttpClient {

	public final ContinuousAuthenticationProvider authenticationProvider;
	public final UserInformation userInformation;
	
	/**
	 * Null until the first refresh, and null again after a 401, which makes the next send refresh
	 * first.
	 */
	public String accessToken;
	public String refreshToken;
		
	public AuthenticatedHttpClient(ContinuousAuthenticationProvider authenticationProvider, UserInformation userInformation, String refreshToken) {
		this.authenticationProvider = authenticationProvider;
		this.userInformation = userInformation;
		this.refreshToken = refreshToken;
	}
	
	public UserInformation getAuthenticatedUser() {
		return userInformation;
	}
	
	/**
	 * Runs after each successful refresh, before the pending request is resent, with the new
	 * refresh token.
	 */
	public void onNewRefreshToken(String refreshToken) {
		// For users to override
	}
	
	@Override
	public void send(final String url, final String method, final ObjectMap<String, String> headers, final RemoteRequestPayload payload, final QueryCallback callback) {
		send(url, method, headers, payload, callback, false);
	}

	/**
	 * retried tells that a 401 already had the token renewed for this request, so another 401
	 * reaches the caller.
	 */
	public void send(final String url, final String method, final ObjectMap<String, String> headers, final RemoteRequestPayload payload, final QueryCallback callback, final boolean retried) {
		if (accessToken == null) {
			// Bad luck, we gotta request new tokens
			authenticationProvider.refresh(refreshToken, new RemoteRequestCallback<Authentication>() {
				
				@Override
				public void onSuccess(Authentication result) {
					accessToken = result.getAccessToken();
					refreshToken = result.getRefreshToken();
					
					onNewRefreshToken(refreshToken);
					
					// Reschedule sending
					send(url, method, headers, payload, callback, retried);
				}
				@Override
				public void onFailure(Throwable error) {
					callback.failed(error);
				}
			});
		}
		else {
			
			// Setup authorization header
			ObjectMap<String, String> moreHeaders;
			if (headers == null) {
				moreHeaders = new ObjectMap<String, String>();
			}
			else {
				moreHeaders = headers;
			}
			// When the caller supplied headers, the bearer entry is written into that same map,
			// and on a retry the same map is used again, so this put replaces the older token.
			moreHeaders.put("Authorization", "Bearer " + accessToken);

			// Piggyback
			super.send(url, method, moreHeaders, payload, new QueryCallback() {
				
				@Override
				public void failed(Throwable error) {
					callback.failed(error);
				}
				@Override
				public void erred(Net.HttpResponse httpResponse, JsonValue result) {
					// Only a first 401 clears the token and retries once through a refresh. Other
					// statuses reach the caller unchanged.
					if (httpResponse.getStatus().getStatusCode() == 401 && !retried) {
						// Token is no longer valid, invalidate
						accessToken = null;
						// Trace: a first 401 clears the token, this call refreshes and resends,
						// and a second 401 goes to callback.erred. A null headers argument stays
						// null here, so the retry builds a fresh map.
						send(url, method, headers, payload, callback, true);
					}
					else {
						callback.erred(httpResponse, result);
					}
				}
				@Override
				public void succeeded(JsonValue result) {
					callback.succeeded(result);
				}
			});
		}
	}

}
