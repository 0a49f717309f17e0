package net.prideno.condor.services.http;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

import java.io.InputStream;

/**
 * A simple wrapper around LibGDX HTTP client.
 */
public class HttpClient {

	public static final boolean DEBUG = false;

	public final ObjectMap<String, String> defaultHeaders;
	public final JsonReader reader;

	public HttpClient() {
		// Headers
		defaultHeaders = new ObjectMap<String, String>();
		addDefaultHeader("Accept", "application/json");

		// Parsing
		reader = new JsonReader();
	}

	public void addDefaultHeader(String name, String value) {
		defaultHeaders.put(name, value);
	}
	
	public void get(String url, QueryCallback callback) {
		get(url, null, callback);
	}

	public void get(String url, ObjectMap<String, String> headers, QueryCallback callback) {
		send(url, Net.HttpMethods.GET, headers, null, callback);
	}

	public void post(String url, RemoteRequestPayload data, QueryCallback callback) {
		post(url, null, data, callback);
	}

	public void post(String url, ObjectMap<String, String> headers, RemoteRequestPayload data, QueryCallback callback) {
		send(url, Net.HttpMethods.POST, headers, data, callback);
	}

	public void put(String url, RemoteRequestPayload data, QueryCallback callback) {
		put(url, null, data, callback);
	}
	
	public void put(String url, ObjectMap<String, String> headers, RemoteRequestPayload data, QueryCallback callback) {
		send(url, Net.HttpMethods.PUT, headers, data, callback);
	}
	
	public void send(String url, String method, ObjectMap<String, String> headers, RemoteRequestPayload data, QueryCallback callback) {
		
		// A new request each time: libGDX looks the listener up by its request until the listener
		// has returned, so a pooled request freed there could already serve another send.
		final Net.HttpRequest req = new Net.HttpRequest();
		req.setMethod(method);
		req.setUrl(url);
		
		// Default headers, through an iterator of its own: entries() hands out one shared
		// iterator, and sends also run on the response threads
		for (ObjectMap.Entry<String, String> header : new ObjectMap.Entries<String, String>(defaultHeaders)) {
			req.setHeader(header.key, header.value);
		}

		// Setup timeout
		req.setTimeOut(30 * 1000);

		// Setup data
		if (data != null) {
			// A per-call Content-Type header set below replaces this one.
			req.setHeader("Content-Type", data.contentType());
			req.setContent(data.content());
		}

		// Specific headers
		if (headers != null) {
			// Applied last, so these override default headers and Content-Type of the same name.
			for (ObjectMap.Entry<String, String> header : headers.entries()) {
				req.setHeader(header.key, header.value);
			}
		}

		// libGDX calls this listener off the render thread, so every callback runs there too.
		Gdx.net.sendHttpRequest(req, new Net.HttpResponseListener() {

			@Override
			public void cancelled() {
			}

			@Override
			public void failed(Throwable t) {
				if (callback != null) callback.failed(t);
			}

			@Override
			public void handleHttpResponse(Net.HttpResponse response) {

				try {
					// Can we create a JsonValue ? :x
					final int statusCode = response.getStatus().getStatusCode();

					InputStream json = response.getResultAsStream();
					final JsonValue jsonValue;
					// A response without a body yields a JSON null value, so callbacks never
					// receive a null JsonValue.
					if (json == null) {
						jsonValue = new JsonValue((String) null);
					} else {
						// Cross fingers; responses arrive on several threads and the reader keeps
						// its parse state, so one parse at a time
						synchronized (reader) {
							jsonValue = reader.parse(json);
						}
					}

					if (callback != null) {
						// Only 2xx counts as success. Any other status goes to erred along with
						// the parsed body.
						if (statusCode >= 200 && statusCode < 300) {
							callback.succeeded(jsonValue);
						} else {
							callback.erred(response, jsonValue);
						}
					}
				} catch (Throwable re) {
					// Parse errors and exceptions thrown from succeeded or erred are reported here
					// through failed.
					if (callback != null) callback.failed(re);
				}
			}
		});
	}

	/**
	 * succeeded is called for 2xx, erred for other statuses, and failed for transport or handling
	 * errors. An exception thrown from succeeded or erred is followed by failed.
	 */
	public interface QueryCallback {
		void succeeded(JsonValue result);

		void erred(Net.HttpResponse httpResponse, JsonValue result);

		void failed(Throwable error);
	}
}
