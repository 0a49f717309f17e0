/*
 * Serializes any object with one shared libGDX Json instance into a body sent as application/json.
 */
package net.prideno.condor.services.http;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

public class JsonRequestPayload implements RemoteRequestPayload {

	public static final Json JSON;
	
	static {
		JSON = new Json();
		// The json output type writes standard JSON with quoted names, rather than libGDX's
		// default minimal form.
		JSON.setOutputType(JsonWriter.OutputType.json);
	}
	
	public final String content;
	
	public JsonRequestPayload(String content) {
		this.content = content;
	}

	public static RemoteRequestPayload of(Object body) {
		return new JsonRequestPayload(JSON.toJson(body));
	}
	
	@Override
	public String contentType() {
		return "application/json";
	}

	@Override
	public String content() {
		return content;
	}
	
}
